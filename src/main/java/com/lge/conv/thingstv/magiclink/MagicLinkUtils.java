/*
 * Holds, in static fields, the state for one TV device's magic link screen. setContext reads the
 * device's webOS version and the feature's supported categories, and builds matching lists of tab
 * titles and fragments. It then drops the tabs whose category is unsupported, or falls back to a
 * single empty tab. The other methods read this shared state, so setContext must run before
 * getTitles, getFragments, getGenreToken or getImageBitmap. Devices below webOS 5.0, and unknown
 * devices, get five tabs; 5.0 and above get four.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MagicLinkUtils {
    private static final String TAG = MagicLinkUtils.class.getSimpleName();

    private static final int GENRE_ETC = 1;
    private static final int GENRE_DRAMA = 2;
    private static final int GENRE_TOPICS = 5;
    private static final int GENRE_MUSIC = 18;
    private static final int GENRE_SPORT = 23;
    private static final int GENRE_ADULT = 29;
    private static final int GENRE_FILM = 41;
    private static final int GENRE_KIDS = 45;
    private static final int GENRE_ENTERTAINMENT = 56;
    private static final int GENRE_HOBBY = 57;
    private static final int GENRE_EDUCATION = 58;
    private static final int GENRE_NEWS = 59;
    private static final int GENRE_CULTURE = 60;
    private static final int GENRE_SHOPPING = 61;

    /**
     * Shared by the static methods and null until setContext runs; the default branch of
     * getGenreToken also depends on it.
     */
    private static SmartTvServiceDelegate mService = null;
    private static String mDeviceId = null;
    private static ThingsFeature.MagicLink mMagicLink = null;

    /**
     * mTitles, mFragments and mHasFeature stay index-aligned: entry i of each list describes the
     * same tab.
     */
    private static List<String> mTitles = null;
    private static List<MagicLinkFragment> mFragments = null;
    private static List<Boolean> mHasFeature = null;
    private static Context mContext = null;
    /**
     * Number of tabs left after filtering, or 1 when the empty tab is shown.
     */
    private static int mCount = 0;
    private static Handler mHandler = null;
    private static boolean mIsEmpty;

    /**
     * Genre code of the first genre in the feature value; it keeps its previous value when a later
     * feature has no genres.
     */
    private static int mGenreCode = 0;

    /**
     * Keeps a single handler. A later call replaces it, and removeUIHandler clears it to null.
     */
    public static void registerUIHandler(Handler handler) {
        mHandler = handler;
    }

    public static void removeUIHandler() {
        mHandler = null;
    }

    public static Handler getUIHandler() {
        return mHandler;
    }

    /**
     * Rebuilds all tab state for deviceId. isEmpty forces the single empty tab even when
     * categories are supported. The empty tab's no-result flag is set only when isEmpty is false,
     * that is, when the feature enabled no tab.
     */
    public static void setContext(Context context, String deviceId, ThingsFeature.MagicLink magicLink, boolean isEmpty) {
        mContext = context;
        mService = SmartTvServiceDelegate.getInstance(mContext);
        mDeviceId = deviceId;
        mMagicLink = magicLink;
        Device device = mService.getDevice(mDeviceId);
        // Stays 0.0 when the device is unknown, which selects the pre-5.0 layout.
        double version = 0.0f;
        if(device != null)
            version = device.getThingsDevice().getData().getFloat("web_os_version");
        // Computed before mMagicLink is checked; with a null feature every flag is false.
        List<Boolean> enables = getCategoryEnable(mMagicLink);
        // No feature enables no tab, whatever an earlier call counted
        mCount = 0;

        if(mMagicLink != null) {

            List<ThingsFeature.Genre> genres = mMagicLink.getValue().getGenres();
            if(!genres.isEmpty())
                mGenreCode = genres.get(0).getGenreCode();

            mHasFeature = new ArrayList<>();
            for (boolean enable : enables) {
                mHasFeature.add(enable);
            }

            mTitles = new ArrayList<>();
            // Title order here must match the fragment order below and the flag order from
            // getCategoryEnable.
            if (version < 5.0) {

                // Define tab's title
                mTitles.add(mContext.getResources().getString(R.string.tv_video));
                mTitles.add(mContext.getResources().getString(getGenreToken(mGenreCode)));
                mTitles.add(mContext.getResources().getString(R.string.tv_keywords));
                mTitles.add(mContext.getResources().getString(R.string.tv_cast));
                mTitles.add(mContext.getResources().getString(R.string.tv_ost));
            } else {

                // On 5.0 and above the genre tab comes first, matching flag index 0, which
                // getCategoryEnable sets for category 11.
                mTitles.add(mContext.getResources().getString(getGenreToken(mGenreCode)));
                mTitles.add(mContext.getResources().getString(R.string.tv_shows));
                mTitles.add(mContext.getResources().getString(R.string.tv_movie));
                mTitles.add(mContext.getResources().getString(R.string.tv_youtube));
            }

            mFragments = new ArrayList<>();
            if (version < 5.0) {

                mFragments.add(VideoListFragment.newInstance());
                mFragments.add(GenreListFragment.newInstance());
                mFragments.add(KeywordsListFragment.newInstance());
                mFragments.add(CastListFragment.newInstance());
                mFragments.add(OSTListFragment.newInstance());
            } else {
                mFragments.add(GenreListFragment.newInstance());
                // The arguments 16 and 17 are the codes that getCategoryEnable maps to flag
                // indexes 1 and 2.
                mFragments.add(VodListFragment.newInstance(16));
                mFragments.add(VodListFragment.newInstance(17));
                mFragments.add(VideoListFragment.newInstance());

            }

            // Removes each disabled tab from all three lists together; i-- rechecks the index that
            // now holds the next entry. Example on an old device: flags true, false, true, false,
            // true remove the genre and cast tabs. Video, keywords and OST remain, with mCount 3.
            for (int i = 0; i < mHasFeature.size(); i++) {

                if (!mHasFeature.get(i)) {
                    mHasFeature.remove(i);
                    mTitles.remove(i);
                    mFragments.remove(i);
                    i--;
                } else {
                    mCount++;
                }
            }




        }
        // Reversal runs after filtering and on both lists, so titles and fragments stay paired in
        // right-to-left languages.
        if (mCount != 0 && !isEmpty) {
            if (Utility.isRTLLanguage(mContext)) {
                Collections.reverse(mTitles);
                Collections.reverse(mFragments);
            }
            mIsEmpty = false;
        } else {
            // A null feature also lands here, since mCount stays 0.
            mTitles = new ArrayList<>();
            mTitles.add("");
            mFragments = new ArrayList<>();
            EmptyFragment emptyFragment = EmptyFragment.newInstance();
            emptyFragment.setHasNoResult(!isEmpty);
            mFragments.add(emptyFragment);
            // mCount matches the single entry now in each list.
            mCount = 1;
            mIsEmpty = true;
        }
    }

    /**
     * Returns true only for a known device whose web_os_version is 5.0 or higher; a null device
     * counts as older.
     */
    public static boolean isNewMagicLink(Device device) {
        double version = 0.0f;
        if(device != null)
            version = device.getThingsDevice().getData().getFloat("web_os_version");
        if(version >= 5.0) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<String> getTitles() {
        // Returns a shallow copy, so callers can change their list without touching the shared
        // one. setContext must have run, or mTitles is null.
        return (ArrayList<String>) ((ArrayList<String>) mTitles).clone();
    }

    public static ArrayList<MagicLinkFragment> getFragments() {
        return (ArrayList<MagicLinkFragment>) ((ArrayList<MagicLinkFragment>) mFragments).clone();
    }

    public static int getFragmentsCount() {
        return mCount;
    }

    public static SmartTvServiceDelegate getSmartTVService() { return mService; }

    public static String getmDeviceId() { return mDeviceId; }

    public static Context getContext() { return mContext; }

    /**
     * Opens uri read-only through the shared context's content resolver and decodes it. Any
     * exception is printed and gives null, and the descriptor is closed in finally whether or not
     * decoding worked.
     */
    public static Bitmap getImageBitmap(Uri uri) {
        Bitmap image = null;

        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeCloseable(parcelFileDescriptor);
        }
        return image;
    }

    public static ThingsFeature.MagicLink getMagicLink() {
        return mMagicLink;
    }

    public static boolean getIsEmpty() {
        return mIsEmpty;
    }

    /**
     * Maps a genre code to a string resource id. An unlisted code depends on the device: code 3,
     * for example, gives tv_live on webOS 5.0 or higher and tv_genre_etc otherwise. That case
     * needs mService and mDeviceId already set.
     */
    public static int getGenreToken(int genreCode) {
        int id = 0;

        switch (genreCode) {
            case GENRE_ETC: id = R.string.tv_genre_etc; break;
            case GENRE_DRAMA: id = R.string.tv_genre_drama; break;
            case GENRE_TOPICS: id = R.string.tv_genre_topics; break;
            case GENRE_MUSIC: id = R.string.tv_genre_music; break;
            case GENRE_SPORT: id = R.string.tv_genre_sport; break;
            case GENRE_ADULT: id = R.string.tv_genre_adult; break;
            case GENRE_FILM: id = R.string.tv_genre_film; break;
            case GENRE_KIDS: id = R.string.tv_genre_kids; break;
            case GENRE_ENTERTAINMENT: id = R.string.tv_genre_entertainment; break;
            case GENRE_HOBBY: id = R.string.tv_genre_hobby; break;
            case GENRE_EDUCATION: id = R.string.tv_genre_education; break;
            case GENRE_NEWS: id = R.string.tv_genre_news; break;
            case GENRE_CULTURE: id = R.string.tv_genre_culture; break;
            case GENRE_SHOPPING: id = R.string.tv_genre_shopping; break;
            default:
                Device device = mService.getDevice(mDeviceId);
                if (isNewMagicLink(device)) {
                    id = R.string.tv_live;
                } else {
                    id = R.string.tv_genre_etc;
                }

        }
        return id;
    }

    /**
     * Returns one flag per tab, in the order setContext adds the tabs. Older devices map category
     * codes 10 to 14 onto indexes 0 to 4. Newer devices map 11, 16, 17 and 10 onto indexes 0 to 3.
     * Any other code is ignored, and a repeated code only sets its flag again.
     */
    private static List<Boolean> getCategoryEnable(ThingsFeature.MagicLink mMagicLink) {

        List<Boolean> enables = null;
        Device device = mService.getDevice(mDeviceId);
        if (!isNewMagicLink(device)) {
            // Arrays.asList over a new Boolean array holds nulls, so fill sets every flag to false
            // before the codes are read.
            enables = new ArrayList<>(Arrays.asList(new Boolean[5]));
            Collections.fill(enables, false);
            if (mMagicLink != null && mMagicLink.getValue() != null) {
                for (int code : mMagicLink.getValue().getSupportedCategories()) {
                    if (code == 10) enables.set(0, true);
                    else if (code == 11) enables.set(1, true);
                    else if (code == 12) enables.set(2, true);
                    else if (code == 13) enables.set(3, true);
                    else if (code == 14) enables.set(4, true);
                }
            }
        } else {
            enables = new ArrayList<>(Arrays.asList(new Boolean[4]));
            Collections.fill(enables, false);
            if (mMagicLink != null && mMagicLink.getValue() != null) {
                for (int code : mMagicLink.getValue().getSupportedCategories()) {
                    if (code == 11) enables.set(0, true);
                    else if (code == 16) enables.set(1, true);
                    else if (code == 17) enables.set(2, true);
                    else if (code == 10) enables.set(3, true);
                }
            }
        }
        return enables;
    }
}
