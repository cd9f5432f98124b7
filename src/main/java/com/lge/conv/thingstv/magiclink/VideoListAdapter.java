/*
 * Binds related videos into list rows. Each row starts an asynchronous thumbnail load, shows the
 * title and a relative published time, sets an accessibility description, and opens the video's
 * link when clicked. The adapter keeps its own copy of the list, which setVideos replaces; the
 * owner must then notify the adapter. Strings and the activity launch go through the shared
 * context of MagicLinkUtils, so MagicLinkUtils.setContext must have run.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private static final String TAG = VideoListAdapter.class.getSimpleName();

    private static final long MULTIFLIER = 100000;
    private static final long MINS = 6;
    private static final long HOURS = MINS * 6;
    private static final long DAYS = HOURS * 24;
    private static final long WEEKS = DAYS * 7;
    private static final long MONTHS = DAYS * 30;
    private static final long YEARS = DAYS * 365;

    /**
     * Copied from the caller on construction and in setVideos, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<ThingsFeature.RelatedVideo> mVideos;
    private final Context mContext;

    public VideoListAdapter(Context context, List<ThingsFeature.RelatedVideo> items) {
        mVideos = new ArrayList<>(items);
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_fragment_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // A new download task starts on the shared thread pool for every bind, including each
        // rebind of a recycled row.
        DownloadImageTask task = new DownloadImageTask(holder.mThumnail);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{mVideos.get(position).getImageUri()});

        String title = mVideos.get(position).getTitle();
        String sub = getPublishedTime(mVideos.get(position).getPublishedTime());

        holder.mTitle.setText(title);
        // Title and subtitle direction follow the app's language, not the direction of the text
        // itself.
        holder.mTitle.setTextDirection(Utility.isRTLLanguage(mContext) ?
                View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        holder.mSub.setText(sub);
        holder.mSub.setTextDirection(Utility.isRTLLanguage(mContext) ?
                View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // The spoken description joins the title, the relative time and a fixed suffix string.
        String desc = title + ", " + sub + ", " +
                mContext.getString(R.string.tv_accessibility_tv_youtube);
        holder.mView.setContentDescription(desc);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, and the click reads the list at that
                // index.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mVideos.get(position).getLinkUri()));
                MagicLinkUtils.getContext().startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    /**
     * Turns a published time in epoch milliseconds into a relative label, using the first bound
     * the age stays under. The units are minutes below an hour, hours below a day, days below a
     * week, weeks below 30 days, 30-day months below 365 days, and years after that. Counts are
     * truncated by integer division. Example: an age of 10 days is 864,000,000 ms, under 30 days,
     * so the week label gets 864,000,000 / 604,800,000 = 1.
     */
    private String getPublishedTime(long time) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        long currentTime = date.getTime();
        String res = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        // From the 30-day bound on, the (long) cast is needed, because 1000 * 60 * 60 * 24 * 30 is
        // 2,592,000,000, beyond the int range. Example: an age of 3 h 20 min is 12,000,000 ms,
        // which lands in the hour branch as 3.
        if (currentTime - time < 1000 * 60 * 60) {
            //in a hour
            res = String.format(MagicLinkUtils.getContext().getResources().getString(R.string.tv_video_published_min),
                    (int) ((currentTime - time) / (1000 * 60)));
        } else if (currentTime - time < 1000 * 60 * 60 * 24) {
            //in a day
            res = String.format(MagicLinkUtils.getContext().getResources().getString(R.string.tv_video_published_hour),
                    (int) ((currentTime - time) / (1000 * 60 * 60)));
        } else if (currentTime - time < 1000 * 60 * 60 * 24 * 7) {
            //in a week
            res = String.format(MagicLinkUtils.getContext().getResources().getString(R.string.tv_video_published_day),
                    (int) ((currentTime - time) / (1000 * 60 * 60 * 24)));
        } else if (currentTime - time < (long)1000 * 60 * 60 * 24 * 30) {
            //in a month
            res = String.format(MagicLinkUtils.getContext().getResources().getString(R.string.tv_video_published_week),
                    (int) ((currentTime - time) / (1000 * 60 * 60 * 24 * 7)));
        } else if (currentTime - time < (long)1000 * 60 * 60 * 24 * 365) {
            //in a year
            res = String.format(MagicLinkUtils.getContext().getResources().getString(R.string.tv_video_published_month),
                    ((int)((currentTime - time) / ((long)1000 * 60 * 60 * 24 * 30))));
        } else {
            res = String.format(MagicLinkUtils.getContext().getResources().getString(R.string.tv_video_published_year),
                    ((int)((currentTime - time) / ((long)1000 * 60 * 60 * 24 * 365))));
        }
        return res;
    }

    /**
     * Replaces the data without notifying, so the caller must call notifyDataSetChanged on the UI
     * thread, as VideoListFragment does.
     */
    public void setVideos(List<ThingsFeature.RelatedVideo> videos) {
        mVideos = new ArrayList<>(videos);
    }

    /**
     * Holds the row's views, looked up once from tv_fragment_video.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mThumnail;
        public final TextView mTitle;
        public final TextView mSub;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mThumnail = (ImageView) view.findViewById(R.id.video_thumbnail);
            mTitle = (TextView) view.findViewById(R.id.video_title);
            mSub = (TextView) view.findViewById(R.id.video_sub);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText() + "'";
        }
    }
}
