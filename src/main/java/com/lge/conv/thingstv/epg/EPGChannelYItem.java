/*
 * Builds one channel row for a programme guide list: it shows the channel type, number and name,
 * swaps the name for a stored logo image when one is cached, and hands the tapped channel to the
 * smart TV service. bindView fills the row from a ChannelValue and records the current channel id
 * and the row's layout. setChanged reuses both later to refresh the spoken description when the
 * TV's current channel moves. bindView must run first, because setChanged leaves the description
 * alone while mChannelLayout is still null.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.timetable.IGuideYItem;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.utils.PreferenceUtils;
import com.lge.lms.things.ThingsFeature;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class EPGChannelYItem extends AbstractItem<EPGChannelYItem, EPGChannelYItem.ViewHolder>  implements IGuideYItem  {
    private static final String TAG = EPGChannelYItem.class.getSimpleName();

    private Context mContext;
    private ThingsFeature.ChannelValue mChannel;
    private ThingsFeature.Channel mChannelFeature;
    private String mDeviceId;

    private SmartTvServiceDelegate mSmartTvService;
    private PreferenceUtils mPreferenceUtils;
    /**
     * Current channel id as last seen by bindView or setChanged; setChanged compares the service's
     * id against it and rewrites the description only when the two differ.
     */
    private String mCurrentId;
    /**
     * Layout of the most recently bound row, kept so setChanged can reach it without a view
     * holder; null until bindView runs.
     */
    private RelativeLayout mChannelLayout;

    /**
     * Reports the row as not long-clickable and, from Lollipop on, removes the long-click action,
     * so accessibility services do not offer one.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setLongClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
        }
    };

    public EPGChannelYItem(ThingsFeature.ChannelValue channel, Context context, ThingsFeature.Channel channelFeature, String deviceId) {
        mChannel = channel;
        mContext = context;
        mChannelFeature = channelFeature;
        mDeviceId = deviceId;

        mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);
        mPreferenceUtils = new PreferenceUtils(context);
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // Marking the holder not recyclable keeps this view bound to this item, which matters
        // because mChannelLayout keeps a reference to the view for setChanged.
        viewHolder.setIsRecyclable(false);

        // The type view is null-checked because findViewById returns null when the inflated layout
        // has no such id.
        if (viewHolder.chType != null) {
            String channelType = mChannel.getChannelType();
            if (channelType != null && !channelType.isEmpty()) {
                // "HDTV" shows the UHDTV label, "DTV" and "Radio" have their own labels, and any
                // other non-empty type, such as "ATV", falls through to tv_channel_type_atv; a
                // null or empty type shows the no-info text.
                if(channelType.equals("HDTV"))
                    viewHolder.chType.setText(R.string.tv_channel_type_uhdtv);
                else if(channelType.equals("DTV"))
                    viewHolder.chType.setText(R.string.tv_channel_type_dtv);
                else if(channelType.equals("Radio"))
                    viewHolder.chType.setText(R.string.tv_channel_type_radio);
                else
                    viewHolder.chType.setText(R.string.tv_channel_type_atv);
            } else
                viewHolder.chType.setText(mContext.getString(R.string.tv_no_info));
        }

        String channelNo = mChannel.getDisplayNumber();
        viewHolder.chNumber.setText(channelNo);

        //logo
        viewHolder.chLogoText.setText(mChannel.getName());
        if  (mChannel.getLogo() != null) {
            Uri uri = Uri.parse(mChannel.getLogo());
            // The logo URI string serves as the preference key for a cached Base64 image. Only a
            // non-empty stored value is decoded; otherwise the channel name stays visible as the
            // logo text.
            String previousIcon = mPreferenceUtils.getData(uri.toString(), "");
            if (!"".equals(previousIcon)) {

                byte[] imageAsBytes = Base64.decode(previousIcon.getBytes(StandardCharsets.US_ASCII), Base64.DEFAULT);
                viewHolder.chLogo.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                viewHolder.chLogoText.setVisibility(View.GONE);

            }
        } else {
            Log.e(TAG,"channel " + mChannel.getDisplayNumber() + " getLogo() is null!");
        }

        // The tag holds the bound channel so the click handler can read it back from the view.
        viewHolder.mView.setTag(mChannel);
        viewHolder.mView.setOnClickListener(v -> {
            if (mChannelFeature != null) {
                //calc channel index
                List<ThingsFeature.ChannelValue> channels = SmartTvServiceDelegate.getInstance(mContext).getChannelValueList(mDeviceId);
                int channelIndex=-1;
                // The id is read from the view's tag, set just above, and looked up in the
                // service's current list, so the value sent is the list's own entry. A channel the
                // list no longer holds is sent as it was tapped.
                String channelId = ((ThingsFeature.ChannelValue)viewHolder.mView.getTag()).getId();
                // A linear scan by id. For example, if the list holds ids a, b and c and the tag's
                // id is b, channelIndex becomes 1 and channels.get(1) is sent; if no id matches,
                // it stays -1.
                for (int i=0; i<channels.size(); i++) {
                    if (channelId.equals(channels.get(i).getId())) {
                        channelIndex=i;
                        break;
                    }
                }
                mChannelFeature.setValue(channelIndex < 0 ? (ThingsFeature.ChannelValue) viewHolder.mView.getTag() : channels.get(channelIndex));
                // The callback body is empty, so the result and error code from control are not
                // acted on here.
                mSmartTvService.control(mDeviceId, mChannelFeature, new ThingsResultCallback() {

                    @Override
                    public void onThingsResult(boolean result, int err_code) {
                    }

                });
            }

        });

        // The description is the tab label, display number and name, followed by either the now
        // label or the watch label, depending on whether this channel is the one the service
        // reports as current.
        String contentDescription = mContext.getString(R.string.tv_sp_mtv_tvlist_tabch) + ", " + mChannel.getDisplayNumber() + ", " + mChannel.getName();
        // Storing the id here gives setChanged its baseline; if the service returns null,
        // is_current is false because equals(null) is false.
        mCurrentId = SmartTvServiceDelegate.getInstance(mContext).getCurrentChannelId(mDeviceId);
        boolean is_current = mChannel.getId().equals(mCurrentId);
        if(is_current)
            contentDescription = contentDescription + ", " + mContext.getString(R.string.tv_accessibility_epg_now);
        else
            contentDescription = contentDescription + ", " + mContext.getString(R.string.tv_accessibility_watch_in_magic_link);
        viewHolder.mLayout.setContentDescription(contentDescription);
        mChannelLayout = viewHolder.mLayout;
        viewHolder.mLayout.setAccessibilityDelegate(mAccessibilityDelegate);

    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Resolves the row's subviews once per inflated view. mView is the row root, which carries the
     * tag and click listener, and mLayout carries the description and accessibility delegate.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View mView;
        protected RelativeLayout mLayout;
        protected TextView chNumber;
        protected TextView chType;
        protected TextView chLogoText;
        protected ImageView chLogo;

        public ViewHolder(View view) {
            super(view);
            this.mView = view;
            mLayout = (RelativeLayout)view.findViewById(R.id.layoutChannel);
            this.chNumber = (TextView) view.findViewById(R.id.tvChannel);
            this.chType = (TextView) view.findViewById(R.id.tvChannelType);
            this.chLogoText = (TextView)view.findViewById(R.id.tvChannelLogo_text);
            this.chLogo = (ImageView) view.findViewById(R.id.tvChannelLogo);
        }
    }

    @Override
    public int getType() {
        // FastAdapter uses this id to tell item view types apart; every EPGChannelYItem shares the
        // same one.
        return R.id.timetable_guide_y_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tv_listview_channel_item;

    }

    @Override
    public String getName() {
        return mChannel.getName();
    }

    /**
     * Recomputes the description when the service's current channel id differs from mCurrentId and
     * a row has been bound, and it updates mCurrentId in every case. For example, if the last id
     * was "5" and is now "7", the row for channel 7 gains the now label while channel 5's row
     * switches to the watch label; if the id is still "5", nothing is rewritten.
     */
    public void setChanged(){

        String contentDescription = mContext.getString(R.string.tv_sp_mtv_tvlist_tabch) + ", " + mChannel.getDisplayNumber() + ", " + mChannel.getName();
        String currentId = SmartTvServiceDelegate.getInstance(mContext).getCurrentChannelId(mDeviceId);

        if(!currentId.equals(mCurrentId)){
            if(mChannelLayout != null){
                boolean is_current = mChannel.getId().equals(currentId);
                if(is_current)
                    contentDescription = contentDescription + ", " + mContext.getString(R.string.tv_accessibility_epg_now);
                else
                    contentDescription = contentDescription + ", " + mContext.getString(R.string.tv_accessibility_watch_in_magic_link);
                mChannelLayout.setContentDescription(contentDescription);
            }
        }
        mCurrentId = currentId;

    }

}
