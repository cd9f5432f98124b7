/*
 * Lists content-provider entries in a dialog and launches the chosen one on the current smart TV.
 * Each row shows the entry's name plus optional info and price text read from its data bundle. A
 * click builds an app-launch request from the entry's ids and sends it through the shared smart TV
 * service for the device id held by MagicLinkUtils. When the service reports back, the dialog set
 * through setDialogInterface is dismissed, so that setter must be called before any row can be
 * clicked.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class CPListAdapter extends RecyclerView.Adapter<CPListAdapter.ViewHolder> {
    private final Context mContext;
    private DialogInterface dialogInterface;

    /**
     * Copied from the caller's list in the constructor, so later changes to that list do not reach
     * this adapter.
     */
    private List<ThingsFeature.Vod.CpInfo> mCPs;
    private static final String TAG = MagicLinkMainActivity.class.getSimpleName();


    public CPListAdapter(Context context, List<ThingsFeature.Vod.CpInfo> items) {
        mCPs = new ArrayList<>(items);
        mContext = context;
    }

    /**
     * Holds the dialog that onThingsResult dismisses once the launch request has been answered.
     */
    public void setDialogInterface(DialogInterface d) {
        dialogInterface = d;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_listview_dialog_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Fills a row from the entry at this position and attaches the click that launches it.
     */
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final ThingsFeature.Vod.CpInfo cpinfo = mCPs.get(position);
        String cpName = cpinfo.getCpName();

        // Both stay empty unless the entry carries a data bundle with the keys "info" and "price".
        String addInfo = "";
        String price = "";
        final Bundle data = cpinfo.getData();

        if (data != null) {
            addInfo = data.getString("info");
            price = data.getString("price");
        }
        // A TextView only runs a marquee while it is selected, so this lets a long name scroll if
        // the layout turns that on.
        viewHolder.cpName.setSelected(true);

        viewHolder.cpName.setText(cpName);
        viewHolder.cpInfo.setText(addInfo);
        viewHolder.cpPrice.setText(price);

        viewHolder.mView.setOnClickListener(v -> {
            // The request carries the entry's id and content id, wrapped in an AppInfo under the
            // "feature.appinfo" key.
            ThingsFeature.AppValue appValue = new ThingsFeature.AppValue(cpinfo.getCpId(), cpinfo.getCpContentId(), null, true);
            ThingsFeature.AppInfo appInfo = new ThingsFeature.AppInfo("feature.appinfo", true, appValue, null);

            MagicLinkUtils.getSmartTVService().control(MagicLinkUtils.getmDeviceId(), appInfo, new ThingsResultCallback() {
                @Override
                public void onThingsResult(boolean result, int reason) {
                    Log.d(TAG, "CP app Launched : " + result + ", reason: " + reason);
                    // The dialog is dismissed whether the launch succeeded or not; the outcome
                    // only goes to the log.
                    dialogInterface.dismiss();
                }
            });
        });
    }

    public int getItemCount() {
        return mCPs.size();
    }

    /**
     * Caches the row's root view and its three text fields so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView cpName;
        public final TextView cpInfo;
        public final TextView cpPrice;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            cpName = view.findViewById(R.id.cp_item_name);
            cpInfo = view.findViewById(R.id.cp_item_additional_info);
            cpPrice = view.findViewById(R.id.cp_item_price);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + cpName.getText() + "'";
        }
    }

}
