/*
 * Shows a list of cast entries, each with a thumbnail, up to five key and value rows, an optional
 * source site and a click that opens the entry's link. The thumbnail is fetched in the background
 * by DownloadCastImageTask, or a default drawable is set when the entry has no image URI. The key
 * and value rows come either from the entry's value map or, if that map is empty, from its name
 * alone, and each row list goes into a nested InfoListAdapter. The row's accessibility description
 * is built from the same name and source text that appear on screen.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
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
import java.util.List;
import java.util.Set;

public class CastListAdapter extends RecyclerView.Adapter<CastListAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Replaced wholesale by setCasts; the owner must call notifyDataSetChanged for the list to
     * redraw.
     */
    private List<ThingsFeature.Cast> mCasts;
    private static final String TAG = CastListAdapter.class.getSimpleName();
    /**
     * Caps the key and value rows shown for one cast, however many entries its map holds.
     */
    private static final int MAX_COUNT = 5;

    public CastListAdapter(Context context, List<ThingsFeature.Cast> items) {
        mContext = context;
        mCasts = new ArrayList<>(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_fragment_cast, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //Image Set
        String imageUrl = mCasts.get(position).getImageUri();
        // A new download starts on every bind, on the shared thread pool so that several
        // thumbnails load at once.
        if (imageUrl != null && !imageUrl.isEmpty()) {

            DownloadCastImageTask downloadImageTask = new DownloadCastImageTask(holder.mCastImg);
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        } else {
            holder.mCastImg.setImageResource(R.drawable.tv_img_cast_default);
        }

        String accDescription = "";

        // A non-empty value map becomes one Info per key, in the map's key iteration order, and
        // only the first MAX_COUNT of them are shown.
        if (!mCasts.get(position).getValues().isEmpty()) {
            holder.mCastInfo.setVisibility(View.VISIBLE);

            Set<String> keys = mCasts.get(position).getValues().keySet();
            final ArrayList<Info> infos = new ArrayList<>();

            for (String key : keys) {
                Info info = new Info(key, mCasts.get(position).getValues().get(key));
                infos.add(info);
            }
            final InfoListAdapter adapter = new InfoListAdapter(infos);
            holder.mCastInfo.setLayoutManager(new LinearLayoutManager(MagicLinkUtils.getContext()));
            holder.mCastInfo.setAdapter(adapter);
            accDescription = mCasts.get(position).getName();
        } else {
            // With no values, the name alone is shown as a single row under the localized name
            // label, and the info list is hidden if there is no name either.
            if (mCasts.get(position).getName() != null) {
                holder.mCastInfo.setVisibility(View.VISIBLE);

                String name = mCasts.get(position).getName();
                final ArrayList<Info> infos = new ArrayList<>();

                Info info = new Info(mContext.getResources().getString(R.string.tv_cast_name), name);
                infos.add(info);
                final InfoListAdapter adapter = new InfoListAdapter(infos);
                holder.mCastInfo.setLayoutManager(new LinearLayoutManager(MagicLinkUtils.getContext()));
                holder.mCastInfo.setAdapter(adapter);

                accDescription = name;
            } else {
                holder.mCastInfo.setVisibility(View.GONE);
            }
        }

        // The site is shown with a " : " prefix, and that displayed text is reused in the
        // description, giving for example "Name <source label> : site, <open new label>".
        String source = mCasts.get(position).getSite();
        if (source != null && !source.isEmpty()) {
            holder.mCastSource.setVisibility(View.VISIBLE);
            holder.mCastSource.setText(" : " + source);
            accDescription = accDescription + " " +
                            mContext.getString(R.string.tv_magiclink_cast_source) + holder.mCastSource.getText();
        } else {
            holder.mCastSource.setVisibility(View.GONE);
        }

        // Every description ends with the open-new note, because a click leaves the app for the
        // link.
        accDescription = accDescription + ", " + mContext.getString(R.string.tv_accessibility_tv_open_new);

        holder.mCastSource.setTextDirection(Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        holder.mView.setContentDescription(accDescription);

        // The link is opened with ACTION_VIEW through the MagicLinkUtils context, and nothing
        // happens when the entry has no link URI.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = mCasts.get(position).getLinkUri();
                if (uri != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    MagicLinkUtils.getContext().startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCasts.size();
    }

    public void setCasts(List<ThingsFeature.Cast> casts) {
        mCasts = new ArrayList<>(casts);
    }

    /**
     * A nested adapter for one cast's key and value rows, with its own copy of the list it is
     * given.
     */
    class InfoListAdapter extends RecyclerView.Adapter<InfoHolder> {
        private final ArrayList<Info> infos;

        public InfoListAdapter(ArrayList<Info> items) {
            this.infos = new ArrayList<>(items);
        }

        @Override
        public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_fragment_cast_info, parent, false);
            return new InfoHolder(view);
        }

        @Override
        public void onBindViewHolder(final InfoHolder holder, final int position) {
            holder.mKey.setText(infos.get(position).getKey());
            holder.mKeyValue1.setText(infos.get(position).getKeyValue());
            // Both texts follow the app's language direction, so keys and values line up correctly
            // in right-to-left languages.
            holder.mKey.setTextDirection(Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

            holder.mKeyValue1.setTextDirection(Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }

        @Override
        public int getItemCount() {
            // For example, seven entries show five rows, and three entries show three.
            return Math.min(MAX_COUNT, infos.size());
        }
    }

    class InfoHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mKey;
        public final TextView mKeyValue1;

        public InfoHolder(View view) {
            super(view);
            mView = view;
            mKey = view.findViewById(R.id.cast_info_key);
            mKeyValue1 = view.findViewById(R.id.cast_info_value_1);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mCastImg;
        public final CastInfoRecyclerView mCastInfo;
        public final TextView mCastSource;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCastImg = view.findViewById(R.id.cast_image);
            mCastInfo = view.findViewById(R.id.cast_info);
            mCastSource = view.findViewById(R.id.cast_source);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * One key and value pair; any "<br>" in the value becomes a newline so it breaks across lines
     * in the TextView.
     */
    static class Info {
        private String key;
        private String keyValue;

        Info(String key, String keyValue) {
            this.key = key;
            this.keyValue = keyValue.replace("<br>", "\n");
        }

        String getKey() {
            return key;
        }

        String getKeyValue() {
            return keyValue;
        }
    }
}
