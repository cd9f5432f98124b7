/*
 * Binds a copied list of OST entries to rows that show the title. Tapping a row builds an
 * ACTION_VIEW intent from the entry's link and starts it with the context from MagicLinkUtils.
 * mContext is used only for the accessibility string.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists OST rows. Tapping a row opens that track's link through an ACTION_VIEW intent, as the
 * other tabs do.
 */
public class OSTListAdapter extends RecyclerView.Adapter<OSTListAdapter.ViewHolder> {

    private List<ThingsFeature.Ost> mOsts;
    private final Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.ost_title);
        }
    }

    public OSTListAdapter(Context c, List<ThingsFeature.Ost> items) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        mOsts = new ArrayList<>(items);
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_fragment_ost, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String title = mOsts.get(position).getTitle();
        holder.mTitle.setText(title);
        // The spoken description is the title, a comma, then the tv_accessibility_tv_open_new
        // string.
        holder.mView.setContentDescription(title + ", "
                + mContext.getString(R.string.tv_accessibility_tv_open_new));
        // The entry is read when the row is tapped, not when it was bound, using the position from
        // that row's last bind.
        holder.mView.setOnClickListener(v -> MagicLinkUtils.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(mOsts.get(position).getLinkUri()))));
    }

    @Override
    public int getItemCount() {
        return mOsts.size();
    }

    /**
     * This only replaces the data. The caller must notify the adapter for rows to change.
     */
    public void setOsts(List<ThingsFeature.Ost> osts) {
        // Copies again, so the caller may keep changing its own list.
        mOsts = new ArrayList<>(osts);
    }
}
