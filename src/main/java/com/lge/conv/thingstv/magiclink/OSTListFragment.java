/*
 * Shows a feature's OST entries in a list tab, switching among loading, empty and list views.
 * onCreateView builds the adapter over any entries set earlier and starts in the loading state.
 * setOsts later hands new entries to the adapter and chooses the visible view on the UI thread.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.conv.thingstv.R;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class OSTListFragment extends MagicLinkFragment {
    private static final String TAG = OSTListFragment.class.getSimpleName();

    private RecyclerView mListView = null;
    private OSTListAdapter mAdapter;
    private List<ThingsFeature.Ost> mOsts = null;
    private RelativeLayout mLoadingView = null;
    private RelativeLayout mEmptyView = null;

    /**
     * Category 14 is the code that MagicLinkUtils maps to the OST tab on pre-5.0 devices.
     */
    public static OSTListFragment newInstance() {
        OSTListFragment fragment = new OSTListFragment();
        fragment.setCategory(14);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // A new adapter is built on every view creation, seeded with the last entries passed to
        // setOsts or with an empty list.
        View view = inflater.inflate(R.layout.tv_fragment_ost_list, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.ost_list);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.ost_list_loading);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.ost_list_empty);

        List<ThingsFeature.Ost> list = mOsts;
        if(list == null)
            list = new ArrayList<>();

        mAdapter = new OSTListAdapter(view.getContext(), list);

        final Context context = view.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL));
        // Starts in the loading state until setOsts or setInitialState changes it.
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requires onCreateView to have run, since mAdapter is used directly, and an attached fragment
     * for getActivity. osts must not be null. mOsts gets a copy, while the adapter receives the
     * caller's list.
     */
    public void setOsts(List<ThingsFeature.Ost> osts) {

        mOsts = new ArrayList<>(osts);

        mAdapter.setOsts(osts);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setOsts! mOsts.size() = " + mOsts.size());
                // The adapter is notified only for a non-empty list; an empty list shows the empty
                // view instead.
                if(mOsts.size() > 0) {
                    mAdapter.notifyDataSetChanged();

                    mEmptyView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Touches views directly, so call it on the UI thread after onCreateView. true shows only the
     * loading view; false shows only the list.
     */
    public void setInitialState(boolean isLoading) {
        Log.d(TAG, "setInitialState! isLoading = " + isLoading);
        if(isLoading) {
            mLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts what the adapter holds, not mOsts, and requires the adapter to exist.
     */
    public int getCount() {
        int count = mAdapter.getItemCount();
        return count;
    }
}
