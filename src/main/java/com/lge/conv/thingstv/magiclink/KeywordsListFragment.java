/*
 * Hosts the keyword list the same way the genre list is hosted, with loading, empty and list
 * views, one visible at a time. A new view starts in loading. setKeywords hands the data to the
 * adapter and picks the list or the empty view on the UI thread. setKeywords, setInitialState and
 * getCount use the adapter and views created in onCreateView, so that must run first.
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

public class KeywordsListFragment extends MagicLinkFragment {

    private static final String TAG = KeywordsListFragment.class.getSimpleName();

    private KeywordsListAdapter mAdapter;
    /**
     * Null until setKeywords is called; a rebuilt view is seeded from the last list given.
     */
    private List<ThingsFeature.Keyword> mKeywords = null;

    private RecyclerView mListView;
    private RelativeLayout mLoadingView;
    private RelativeLayout mEmptyView;

    public KeywordsListFragment() {
    }

    public static KeywordsListFragment newInstance() {
        KeywordsListFragment fragment = new KeywordsListFragment();
        // Stores category 12, read back through getCategory.
        fragment.setCategory(12);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tv_fragment_keywords_list, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.keywords_list);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.keywords_list_loading);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.keywords_list_empty);

        // With no data yet, the adapter starts empty.
        List<ThingsFeature.Keyword> keywords = mKeywords == null? new ArrayList<ThingsFeature.Keyword>() : mKeywords;
        mAdapter = new KeywordsListAdapter(view.getContext(), keywords);
        Context context = view.getContext();
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // A fresh view always shows only the loading view.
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
     * Only the local copy is replaced on the calling thread. The adapter's list swap and
     * notification both run inside the posted runnable, so the rows change on the UI thread.
     */
    public void setKeywords(List<ThingsFeature.Keyword> keywords){
        mKeywords = new ArrayList<ThingsFeature.Keyword>(keywords);
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setKeywords! mKeywords.size() = " + mKeywords.size());
                // The rows change on the UI thread, with their notification. An empty list shows
                // the empty view.
                mAdapter.setKeywords(keywords);
                mAdapter.notifyDataSetChanged();
                // The notification above runs even for an empty list, so old rows are cleared
                // before the empty view shows.
                if (mKeywords.size() > 0) {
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
     * Passing false shows the list even when it has no rows; the empty view is hidden in both
     * cases.
     */
    public void setInitialState(boolean isLoading){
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
     * Returns the adapter's capped count, so at most six even when more keywords were given.
     */
    public int getCount() {
        return mAdapter.getItemCount();
    }

}
