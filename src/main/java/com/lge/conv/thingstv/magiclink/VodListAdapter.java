/*
 * Binds video-on-demand entries to list rows, each showing a thumbnail, title, provider names,
 * extra provider info and a price. onBindViewHolder picks one of two paths by how many providers
 * (CpInfo entries) an entry has. With exactly one, it shows that provider's info and price as
 * given, and a tap asks the smart TV service to launch the provider's app on the device. Otherwise
 * it joins all provider names, merges their info tags and shows the lowest parsed price, and a tap
 * fills the shared dialog builder with a provider list. The list is replaced through setVods,
 * which leaves notifying to the caller.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VodListAdapter extends RecyclerView.Adapter<VodListAdapter.ViewHolder> {

    private final static String TAG = VodListAdapter.class.getSimpleName();

    private final Context mContext;
    private List<ThingsFeature.Vod> mVods;
    /**
     * Provider list of the row most recently bound; each bind overwrites it, so it holds no
     * per-row state.
     */
    private List<ThingsFeature.Vod.CpInfo> cpInfos;
    /**
     * Dialog builder supplied by the owner and reused for every row's provider chooser; when it is
     * null, rows with several providers do nothing on tap.
     */
    private ThinQDialog.Builder builder;

    private CPListAdapter cpListAdapter;

    public VodListAdapter(Context context, List<ThingsFeature.Vod> items, ThinQDialog.Builder builder) {
        // Copied so that later changes to the caller's list do not alter the rows until setVods is
        // called.
        mVods = new ArrayList<>(items);
        mContext = context;
        this.builder = builder;
    }

    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_fragment_vod, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The thread pool executor lets several thumbnails load in parallel instead of one after
        // another on AsyncTask's default serial executor.
        new DownloadImageTask(holder.mThumnail)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVods.get(position).getThumbnailUrl());
        cpInfos = new ArrayList<>(mVods.get(position).getCpInfos());

        String cpNameList = "";
        String cpInfoValue = "";
        String priceValue = "";
        final String title = mVods.get(position).getTitle();

        HashMap<String, Integer> cpAddtionalInfoMap = new HashMap<>();
        HashMap<String, Float> priceInfoMap = new HashMap<>();
        if (cpInfos != null) {
            int cpInfoSize = cpInfos.size();
            // Exactly one provider takes the direct-launch path; any other count, zero included,
            // takes the combined path, where zero leaves names, info and price empty.
            if (cpInfoSize != 1) {
                for(int i = 0; i < cpInfoSize; i++) {
                    final ThingsFeature.Vod.CpInfo cpInfo = cpInfos.get(i);
                    Bundle data = cpInfo.getData();
                    if (data != null) {
                        String cpInfoStr = data.getString("info");
                        if (cpInfoStr != null) {
                            for (String value : cpInfoStr.split(",")) {
                                // The map serves as a set: each comma-separated tag is a key, so a
                                // tag shared by several providers appears once; for example
                                // "HD,4K" and "HD" give the keys HD and 4K.
                                cpAddtionalInfoMap.put(value, 1);
                            }
                        }
                        String priceInfo = data.getString("price");
                        String priceNumber = "";
                        if (priceInfo != null) {
                            // Everything but digits and dots is stripped, e.g. "$4.99" gives
                            // "4.99". Leftovers that are no number, such as "1.2.3" or ".", are
                            // left out of the comparison.
                            priceNumber = priceInfo.replaceAll("[^0-9.]", "");
                        }
                        if (!priceNumber.equals("")) {
                            try {
                                // Keyed by the raw price string, so the shown text keeps its
                                // currency sign; two providers with the same raw string share one
                                // entry.
                                priceInfoMap.put(priceInfo, Float.parseFloat(priceNumber));
                            } catch (NumberFormatException e) {
                                // a price that is no number is left out
                            }
                        }
                    }

                    String commaStr = "";
                    // The separator goes after every name but the last, so the names A, B and C
                    // become "A, B, C".
                    if (i != cpInfoSize - 1) {
                        commaStr = ", ";
                        cpNameList += cpInfo.getCpName() + commaStr;
                    } else {
                        cpNameList += cpInfo.getCpName();
                    }
                }

                // Show the lowest price among the providers as a starting price
                Float tempPrice = Float.MAX_VALUE;

                String lowestPrice = "";

                Iterator keys = priceInfoMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // With >= a later key wins a tie, and HashMap order is unspecified, so which
                    // of two equal prices with different text is shown is not fixed. For example,
                    // "$4.99" (4.99) and "€3.50" (3.5) give "€3.50 ~ ".
                    if (tempPrice >= priceInfoMap.get(key)) {
                        tempPrice = priceInfoMap.get(key);
                        lowestPrice = key;
                    }
                }
                // Empty when no price parsed, so the row shows no price rather than a bare " ~ ".
                if (!lowestPrice.equals("")) {
                    priceValue = lowestPrice + " ~ ";
                }

                Iterator cpKeys = cpAddtionalInfoMap.keySet().iterator();
                String cpInfoKey = "";
                while(cpKeys.hasNext()) {
                    cpInfoKey = (String) cpKeys.next();
                    // A comma without a space goes between tags, and tag order follows HashMap
                    // iteration, not provider order.
                    if (!cpKeys.hasNext()) {
                        cpInfoValue += cpInfoKey;
                    } else {
                        cpInfoValue += cpInfoKey + ",";
                    }
                }

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads mVods at tap time with the bound position, and gives the dialog
                        // adapter the entry's own provider list rather than the copy in cpInfos.
                        cpListAdapter = new CPListAdapter(mContext, mVods.get(position).getCpInfos());
                        if (builder != null) {
                            builder.setListData(title, mVods.get(position).getThumbnailUrl(), cpListAdapter);
                            // The builder is shared by every row, so its list data, type and
                            // cancel button are set again on each tap before show.
                            builder.setType("list");
                            builder.setNegativeButton(mContext.getResources().getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
            } else {
                final ThingsFeature.Vod.CpInfo cpInfo = cpInfos.get(0);
                cpNameList = cpInfo.getCpName();
                Bundle data = cpInfo.getData();
                if (data != null) {
                    // A single provider's info and price are shown as given, with no parsing; a
                    // missing key gives null, which the TextView shows as empty.
                    cpInfoValue = data.getString("info");
                    priceValue = data.getString("price");
                }

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThingsFeature.AppValue appValue =
                                new ThingsFeature.AppValue(
                                        cpInfo.getCpId(),
                                        cpInfo.getCpContentId(),
                                        null, true);

                        // Sends the provider's app id and content id to the device id held by
                        // MagicLinkUtils; the callback only logs the outcome, and the row shows no
                        // result.
                        ThingsFeature.AppInfo appInfo = new ThingsFeature.AppInfo("feature.appinfo", true, appValue, null);
                        MagicLinkUtils.getSmartTVService().control(MagicLinkUtils.getmDeviceId(), appInfo, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.e(TAG, "app Launched reason : " + reason + "result : " + result);
                            }
                        });
                    }
                });
            }

            holder.mCpNames.setSelected(true);

            holder.mCpNames.setText(cpNameList);
            holder.mTitle.setText(title);
            holder.mCpAddInfo.setText(cpInfoValue);
            holder.mCpPrice.setText(priceValue);

            // Each text view's direction comes from Utility.isRTLLanguage for the adapter's
            // context, so it is set per bind and not taken from the text itself.
            holder.mCpNames.setTextDirection(
                    Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            holder.mTitle.setTextDirection(
                    Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            holder.mCpAddInfo.setTextDirection(
                    Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            holder.mCpPrice.setTextDirection(
                    Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            holder.mView.setContentDescription(
                title + ", " + "Vods");
        }
    }

    @Override
    public int getItemCount() {
        return mVods.size();
    }

    public void setVods(List<ThingsFeature.Vod> vods) {
        // Replaces the list with a copy but does not notify; the caller must call
        // notifyDataSetChanged on the UI thread, as VodListFragment does.
        mVods = new ArrayList<>(vods);
    }


    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * view tree again; toString adds the title for logging.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mThumnail;
        public final TextView mCpNames;
        public final TextView mTitle;
        public final TextView mCpAddInfo;
        public final TextView mCpPrice;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mThumnail = (ImageView) view.findViewById(R.id.vod_thumbnail);
            mCpNames = (TextView) view.findViewById(R.id.vod_cp_names);
            mTitle = (TextView) view.findViewById(R.id.vod_title);
            mCpAddInfo = (TextView) view.findViewById(R.id.vod_cp_additional_info);
            mCpPrice = (TextView) view.findViewById(R.id.vod_cp_price);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText() + "'";
        }
    }
}
