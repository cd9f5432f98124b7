/*
 * Builds a two-page preview pager in which each page inflates five picture frames laid out by
 * fixed width weights and height ratios. Clicking a frame records its index 0 to 4 as
 * currentPosition and reports the photo-list index stored for that frame, and the one for the
 * previous frame, to the preview click listener. The photo list then calls updateFrame and
 * setCheckedIndex, which write into selectedPhotos at currentPosition and load the image into that
 * frame on both pages. The indicator, selected photos, transmit button and listener must be set
 * before pages are created or frames are clicked.
 */
package com.lge.conv.thingstv.aplustv;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.ui.tv.TVRemoteIndicatorLayout;

import java.util.ArrayList;

public class AplusFramePreviewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private TVRemoteIndicatorLayout mIndicator;
    private LinearLayout frameContainer;
    private RelativeLayout frame1, frame2, frame3, frame4, frame5;
    /**
     * Each instantiateItem appends its page's five frames. After both pages are built, indices 0
     * to 4 belong to the first page and 5 to 9 to the second, and updateFrame relies on that.
     */
    private ArrayList<RelativeLayout> frames = new ArrayList<>();
    private ImageView frameImage1, frameImage2, frameImage3, frameImage4, frameImage5;
    private ArrayList<ImageView> frameImages = new ArrayList<>();
    private Button transmitButton;

    private final int THEME_COUNT = 2;
    private final int FRAME_COUNT = 5;

    private AplusFrameMainActivity.PreviewClickListener previewClickListener;
    private ArrayList<AplusFramePhotoItem> selectedPhotos;

    /**
     * Frame index 0 to 4 of the frame clicked before the current one, used to look up the previous
     * photo-list index.
     */
    private int previousPosition = -1;
    private int currentPosition = -1;

    ColorMatrix matrix;
    private boolean grayscale;

    /**
     * Added in front of each tab's accessibility text in finishUpdate.
     */
    private String currentTheme = "";

    public AplusFramePreviewPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
    }

    public void setmIndicator(TVRemoteIndicatorLayout mIndicator) {
        this.mIndicator = mIndicator;
    }

    public void setPreviewClickListener(AplusFrameMainActivity.PreviewClickListener previewClickListener) {
        this.previewClickListener = previewClickListener;
    }

    public void setSelectedPhotos(ArrayList<AplusFramePhotoItem> photoItems) {
        selectedPhotos = photoItems;
    }

    public void setTransmitButton(Button transmitButton){
        this.transmitButton = transmitButton;
    }

    @Override
    public int getCount() {
        return THEME_COUNT;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.aplus_frame_templates, container, false);

        frameContainer = view.findViewById(R.id.frameContainer);
        frame1 = view.findViewById(R.id.frame1);
        frame2 = view.findViewById(R.id.frame2);
        frame3 = view.findViewById(R.id.frame3);
        frame4 = view.findViewById(R.id.frame4);
        frame5 = view.findViewById(R.id.frame5);
        frameImage1 = view.findViewById(R.id.frame_image1);
        frameImage2 = view.findViewById(R.id.frame_image2);
        frameImage3 = view.findViewById(R.id.frame_image3);
        frameImage4 = view.findViewById(R.id.frame_image4);
        frameImage5 = view.findViewById(R.id.frame_image5);

        // Gives each indicator tab a description from its 1-based number and the tab count.
        // finishUpdate later rewrites these with the theme in front.
        for (int i = 0; i < mIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = mIndicator.getTabAt(i);
            String accessibility = mContext.getResources().getString(R.string.tv_accessibility_tab, (i + 1), mIndicator.getTabCount());
            tab.setContentDescription(accessibility);
        }

        // This expects the indicator's first child to be a LinearLayout holding one view per tab.
        // Page 0 styles the left tab and page 1 the right tab.
        if (position == 0) { // LEFT
            ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.tv_indicator_selector_left);
        } else if (position == 1) { // RIGHT
            ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(1).setBackgroundResource(R.drawable.tv_indicator_selector_right);
        }

        // The five slot weights 0.239, 0.297, 0.135, 0.155 and 0.174 add up to exactly 1, the
        // weight sum set here.
        frameContainer.setWeightSum(1);

        setFrames();

        // This loop covers every frame added so far, including the other page's, so it re-applies
        // the filter and layout to both pages.
        for (int i = 0; i < frames.size(); i++) {
            // A page follows the filter that setFilter set last, which also creates matrix.
            if (grayscale) {
                matrix.setSaturation(0.25f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                frameImages.get(i).setColorFilter(filter);
            } else {
                frameImages.get(i).setColorFilter(null);
            }

            // i % FRAME_COUNT picks the slot on either page. Each slot has its own height ratio,
            // weight and start margin.
            if (i % FRAME_COUNT == 0) {
                int k = i;
                // Posting delays the sizing until after layout, when getWidth returns the width
                // set by the weight. For example, a width of 200 gives a height of (int)(200 *
                // 0.681) = 136.
                frames.get(k).post(new Runnable() {
                    @Override
                    public void run() {
                        int leftWidth = frames.get(k).getWidth();
                        int leftHeight = (int)(leftWidth * 0.681);
                        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(leftWidth, leftHeight);
                        leftParam.weight = 0.239f;

                        frames.get(k).setLayoutParams(leftParam);
                    }
                });
            } else if (i % FRAME_COUNT == 1) {
                int k = i;
                frames.get(k).post(new Runnable() {
                    @Override
                    public void run() {
                        int midWidth = frames.get(k).getWidth();
                        // A width of 300 gives 300 * 0.695 = 208.5, which the cast truncates to
                        // 208.
                        int midHeight = (int)(midWidth * 0.695);
                        LinearLayout.LayoutParams midParam = new LinearLayout.LayoutParams(midWidth, midHeight);
                        midParam.setMarginStart(11);
                        midParam.weight = 0.297f;

                        frames.get(k).setLayoutParams(midParam);
                    }
                });
            } else if (i % FRAME_COUNT == 2) {
                int k = i;
                frames.get(k).post(new Runnable() {
                    @Override
                    public void run() {
                        int rightWidth = frames.get(k).getWidth();
                        // This slot is taller than it is wide, so a width of 100 gives a height of
                        // 129.
                        int rightHeight = (int)(rightWidth * 1.297);
                        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(rightWidth, rightHeight);
                        rightParam.setMarginStart(11);
                        rightParam.weight = 0.135f;

                        frames.get(k).setLayoutParams(rightParam);
                    }
                });
            } else if (i % FRAME_COUNT == 3) {
                int k = i;
                frames.get(k).post(new Runnable() {
                    @Override
                    public void run() {
                        int rightWidth = frames.get(k).getWidth();
                        // A width of 100 gives a height of (int)127.9 = 127.
                        int rightHeight = (int)(rightWidth * 1.279);
                        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(rightWidth, rightHeight);
                        rightParam.setMarginStart(11);
                        rightParam.weight = 0.155f;

                        frames.get(k).setLayoutParams(rightParam);
                    }
                });
            } else if (i % FRAME_COUNT == 4) {
                int k = i;
                frames.get(k).post(new Runnable() {
                    @Override
                    public void run() {
                        int rightWidth = frames.get(k).getWidth();
                        // A width of 100 gives a height of (int)93.7 = 93.
                        int rightHeight = (int)(rightWidth * 0.937);
                        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(rightWidth, rightHeight);
                        rightParam.setMarginStart(11);
                        rightParam.weight = 0.174f;

                        frames.get(k).setLayoutParams(rightParam);
                    }
                });
            }
        }

        // The inflated view is also the key object, matching the identity check in
        // isViewFromObject.
        container.addView(view);

        return view;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Runs after each pager update and puts the current theme name before the tab number and
        // count.
        for (int i = 0; i < mIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = mIndicator.getTabAt(i);
            String accessibility = currentTheme + ", " + mContext.getResources().getString(R.string.tv_accessibility_tab, (i + 1), mIndicator.getTabCount());
            tab.setContentDescription(accessibility);
        }
    }

    /**
     * One listener serves both pages. The frame ids repeat on each page, so a click gives an index
     * of 0 to 4 on either page.
     */
    View.OnClickListener clickListener = v -> {
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        currentPosition = getCurrentFrameIndex(v);
        // Each selectedPhotos entry holds the photo-list position shown in its frame, so this
        // tells the list which photo to mark as checked.
        int currItem = selectedPhotos.get(currentPosition).getCheckedIndex();
        int prevItem = -1;
        if (previousPosition > -1) {
            prevItem = selectedPhotos.get(previousPosition).getCheckedIndex();
        }

        previewClickListener.onClicked(currItem, prevItem);

        // previousPosition is updated only after the listener has run, so the listener sees the
        // earlier frame's index.
        previousPosition = getCurrentFrameIndex(v);
        v.setFocusableInTouchMode(false);
    };

    /**
     * Called once per page. It wires the click listener and frame descriptions, then appends the
     * page's frames and images to the shared lists.
     */
    private void setFrames() {
        frame1.setOnClickListener(clickListener);
        frame2.setOnClickListener(clickListener);
        frame3.setOnClickListener(clickListener);
        frame4.setOnClickListener(clickListener);
        frame5.setOnClickListener(clickListener);

        frame1.setContentDescription(mContext.getResources().getString(R.string.tv_accessibility_frames, 1));
        frame2.setContentDescription(mContext.getResources().getString(R.string.tv_accessibility_frames, 2));
        frame3.setContentDescription(mContext.getResources().getString(R.string.tv_accessibility_frames, 3));
        frame4.setContentDescription(mContext.getResources().getString(R.string.tv_accessibility_frames, 4));
        frame5.setContentDescription(mContext.getResources().getString(R.string.tv_accessibility_frames, 5));

        frames.add(frame1);
        frames.add(frame2);
        frames.add(frame3);
        frames.add(frame4);
        frames.add(frame5);

        frameImages.add(frameImage1);
        frameImages.add(frameImage2);
        frameImages.add(frameImage3);
        frameImages.add(frameImage4);
        frameImages.add(frameImage5);
    }

    /**
     * Returns -1 for null or for any view that is not one of the five frames.
     */
    public int getCurrentFrameIndex(View v) {
        int index = -1;

        if (v == null) {
            return index;
        }

        switch (v.getId()) {
            case R.id.frame1:
                index = 0;
                break;

            case R.id.frame2:
                index = 1;
                break;

            case R.id.frame3:
                index = 2;
                break;

            case R.id.frame4:
                index = 3;
                break;

            case R.id.frame5:
                index = 4;
                break;
        }

        return index;
    }

    /**
     * The flag is stored for pages created later, and the filter is applied at once to images that
     * already exist.
     */
    public void setFilter(boolean selected) {
        grayscale = selected;
        if (matrix == null) {
            matrix = new ColorMatrix();
        }

        if (selected) {
            matrix.setSaturation(0.25f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            for(ImageView imageView : frameImages) {
                imageView.setColorFilter(filter);
            }
        } else {
            for(ImageView imageView : frameImages) {
                imageView.setColorFilter(null);
            }
        }
    }

    /**
     * Records which list position fills the current frame, or -1 when the photo was unchecked.
     * Nothing is stored before a frame has been clicked.
     */
    public void setCheckedIndex(int checkedIndex) {
        if (currentPosition > -1) {
            selectedPhotos.get(currentPosition).setCheckedIndex(checkedIndex);
        }
    }

    /**
     * This needs a clicked frame (currentPosition of 0 or more) and both pages built, because it
     * also indexes currentPosition + FRAME_COUNT.
     */
    public void updateFrame(String filePath) {
        AplusFramePhotoItem photoItem = selectedPhotos.get(currentPosition);
        photoItem.setFilePath(filePath);
        photoItem.setChecked(true);

        // Frame image on the first page
        ImageView itemImage = frameImages.get(currentPosition);
        // Disk caching is off and the time-based signature changes on every call, so the file is
        // read again even when the path is unchanged.
        Glide.with(mContext)
                .load(photoItem.getFilePath())
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(itemImage);

        // Same frame image on the second page
        itemImage = frameImages.get(currentPosition + FRAME_COUNT);
        Glide.with(mContext)
                .load(photoItem.getFilePath())
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(itemImage);

        // Re-checks after each change whether every frame has a picture.
        isReadyToSend();
    }

    /**
     * Disables the transmit button as soon as any selected photo's path equals the empty string,
     * and enables it only when none does.
     */
    private void isReadyToSend() {
        for (AplusFramePhotoItem item : selectedPhotos) {
            if (item.getFilePath().equals("")) {
                transmitButton.setEnabled(false);
                return;
            }
        }
        transmitButton.setEnabled(true);
    }
}
