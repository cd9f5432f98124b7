/*
 * Feeds a RecyclerView with the apps listed in an AppInfo, one row per app showing its icon and
 * name. The adapter keeps its own list of the entries, filled in the constructor and replaced by
 * updateItemList. Tapping a row writes that row's app into the shared AppInfo with setValue. It
 * then sends the whole AppInfo to the device through SmartTvServiceDelegate.control, and the
 * caller's callback gets the result.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class TVAppsRecyclerViewAdapter extends RecyclerView.Adapter<TVAppsRecyclerViewAdapter.AppItemViewHolder>  {
    private Context mContext;
    /**
     * Rows index into this list. It changes only through updateItemList, which then notifies the
     * view.
     */
    private List<ThingsFeature.AppValue> mTVAppsItemList = new ArrayList();
    private ThingsFeature.AppInfo mAppInfo;
    private String mDeviceId;
    private ThingsResultCallback mResultCallback;
    private SmartTvServiceDelegate mTvService;

    /**
     * A null AppInfo or a null app list leaves the grid empty. The AppInfo reference itself is
     * kept, so setValue on a tap changes the caller's instance.
     */
    public TVAppsRecyclerViewAdapter(Context ctx, String id, ThingsFeature.AppInfo appInfo, ThingsResultCallback callback) {
        this.mContext = ctx;
        this.mDeviceId = id;
        this.mResultCallback = callback;
        mTvService = SmartTvServiceDelegate.getInstance(mContext);
        this.mAppInfo = appInfo;
        if(mAppInfo != null) {
            List<ThingsFeature.AppValue> apps = mAppInfo.getAppList();
            if(apps != null) {
                mTVAppsItemList.addAll(apps);
            }
        }
    }

    /**
     * Both branches clear the list first, so a null AppInfo yields an empty grid.
     * notifyDataSetChanged redraws every row because no per-item diff is computed.
     */
    public void updateItemList(ThingsFeature.AppInfo appInfo) {
        this.mAppInfo = appInfo;
        if(mAppInfo != null) {
            mTVAppsItemList.clear();
            List<ThingsFeature.AppValue> apps = mAppInfo.getAppList();
            if(apps != null) {
                mTVAppsItemList.addAll(apps);
            }
        } else {
            mTVAppsItemList.clear();
        }

        this.notifyDataSetChanged();
    }

    public class AppItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTextView;
        public LinearLayout mItem;
        /**
         * Set on each bind. It is null before the first bind, so a tap then does nothing.
         */
        public ThingsFeature.AppValue mAppValue;

        public AppItemViewHolder(View v) {
            super(v);
            mItem = (LinearLayout)v.findViewById(R.id.apps_item);
            this.mImageView = (ImageView)v.findViewById(R.id.apps_item_image);
            this.mTextView = (TextView)v.findViewById(R.id.apps_item_title);

            mItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(mAppValue != null) {
                        mAppInfo.setValue(mAppValue);
                        // control receives the device id given to the constructor and the AppInfo,
                        // which now carries the tapped app as its value.
                        mTvService.control(TVAppsRecyclerViewAdapter.this.mDeviceId, TVAppsRecyclerViewAdapter.this.mAppInfo, TVAppsRecyclerViewAdapter.this.mResultCallback);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public TVAppsRecyclerViewAdapter.AppItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_apps_grid_item, null);
        return new TVAppsRecyclerViewAdapter.AppItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TVAppsRecyclerViewAdapter.AppItemViewHolder holder, int position) {
        ThingsFeature.AppValue item = mTVAppsItemList.get(position);
        String imageUrl = item.getIconUri();

        // An app with an empty icon address skips loading. Otherwise the default app image shows
        // while the icon loads and if loading fails.
        if(!TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.tv_setting_img_appinfo_nor)
                    .error(R.drawable.tv_setting_img_appinfo_nor)
                    .into(holder.mImageView);
        } else {
            // A recycled row drops the previous app's icon and any load still pending for it
            Glide.clear(holder.mImageView);
            holder.mImageView.setImageResource(R.drawable.tv_setting_img_appinfo_nor);
        }

        // The listener is set once per holder, so it reads this field to act on whichever app the
        // row shows now.
        holder.mTextView.setText(item.getName());
        holder.mAppValue = item;
    }

    @Override
    public int getItemCount() {
        return mTVAppsItemList.size();
    }
}
