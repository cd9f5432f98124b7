/*
 * Shows related videos in a list tab with loading, empty and list views. The adapter is created
 * once and kept when the view is recreated, seeded with any videos set before. setVideos later
 * replaces the adapter's data and chooses the visible view on the UI thread.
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

public class VideoListFragment extends MagicLinkFragment {
    private static final String TAG = VideoListFragment.class.getSimpleName();

    private RecyclerView mListView = null;
    private VideoListAdapter mAdapter;
    private List<ThingsFeature.RelatedVideo> mVideos = null;
    private RelativeLayout mLoadingView = null;
    private RelativeLayout mEmptyView = null;

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        // Code 10 is flag index 0 on pre-5.0 devices and index 3 on 5.0 and above in
        // MagicLinkUtils.
        fragment.setCategory(10);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_video_list, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.video_list);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.video_list_loading);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.video_list_empty);

        List<ThingsFeature.RelatedVideo> list = mVideos;
        if(list == null)
            list = new ArrayList<>();

        // Unlike the views, the adapter survives a new onCreateView, so earlier data stays bound;
        // mVideos seeds only the first adapter.
        if(mAdapter == null)
            mAdapter = new VideoListAdapter(view.getContext(), list);

        final Context context = view.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL));
        // Each new view starts in the loading state even when the adapter already holds videos.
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
     * Requires that onCreateView has run and the fragment is attached. rVideos must not be null.
     * The adapter's list is replaced, with its notification and the visibility changes, on the UI
     * thread.
     */
    public void setVideos(List<ThingsFeature.RelatedVideo> rVideos) {

        // mVideos keeps a copy for the size check, and the adapter makes its own copy of rVideos.
        mVideos = new ArrayList<>(rVideos);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setVideos! mVideos.size() = " + mVideos.size());
                // Replacing the data and notifying in the same UI-thread step keeps the
                // RecyclerView's count in step with the data.
                mAdapter.setVideos(rVideos);
                mAdapter.notifyDataSetChanged();
                // An empty list shows the empty view.
                if(mVideos.size() > 0) {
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
     * Must run on the UI thread after onCreateView. true shows only the loading view; false shows
     * only the list, even when it is empty.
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
     * Reports the adapter's item count, which reflects the last setVideos only once its UI-thread
     * step has run.
     */
    public int getCount() {
        int count = mAdapter.getItemCount();
        return count;
    }
}
