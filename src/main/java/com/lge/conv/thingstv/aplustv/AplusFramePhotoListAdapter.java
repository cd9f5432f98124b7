/*
 * Shows the photo thumbnails in a RecyclerView and lets the user check at most one of them to fill
 * the frame picked in the preview. A click in selectable mode flips that photo's checked state and
 * clears the previously checked photo. It then passes the photo's path and position to
 * AplusFramePreviewPagerAdapter, which loads it into its current frame. markSelectedItem applies
 * the reverse direction, checking the photo already stored for a clicked frame, and setFilter
 * switches the desaturation used on the next bind.
 */
package com.lge.conv.thingstv.aplustv;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lge.conv.thingstv.R;

import java.util.ArrayList;

public class AplusFramePhotoListAdapter extends RecyclerView.Adapter<AplusFramePhotoListAdapter.ItemViewHolder> {
    Context mContext;
    ArrayList<AplusFramePhotoItem> photoItems;
    AplusFramePreviewPagerAdapter previewPagerAdapter;

    /**
     * Position of the last photo clicked in this list; -1 until the first click.
     */
    int previousPosition = -1;
    /**
     * Position set by markSelectedItem from a frame click in the preview; onClick unchecks it when
     * a different photo is clicked.
     */
    int currentPosition = -1;

    boolean isSelectable = false;

    ColorMatrix matrix;
    private boolean filter = false;

    public AplusFramePhotoListAdapter(Context context, ArrayList<AplusFramePhotoItem> photoItemList,
            AplusFramePreviewPagerAdapter previewPagerAdapter) {
        this.mContext = context;
        this.photoItems = photoItemList;
        this.previewPagerAdapter = previewPagerAdapter;
    }

    @NonNull
    @Override
    public AplusFramePhotoListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aplus_photo_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    /**
     * Returning the position as the view type gives every position its own type, so RecyclerView
     * reuses a holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        AplusFramePhotoItem currentItem = photoItems.get(position);

        ImageView photoItem = holder.mPhotoItem;
        CheckBox check = holder.mCheck;

        // filter becomes true only through setFilter, which creates matrix first. A saturation of
        // 0.25 keeps a quarter of the colour.
        if (filter) {
            matrix.setSaturation(0.25f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            photoItem.setColorFilter(filter);
        } else {
            photoItem.setColorFilter(null);
        }

        // The checkbox always mirrors the model, so click handlers only change the items and then
        // rebind.
        check.setChecked(currentItem.isChecked());

        Glide.with(mContext)
                .load(currentItem.getFilePath())
                .asBitmap()
                .centerCrop()
                .into(photoItem);
    }

    @Override
    public int getItemCount() {
        return photoItems != null ? photoItems.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mPhotoItem;
        FrameLayout mPhotoItemLayout;
        CheckBox mCheck;
        String mPhotoItemDescription;
        ConstraintLayout constraintLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mPhotoItem = itemView.findViewById(R.id.tv_photo_item);
            mPhotoItemLayout = itemView.findViewById(R.id.tv_photo_item_container);
            mCheck = itemView.findViewById(R.id.tv_photo_item_check);

            mPhotoItemLayout.setOnClickListener(this);

            // Forces the photo to a 1:1 square pinned to the parent's top, start and end, with the
            // checkbox anchored to the photo's top-start corner.
            constraintLayout = itemView.findViewById(R.id.tv_photo_item_layout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.setDimensionRatio(R.id.tv_photo_item, "1:1");
            constraintSet.connect(R.id.tv_photo_item, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(R.id.tv_photo_item, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(R.id.tv_photo_item, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(R.id.tv_photo_item_check, ConstraintSet.TOP, R.id.tv_photo_item, ConstraintSet.TOP);
            constraintSet.connect(R.id.tv_photo_item_check, ConstraintSet.START, R.id.tv_photo_item, ConstraintSet.START);
            constraintSet.applyTo(constraintLayout);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setSelectable(true).
            if (isSelectable) {
                int position = getAdapterPosition();

                if (currentPosition > -1 && currentPosition != position) {
                    photoItems.get(currentPosition).setChecked(false);
                }

                AplusFramePhotoItem prevItem;
                // Before any click there is no previous position, so item 0 is cleared instead.
                if (previousPosition > -1) {
                    prevItem = photoItems.get(previousPosition);
                } else {
                    prevItem = photoItems.get(0); // For Initial state
                }
                AplusFramePhotoItem currItem = photoItems.get(position);

                // Toggles the clicked photo. For example, clicking unchecked item 3 sends its path
                // and index 3, and clicking it again sends an empty path and index -1.
                boolean currState = !currItem.isChecked();

                // The previous item is cleared before the new state is written, so clicking the
                // same photo twice leaves the toggled state in place.
                prevItem.setChecked(false);
                previousPosition = position;
                currItem.setChecked(currState);
                String path = "";
                if (currState) {
                    path = currItem.getFilePath();
                } else {
                    position = -1;
                }

                // updateFrame must run before setCheckedIndex, and both use the preview's current
                // frame.
                previewPagerAdapter.updateFrame(path);
                previewPagerAdapter.setCheckedIndex(position);
                // Up to three items may have changed, so the whole list is rebound.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * matrix is created here on first use, and the new flag shows only on the next bind.
     */
    public void setFilter(boolean filter) {
        if (matrix == null) {
            matrix = new ColorMatrix();
        }
        this.filter = filter;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    /**
     * Negative indices are skipped. currentPosition changes only when currItem is at least 0.
     */
    public void markSelectedItem(int currItem, int prevItem) {
        if (prevItem >= 0) {
            photoItems.get(prevItem).setChecked(false);
        }
        if (currItem >= 0) {
            photoItems.get(currItem).setChecked(true);
            currentPosition = currItem;
        }
    }
}
