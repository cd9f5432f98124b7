/*
 * Shows one row per keyword text, up to six rows. Tapping a row opens that keyword's URI with an
 * ACTION_VIEW intent started from the context held by MagicLinkUtils.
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

public class KeywordsListAdapter
        extends RecyclerView.Adapter<KeywordsListAdapter.ViewHolder> {

    private final static String TAG = KeywordsListAdapter.class.getSimpleName();

    /**
     * Copy of the list handed in; setKeywords replaces it whole.
     */
    private List<ThingsFeature.Keyword> mKeywords;
    private final Context mContext; // to enable resource

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mKeyword;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mKeyword = (TextView) view.findViewById(R.id.keywords);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mKeyword.getText() + "'";
        }
    }

    /**
     * The items are copied, so the caller's list can change without altering the rows.
     */
    public KeywordsListAdapter(Context c, List<ThingsFeature.Keyword> items) {
        mKeywords = new ArrayList<ThingsFeature.Keyword>(items);
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_fragment_keywords, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String keyword = mKeywords.get(position).getText();
        holder.mKeyword.setText(keyword);

        // Spoken text is the keyword followed by the string from tv_accessibility_tv_open_new.
        String spoken_desc = keyword + ", "
                + mContext.getString(R.string.tv_accessibility_tv_open_new);
        holder.mView.setContentDescription(spoken_desc);

        // A new listener replaces the old one on each bind. It captures this bind's position and
        // reads mKeywords when tapped.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mKeywords.get(position).getUri()));

                // Started from MagicLinkUtils' context, not from mContext.
                MagicLinkUtils.getContext().startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the rows at MAX_COUNT: 9 keywords give 6 rows, and 4 give 4.
        int max_count = MAX_COUNT;
        return Math.min(max_count, mKeywords.size());
    }

    /**
     * Swaps the list without notifying; KeywordsListFragment notifies right after, on the UI
     * thread.
     */
    public void setKeywords(List<ThingsFeature.Keyword> keywords){
        mKeywords = new ArrayList<ThingsFeature.Keyword>(keywords);
    }

    private static final int MAX_COUNT = 6;
}
