/*
 * Base fragment for the magic link tabs; it holds one int category, set by the factories (11 for
 * genres, 12 for keywords) and read back through getCategory.
 */
package com.lge.conv.thingstv.magiclink;

import android.support.v4.app.Fragment;

public class MagicLinkFragment extends Fragment {

    private int mCategory;

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public int getCategory() {
        return mCategory;
    }
}
