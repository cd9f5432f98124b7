/*
 * Feeds the tab pager from the fragment and title lists held by MagicLinkUtils, indexed by page
 * position, with the page count also taken from MagicLinkUtils.
 */
package com.lge.conv.thingstv.magiclink;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MagicLinkPagerAdapter extends FragmentStatePagerAdapter {

    private final static String TAG = MagicLinkPagerAdapter.class.getSimpleName();

    public MagicLinkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getItem(int position) {
        // The position indexes the shared lists directly, so getFragments and getTitles must stay
        // aligned with getFragmentsCount.
        return MagicLinkUtils.getFragments().get(position);
    }

    public CharSequence getPageTitle(int position) {
        return MagicLinkUtils.getTitles().get(position);
    }

    @Override
    public int getCount() {
        // Show all items
        return MagicLinkUtils.getFragmentsCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes each notifyDataSetChanged drop and
        // re-create all pages, so a change in the shared fragment list is picked up.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Passes straight through to FragmentStatePagerAdapter, which keeps the pages' saved
        // fragment states.
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }
}
