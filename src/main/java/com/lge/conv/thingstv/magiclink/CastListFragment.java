/*
 * Hosts the cast list screen and switches between loading, empty and list views as data arrives.
 * The view starts out in the loading state, with an adapter built from any casts kept from an
 * earlier setCasts call or from an empty list. setCasts stores the new casts, hands them to the
 * adapter and then chooses the visible view on the UI thread, so it may be called from a
 * background thread. It and setInitialState use the views and adapter made in onCreateView, so
 * they need that to have run first.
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

public class CastListFragment extends MagicLinkFragment {
    private static final String TAG = CastListFragment.class.getSimpleName();
    private CastListAdapter mAdapter;
    private RecyclerView mListView;
    private RelativeLayout mLoadingView;
    private RelativeLayout mEmptyView;
    /**
     * Kept so the adapter can be filled again when the view is recreated; null until setCasts is
     * first called.
     */
    private List<ThingsFeature.Cast> mCasts = null;

    public static CastListFragment newInstance() {
        CastListFragment fragment = new CastListFragment();
        // Tags this fragment with category 13 through the MagicLinkFragment base class.
        fragment.setCategory(13);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tv_fragment_cast_list, container, false);
        mListView = view.findViewById(R.id.cast_list);
        mLoadingView = view.findViewById(R.id.cast_list_loading);
        mEmptyView = view.findViewById(R.id.cast_list_empty);

        List<ThingsFeature.Cast> casts = (mCasts == null) ? new ArrayList<>() : mCasts;
        mAdapter = new CastListAdapter(view.getContext(), casts);
        final Context context = view.getContext();
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // The screen always starts in the loading state, even when casts are already known, until
        // setCasts or setInitialState changes it.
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
     * Needs onCreateView to have run and the fragment to be attached, since it uses mAdapter and
     * getActivity straight away.
     */
    public void setCasts(final List<ThingsFeature.Cast> casts) {
        mCasts = new ArrayList<>(casts);
        // The adapter gets the incoming list, not mCasts, and makes its own copy of it.
        mAdapter.setCasts(casts);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setCasts! mCasts.size() = " + mCasts.size());
                // The adapter is only told to refresh when there is something to show; an empty
                // result shows the empty view instead.
                if (mCasts.size() > 0) {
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
     * Passing false shows the list directly, even if it has no rows, rather than the empty view.
     */
    public void setInitialState(boolean isLoading) {
        Log.d(TAG, "setInitialState! isLoading = " + isLoading);

        if (isLoading) {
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
     * Counts the adapter's rows, which is the list last passed to setCasts or the one given when
     * the view was created.
     */
    public int getCount() {
        return mAdapter.getItemCount();
    }
}
