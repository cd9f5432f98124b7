/*
 * Hosts the genre list in three stacked views, loading, empty and list, with one shown at a time.
 * It starts in the loading state. setGenres pushes new data into the adapter and then shows either
 * the list or the empty view on the UI thread, while setInitialState toggles between loading and
 * list. setGenres, setInitialState and getCount all use the adapter and views made in
 * onCreateView, so that must have run first.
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

public class GenreListFragment extends MagicLinkFragment {

    private static final String TAG = GenreListFragment.class.getSimpleName();

    private GenreListAdapter mAdapter;
    /**
     * Null until setGenres is first called; a view rebuilt later is seeded with the last list
     * given.
     */
    private List<ThingsFeature.Genre> mGenres = null;

    private RecyclerView mListView;
    private RelativeLayout mLoadingView;
    private RelativeLayout mEmptyView;

    public GenreListFragment() {
    }

    public static GenreListFragment newInstance() {
        GenreListFragment fragment = new GenreListFragment();
        // Stores category 11, read back through getCategory.
        fragment.setCategory(11);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_genre_list, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.genre_list);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.genre_list_loading);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.genre_list_empty);

        // With no data yet, the adapter starts with an empty list.
        List<ThingsFeature.Genre> genres = mGenres == null? new ArrayList<ThingsFeature.Genre>(): mGenres;
        mAdapter = new GenreListAdapter(this.getActivity(), genres);
        Context context = view.getContext();
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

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
     * The copy and the adapter's list are replaced on the calling thread. Only the view changes
     * are posted to the UI thread, and runOnUiThread runs them at once when already there.
     */
    public void setGenres(List<ThingsFeature.Genre> genres){
        mGenres = new ArrayList<ThingsFeature.Genre>(genres);
        mAdapter.setGenres(genres);
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setGenres! mGenres.size() = " + mGenres.size());
                // The empty branch skips notifyDataSetChanged; the list is hidden in that case
                // anyway.
                if (mGenres.size() > 0) {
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
     * Counts the adapter's rows, not mGenres, so it reflects the list last handed to the adapter.
     */
    public int getCount() {
        return mAdapter.getItemCount();
    }

}
