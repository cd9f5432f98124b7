/*
 * Plain mutable state for one photo slot; the setters change the path, the checked flag and the
 * index independently, so callers must keep the three consistent themselves.
 */
package com.lge.conv.thingstv.aplustv;

/**
 * A photo of the grid, or a frame of the preview: its file path ("" for an empty frame), whether it
 * is checked, and which grid position fills it (-1 for none).
 */
public class AplusFramePhotoItem {
    private String mFilePath;
    private boolean mChecked;
    /**
     * Starts at -1, so a new item is linked to no grid position until setCheckedIndex is called.
     */
    private int mCheckedIndex = -1;

    public AplusFramePhotoItem(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public int getCheckedIndex() {
        return mCheckedIndex;
    }

    public void setCheckedIndex(int checkedIndex) {
        mCheckedIndex = checkedIndex;
    }
}
