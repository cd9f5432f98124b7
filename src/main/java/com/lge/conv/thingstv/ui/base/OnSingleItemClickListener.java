/*
 * Filters item clicks so that a burst of taps reaches onSingleItemClick only once. Subclasses
 * implement that method instead of onItemClick.
 */
package com.lge.conv.thingstv.ui.base;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnSingleItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = OnSingleItemClickListener.class.getSimpleName();
    private static final long MIN_DELAY_MS = 1000;

    // Clicks that follow the previous one within MIN_DELAY_MS are ignored.
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long previousClickTime = mLastClickTime;
        // The timestamp is updated on every click, accepted or not. So taps each 500 ms apart pass
        // only the first one. The very first click passes because the field starts at 0.
        long currentTime = mLastClickTime = System.currentTimeMillis();
        if (currentTime - previousClickTime >= MIN_DELAY_MS) {
            onSingleItemClick(adapterView, view, position, id);
        }
    }

    protected abstract void onSingleItemClick(AdapterView<?> adapterView, View view, int position, long id);

    private long mLastClickTime;

}
