/*
 * Picks one of two states for the empty page from a flag that is set before the view exists.
 */
package com.lge.conv.thingstv.magiclink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.conv.thingstv.R;

/**
 * The single page shown when there is no tab: "no result" once the TV has answered with nothing,
 * else loading while the request is pending.
 */
public class EmptyFragment extends MagicLinkFragment {

    private boolean mHasNoResult;

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    /**
     * It is read only in onCreateView, so it must be set before the view is created; changing it
     * later leaves a view already shown as it is.
     */
    public void setHasNoResult(boolean hasNoResult) {
        mHasNoResult = hasNoResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_empty, container, false);
        // The two views always take opposite visibilities, so exactly one is on screen.
        view.findViewById(R.id.empty_no_result).setVisibility(mHasNoResult ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.empty_loading).setVisibility(mHasNoResult ? View.GONE : View.VISIBLE);
        return view;
    }
}
