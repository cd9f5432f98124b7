/*
 * Shows one category of the VOD list in a vertical RecyclerView, switching among loading, empty
 * and list views. onCreateView must run before setVods or setInitialState, since it creates the
 * adapter, the dialog builder and the views they use; the adapter and its data survive view
 * recreation. setVods splits incoming entries by type, keeps the set that matches the fragment's
 * category, hands it to the adapter and then updates the views on the UI thread. onDetach closes
 * any provider chooser that the shared builder left open.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class VodListFragment extends MagicLinkFragment {
    private final static String TAG = VodListFragment.class.getSimpleName();

    private RecyclerView mListView;
    private VodListAdapter mAdapter;
    private RelativeLayout mEmptyView;
    private RelativeLayout mLoadingView;

    /**
     * Last filtered list, null until setVods runs; onCreateView reads it only when it creates the
     * adapter.
     */
    private List<ThingsFeature.Vod> mVods = null;
    private ThinQDialog.Builder builder;

    public VodListFragment() {}

    /**
     * The category decides which entries setVods keeps.
     */
    public static VodListFragment newInstance(int category) {
        VodListFragment fragment = new VodListFragment();
        fragment.setCategory(category);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        final View view = inflater.inflate(R.layout.tv_fragment_video_list, container, false);
        mListView = (RecyclerView) view.findViewById(R.id.video_list);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.video_list_loading);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.video_list_empty);

        // An empty list stands in when no data has arrived yet; it is used only if the adapter is
        // created below.
        List<ThingsFeature.Vod> vods = mVods == null ? new ArrayList<ThingsFeature.Vod>() : mVods;

        // An existing adapter is kept, so the data survives recreating the view. Its chooser
        // dialogs come from the builder made with it, which onDetach checks.
        if (mAdapter == null) {
            builder = new ThinQDialog.Builder(view.getContext());
            mAdapter = new VodListAdapter(view.getContext(), vods, this.builder);
        }

        Context context = view.getContext();
        LinearLayoutManager numberOfColumns = new LinearLayoutManager(context);

        mListView.setLayoutManager(numberOfColumns);
        mListView.setAdapter(mAdapter);
        // A new RecyclerView is inflated with each view, so the divider is added once per view and
        // does not stack.
        mListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mEmptyView.setVisibility(view.GONE);

        /*
         * The loading view is visible initially until the VOD list is set.
         */
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(view.GONE);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // builder is set only in onCreateView, so this relies on the view having been created;
        // dismissing keeps the chooser from staying open after the fragment leaves its activity.
        AlertDialog dialog = builder.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDetach();
    }

    public void setVods(final List<ThingsFeature.Vod> vods) {
        List<ThingsFeature.Vod> tvShows = new ArrayList<>();
        List<ThingsFeature.Vod> movies = new ArrayList<>();


        /*
         * VOD type:
         * 20: TV show
         * 21: Movie
         */
        for (ThingsFeature.Vod vod : vods) {
            // Entries of any other type are dropped from both filtered categories but kept in the
            // unfiltered case.
            if (vod.getType() == 20) {
                tvShows.add(vod);
            } else if (vod.getType() == 21) {
                movies.add(vod);
            }
        }

        /*
         * Filter the VOD list by the fragment's category: 16 shows TV shows, 17 movies, others all.
         */
        if (this.getCategory() == 16) {
            // The fragment and the adapter each get their own copy, so the size checks below read
            // the same count the adapter shows.
            this.mVods = new ArrayList<>(tvShows);
            mAdapter.setVods(tvShows);
        } else if (this.getCategory() == 17) {
            this.mVods = new ArrayList<>(movies);
            mAdapter.setVods(movies);
        } else {
            this.mVods = new ArrayList<>(vods);
            mAdapter.setVods(vods);
        }

        // The lists are swapped on the caller's thread, while notifying and toggling views are
        // posted to the UI thread, as views require; an empty result shows the empty view in place
        // of the list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setVods! mVods.size() = " + mVods.size());
                mAdapter.notifyDataSetChanged();
                if (mVods.size() > 0) {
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

    public void setInitialState(boolean isLoading) {
        Log.d(TAG, "setInitialState! isLoading = " + isLoading);
        // Unlike setVods, false shows the list even when it is empty and never shows the empty
        // view.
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

    public int getCount() {
        // Counts the filtered entries the adapter holds, so it is 0 before setVods runs.
        return mAdapter.getItemCount();
    }

}
