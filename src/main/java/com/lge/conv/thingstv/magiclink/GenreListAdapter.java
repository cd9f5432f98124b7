/*
 * Shows one row per genre entry (channel name, channel number, program name, a bar for how far the
 * program has run, and a poster) and lets a tap on a row's button switch the TV to that entry's
 * channel. The constructor looks up the TV once through the shared service from MagicLinkUtils and
 * keeps its Channel and MagicLink features. A tap rereads the TV's current channel. If it differs,
 * the Channel feature is set and sent, and only when that succeeds is the MagicLink feature's
 * request category set and sent as well. Outcomes reach the screen only as messages posted to the
 * UI handler.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GenreListAdapter
        extends RecyclerView.Adapter<GenreListAdapter.ViewHolder> {

    private final static String TAG = GenreListAdapter.class.getSimpleName();

    /**
     * Copy of the list handed in; setGenres replaces it whole, and adapter positions index
     * straight into it.
     */
    private List<ThingsFeature.Genre> mGenres;

    /**
     * Taken from MagicLinkUtils at construction; it may be null, so every send checks it first.
     */
    private Handler mMagicLinkUIHandler;

    private Context mContext;

    /**
     * Inner, non-static class, so the button listener can reach the adapter's service, device and
     * feature fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mChannelName;
        public final TextView mChannelNum;
        public final TextView mProgram;
        public final ImageView mPoster;
        public final ProgressBar mProgress;
        public final Button mButton;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mChannelName = (TextView) view.findViewById(R.id.genre_channel_name);
            mChannelNum = (TextView) view.findViewById(R.id.genre_channel_number);
            mProgram = (TextView) view.findViewById(R.id.genre_program);
            mPoster = (ImageView) view.findViewById(R.id.genre_poster);
            mProgress = (ProgressBar) view.findViewById(R.id.genre_progress);
            mButton = (Button) view.findViewById(R.id.genre_button);

            // The listener is set once per holder. The genre comes from the button tag, which each
            // bind refreshes, so a recycled holder always acts on the row it currently shows.
            mButton.setOnClickListener(new View.OnClickListener() {
                // getChannels then setChannel. for this getFeature.
                @Override
                public void onClick(View v) {
                    ThingsFeature.Genre genre= (ThingsFeature.Genre)v.getTag();
                    String tId = genre.getChannelId();

                    // The TV's channel is read again at each tap, as it may have changed since the
                    // list was made; with no device or channel it is null.
                    mCurrentChannelId = null;
                    Device tv = mSmartTvService.getDevice(MagicLinkUtils.getmDeviceId());
                    // With no device, the loop runs over an empty list and the id stays null. If
                    // several Channel features carry a value, the last one wins.
                    for (DeviceFeature.Feature feature : tv != null ? tv.getFeatures() : new ArrayList<DeviceFeature.Feature>()) {
                        if (feature.getThingsFeature() instanceof ThingsFeature.Channel
                                && ((ThingsFeature.Channel) feature.getThingsFeature()).getValue() != null) {
                            mCurrentChannelId = ((ThingsFeature.Channel) feature.getThingsFeature()).getValue().getId();
                        }
                    }
                    // A null current id never equals the tapped id, so an unknown current channel
                    // always takes the channel-change branch.
                    if (tId.equals(mCurrentChannelId)) {
                        // already on the selected channel: notify the UI handler.
                        if (mMagicLinkUIHandler != null) {
                            // Removing before sending leaves at most one MSG_UPDATE_TAB queued, even
                            // after repeated taps.
                            mMagicLinkUIHandler.removeMessages(MagicLinkMainActivity.MSG_UPDATE_TAB);
                            mMagicLinkUIHandler.sendEmptyMessage(MagicLinkMainActivity.MSG_UPDATE_TAB);
                        }
                    } else {
                        // If the constructor found no Channel feature, a tap on a different
                        // channel does nothing.
                        if (mChannelFeature != null) {
                            // The channel list is fetched for mTV, the device looked up at
                            // construction, not the one just reread.
                            List<ThingsFeature.ChannelValue> channels = mSmartTvService.getChannels(mChannelFeature, mTV.getDeviceId());
                            if (!channels.isEmpty()) {
                                // ix starts at 0, so if no channel id matches, the first channel
                                // in the list is the one set.
                                int ix = 0;
                                for (int i=0; i< channels.size(); i++) {
                                    if (tId.equals(channels.get(i).getId())) {
                                        ix = i;
                                        // Setting i to the size ends the loop at the first match.
                                        i = channels.size();
                                    }
                                }
                                // The shared Channel feature object is changed in place before
                                // control sends it to the device.
                                mChannelFeature.setValue(channels.get(ix));
                                // A failed channel change is only logged; the MagicLink step below
                                // runs only when result is true.
                                mSmartTvService.control(mTV.getDeviceId(), mChannelFeature, new ThingsResultCallback() {
                                    @Override
                                    public void onThingsResult(boolean result, int errorCode) {
                                        Log.d(TAG, "Change Channel : " + result + ", reason: " + errorCode);
                                        if (result && mMagicLinkFeature != null ) {
                                            // The request category written depends on
                                            // isNewMagicLink for this TV: 0 when it returns true,
                                            // 1 otherwise.
                                            if (MagicLinkUtils.isNewMagicLink(mTV)) {
                                                mMagicLinkFeature.getValue().setCurrentRequestCategory(0);
                                            } else {
                                                mMagicLinkFeature.getValue().setCurrentRequestCategory(1);
                                            }
                                            // Sent only from inside the channel-change callback,
                                            // so the MagicLink update always follows a successful
                                            // channel change.
                                            mSmartTvService.control(mTV.getDeviceId(), mMagicLinkFeature, new ThingsResultCallback() {
                                                @Override
                                                public void onThingsResult(boolean result, int errorCode) {
                                                    Log.d(TAG, "Update MagicLink : " + result + ", reason: " + errorCode);
                                                    // Only a failed MagicLink update reaches the UI
                                                    // handler, as MSG_RESET_FRAGMENTS. Success is only
                                                    // logged.
                                                    if ( ! result) {
                                                        if (mMagicLinkUIHandler != null) {
                                                            mMagicLinkUIHandler.removeMessages(MagicLinkMainActivity.MSG_RESET_FRAGMENTS);
                                                            mMagicLinkUIHandler.sendEmptyMessage(MagicLinkMainActivity.MSG_RESET_FRAGMENTS);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // An empty channel list only logs; no control call or UI message
                                // follows.
                                Log.d(TAG, "Change channel : not working ");                            }
                        }
                    }
                }
            });
        }

        @Override
        public String toString() {
            // Adds the program text to the default description, for logging.
            return super.toString() + " '" + mProgram.getText() + "'";
        }
    }

    /**
     * Looked up once in the constructor; null if the service has no device for the current id.
     */
    private Device mTV;
    private SmartTvServiceDelegate mSmartTvService;

    /**
     * Last Channel and MagicLink features found in mTV's feature list; each stays null if none
     * exists.
     */
    private ThingsFeature.Channel mChannelFeature;
    private ThingsFeature.MagicLink mMagicLinkFeature;
    /**
     * First filled from the Channel feature at construction, then recomputed from scratch on every
     * tap.
     */
    private String mCurrentChannelId;

    /**
     * The list is copied, so later changes to the caller's list do not alter the rows.
     */
    public GenreListAdapter(Context c, List<ThingsFeature.Genre> items) {
        mContext = c;
        mMagicLinkUIHandler = MagicLinkUtils.getUIHandler();
        mGenres = new ArrayList<>(items);

        mSmartTvService = MagicLinkUtils.getSmartTVService();
        mTV = mSmartTvService.getDevice(MagicLinkUtils.getmDeviceId());
        if (mTV != null) {
            // Every feature is checked; a later match of the same type overwrites an earlier one.
            for (DeviceFeature.Feature feature : mTV.getFeatures()) {
                if (feature.getThingsFeature() instanceof ThingsFeature.Channel) {
                    mChannelFeature = (ThingsFeature.Channel) feature.getThingsFeature();
                    mCurrentChannelId = mChannelFeature.getValue() != null ? mChannelFeature.getValue().getId() : null;
                }
                if (feature.getThingsFeature() instanceof ThingsFeature.MagicLink) {
                    mMagicLinkFeature = (ThingsFeature.MagicLink) feature.getThingsFeature();
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_fragment_genre, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mChannelName.setText(mGenres.get(position).getChannelName());
        holder.mChannelNum.setText(mGenres.get(position).getChannelNumber());
        holder.mProgram.setText(mGenres.get(position).getProgramName());
        // The tag ties the button to this row's genre for the click listener.
        holder.mButton.setTag(mGenres.get(position));
        holder.mProgram.setTextDirection(Utility.isRTLLanguage(mContext)? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        holder.mProgram.setGravity(Gravity.END); //for alignment of both RTL and LTR
        holder.mChannelNum.setTextDirection(Utility.isRTLLanguage(mContext)? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        int percent = getPercentage(mGenres.get(position));
        holder.mProgress.setProgress(percent);

        String element = mGenres.get(position).getImageUri();
        // A null or empty URI shows the default drawable. Otherwise the poster loads on the shared
        // thread pool, so several rows can load at once.
        if (element!= null && ! element.isEmpty()) {
            (new DownloadImageTask(holder.mPoster)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{element});
        } else {
            holder.mPoster.setImageResource(R.drawable.tv_img_genre_channel_default);
        }

        // Spoken text reads program, channel name, a tab label string, then the channel number.
        String spoken_desc = mGenres.get(position).getProgramName() + " "
                + mGenres.get(position).getChannelName() + " "
                + holder.mView.getContext().getResources().getString(R.string.tv_sp_mtv_tvlist_tabch)
                + " " + mGenres.get(position).getChannelNumber();
        holder.mView.setContentDescription(spoken_desc);
        // The button's description also appends the button's own text.
        holder.mButton.setContentDescription(spoken_desc + " " + holder.mButton.getText());
    }

    /**
     * Returns how far the program has run as 0 to 100, by comparing the current time in
     * milliseconds with the genre's start and end. Not started yet gives 0, and ended (now at or
     * past the end) gives 100.
     */
    private int getPercentage(ThingsFeature.Genre g) {
        long stime = g.getStartTime();
        long etime = g.getEndTime();
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        long ctime = now.getTime();
        int percent;
        if (stime >= ctime) {
            percent = 0;
        } else if (ctime >= etime) {
            percent = 100;
        } else {
            // Reached only when start < now < end, so duration is positive. For start 1000, end
            // 3000 and now 1500, ratio is 500 and the result is 100 * 500 / 2000 = 25.
            long duration = etime - stime;
            long ratio = ctime - stime;
            // The product is taken in long before dividing and truncates toward zero, so 1999 of
            // 2000 gives 99.
            percent = (int) ((100 * ratio) / duration);
        }
        return percent;
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }

    /**
     * Swaps the list without notifying; GenreListFragment calls notifyDataSetChanged afterwards on
     * the UI thread.
     */
    public void setGenres(List<ThingsFeature.Genre> genres){
        mGenres = new ArrayList<ThingsFeature.Genre>(genres);
    }
}
