/*
 * Hosts the MagicLink screen for one TV device: a toolbar over a ViewPager of category pages
 * linked to a TabLayout. onCreate resolves the device id and, unless the screen is landscape,
 * sends an initial MagicLink control request. It also registers a service listener that routes
 * feature updates to the matching page or rebuilds the pager, and a handler, registered with
 * MagicLinkUtils, accepts refresh and reset messages. mCountForControl counts requests whose
 * results are still pending, and the agreement dialog and the failure toast, both of which end the
 * activity, only appear once it is back to zero. Tab selection fills empty pages, either by
 * sending a per-category request or from data already held in mMagicLink.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.DeviceInfo;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.Iterator;

public class MagicLinkMainActivity extends BaseActivity {
    static private final String TAG = MagicLinkMainActivity.class.getSimpleName();

    /**
     * Bundle key for the orientation carried across recreations; see mPrevOrientation.
     */
    private static final String KEY_ORIENTATION = "orientation";
    /**
     * Page count above which initializeTab switches the tabs to scrollable mode with fixed widths;
     * with three or fewer pages they stay in fixed mode and fill the width.
     */
    private static final int CRITERION_TAB_COUNT = 3;
    /**
     * The display width is divided by this to size each scrollable tab, so about three and a half
     * tabs fit on screen at once.
     */
    private static final float TAB_WIDTH_DIVIDER = 3.5f;
    /**
     * Bundle key for mIsAgreementDialogShown, so that a recreated activity shows the agreement
     * dialog again.
     */
    private static final String KEY_SHOWN_AGREEMENT_DIALOG = "shown_agreement_dialog";
    /**
     * Delay in milliseconds before right-to-left layouts jump to the last page.
     */
    private static final int RTL_DELAY_MS = 100;

    ViewPager mViewPager;
    TabLayout mTabs;

    MagicLinkPagerAdapter mPagerAdapter;

    /**
     * Set right after the agreement dialog is shown and cleared by its dismiss listener; saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private boolean mIsAgreementDialogShown;

    /**
     * Target device id, taken from the intent extra or, when that is absent, from the id last
     * persisted in SharedPreferences, so it can be null when neither exists.
     */
    private String mDeviceId;
    private AlertDialog mAgreementDialog;
    /**
     * Most recent MagicLink feature seen, replaced by every device lookup and every feature
     * update; control requests change its current request category in place before sending it.
     */
    private ThingsFeature.MagicLink mMagicLink;
    /**
     * Channel id last seen, used by the service listener to refetch only when the channel actually
     * changes.
     */
    private String mCurrentChannel;
    /**
     * Number of refresh control requests whose results have not arrived yet, raised before each
     * control call and lowered on the UI thread in its callback. The per-tab requests in
     * onTabSelected do not touch it.
     */
    private int mCountForControl;
    /**
     * Orientation carried across recreations: onCreate overwrites the detected value with the
     * saved one, so it keeps the orientation of the first creation. Example: started in portrait
     * and rotated twice, it still holds portrait.
     */
    private int mPrevOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Page references found by onTabSelected and read later by that method's result callbacks,
     * which empty the page when its request fails.
     */
    private VideoListFragment vFragment;
    private VodListFragment vWatFragment;
    private VodListFragment vBroFragment;
    private GenreListFragment gFragment;
    private KeywordsListFragment kFragment;
    private CastListFragment cFragment;
    private OSTListFragment oFragment;

    /**
     * Message codes for mMagicLinkHandler: refresh the MagicLink data and rebuild the pager, or
     * empty every page.
     */
    public static final int MSG_UPDATE_TAB = 100;
    public static final int MSG_RESET_FRAGMENTS = 101;

    /**
     * Created on the main thread with no Looper argument, so its messages run on the UI thread; it
     * is registered with MagicLinkUtils in onCreate and removed in onDestroy.
     */
    private final Handler mMagicLinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Looks the device up again and, for each MagicLink feature, resets the request
                // category (0 when MagicLinkUtils.isNewMagicLink holds for the device, else 1),
                // sends it and rebuilds the pager without waiting for the result.
                case MSG_UPDATE_TAB: {
                    Device device = mSmartTvService.getDevice(mDeviceId);
                    for (DeviceFeature.Feature feature : device.getFeatures()) {
                        if (feature.getThingsFeature() instanceof ThingsFeature.MagicLink) {
                            mMagicLink = (ThingsFeature.MagicLink) feature.getThingsFeature();
                            // Counted before the call, so the dialog and the toast stay suppressed
                            // until this result and any other pending one have come back.
                            ++mCountForControl;

                            if (MagicLinkUtils.isNewMagicLink(device)) {
                                mMagicLink.getValue().setCurrentRequestCategory(0);
                            } else {
                                mMagicLink.getValue().setCurrentRequestCategory(1);
                            }

                            mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() {
                                @Override
                                public void onThingsResult(boolean result, int reason) {
                                    Log.d(TAG, "Update MagicLink as Changed Channel : " + result + ", reason: " + reason);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            --mCountForControl;
                                            // A denied access asks for the agreement dialog. Any
                                            // other failure reason shows the failure toast and
                                            // closes the page, and success does nothing. Both
                                            // actions are skipped while other requests are still
                                            // pending.
                                            if (reason == DeviceInfo.CONTROL_REASON_ACCESS_DENIED) {
                                                showAgreementDialog();
                                            } else if (reason != DeviceInfo.CONTROL_REASON_SUCCESS) {
                                                showFailToast();
                                            }
                                        }
                                    });
                                }
                            });

                            MagicLinkUtils.setContext(MagicLinkMainActivity.this, mDeviceId, mMagicLink, true);
                            updateMagicLinkActivity();
                        }
                    }
                    break;
                }
                // Empties every page's list without rebuilding the pager.
                case MSG_RESET_FRAGMENTS: {
                    Log.d(TAG, "MSG_RESET_FRAGMENTS! all fragments list will be reset!");
                    resetAllFragmentList();
                    break;
                }
            }
        }
    };

    ServiceListenerCallback mServiceListener;

    /**
     * Obtained with the application context in onCreate; the same instance serves every device
     * lookup, control call and listener registration here.
     */
    SmartTvServiceDelegate mSmartTvService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_magiclink_main);

        setTitle(R.string.tv_magiclink);

        // Detect the current orientation
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Landscape only when the display is wider than tall, so a square display counts as
        // portrait. Example: 1080 by 1920 gives portrait, and the initial request below is sent.
        int orientation = (displayMetrics.widthPixels > displayMetrics.heightPixels) ? // CHECKSTYLE IGNORE LineLength
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        mPrevOrientation = orientation;

        // Get the device id from the intent or restore it from SharedPreferences
        mDeviceId = getIntent().getStringExtra("deviceId");
        // An intent extra wins and is persisted for later launches that lack one; otherwise the
        // last persisted id is used.
        SharedPreferences pref = getSharedPreferences("magiclinkId", MODE_PRIVATE);
        if (mDeviceId != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("magiclinkId", mDeviceId);
            editor.apply();
        } else {
            mDeviceId = pref.getString("magiclinkId", null);
        }

        mViewPager = (ViewPager) findViewById(R.id.magiclink_viewpager);
        mTabs = (TabLayout) findViewById(R.id.magiclink_tabs);

        boolean bActivityRecreated = false;
        // A saved state marks a recreation. bActivityRecreated becomes true only when the
        // orientation carried in the bundle is not landscape, that is when the activity was first
        // created in portrait.
        if (savedInstanceState != null) {
            mIsAgreementDialogShown = savedInstanceState.getBoolean(KEY_SHOWN_AGREEMENT_DIALOG);
            mPrevOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            if (mPrevOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                bActivityRecreated = true;
            }
        }

        // Set the Toolbar as action bar.
        ThinQThemeToolbar toolbar = (ThinQThemeToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
        }

        //Register Handler to MagicLinkUtils for using it in the MagicLinkUtils class
        MagicLinkUtils.registerUIHandler(mMagicLinkHandler);

        // Initialize Device Service
        Context appContext = MagicLinkMainActivity.this.getApplicationContext();
        mSmartTvService = SmartTvServiceDelegate.getInstance(appContext);

        // Handles device feature updates: MagicLink updates fill the page for the category just
        // requested or rebuild the pager, and Channel updates trigger a fresh request when the
        // channel id changes. It is registered once the initial request's result arrives, or at
        // once in landscape, and it is removed while the agreement dialog is shown and in
        // onDestroy.
        mServiceListener = new ServiceListenerCallback() {
            @Override
            public void onDeviceFeatureUpdated(int serviceType, String deviceId, DeviceFeature.Feature deviceFeature) { // CHECKSTYLE IGNORE LineLength
                if (deviceFeature.getThingsFeature() instanceof ThingsFeature.MagicLink) {
                    mMagicLink = (ThingsFeature.MagicLink) deviceFeature.getThingsFeature();
                    if (mMagicLink != null) {
                        // A non-empty supported-category list means data is present; the request
                        // category that was sent decides which page receives it.
                        if (mMagicLink.getValue().getSupportedCategories().size() > 0) {
                            Log.d(TAG, "Update MagicLink supported category : "
                                    + mMagicLink.getValue().getSupportedCategories());

                            Log.d(TAG, "Update MagicLink current request category : "
                                    + mMagicLink.getValue().getCurrentRequestCategory());

                            // Request categories 0 and 1 are the full-refresh requests. Categories
                            // 2 to 6 are the per-page requests sent from onTabSelected and map in
                            // order to page categories 10 to 14.
                            if (mMagicLink.getValue().getCurrentRequestCategory() == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MagicLinkUtils.setContext(MagicLinkMainActivity.this, mDeviceId, mMagicLink, false);
                                        updateMagicLinkActivity();
                                    }
                                });
                            } else if (mMagicLink.getValue().getCurrentRequestCategory() == 2) {

                                // Categories 2 to 6 update the page directly and do nothing when
                                // no page with that category exists.
                                VideoListFragment fragment = (VideoListFragment) getMagicLinkFragment(10);
                                if (fragment != null) {
                                    fragment.setVideos(mMagicLink.getValue().getRelatedVideos());
                                }
                            } else if (mMagicLink.getValue().getCurrentRequestCategory() == 3) {

                                GenreListFragment fragment = (GenreListFragment) getMagicLinkFragment(11);
                                if (fragment != null) {
                                    fragment.setGenres(mMagicLink.getValue().getGenres());
                                }
                            } else if (mMagicLink.getValue().getCurrentRequestCategory() == 4) {

                                KeywordsListFragment fragment = (KeywordsListFragment) getMagicLinkFragment(12);
                                if (fragment != null) {
                                    fragment.setKeywords(mMagicLink.getValue().getKeywords());
                                }
                            } else if (mMagicLink.getValue().getCurrentRequestCategory() == 5) {

                                CastListFragment fragment = (CastListFragment) getMagicLinkFragment(13);
                                if (fragment != null) {
                                    fragment.setCasts(mMagicLink.getValue().getCasts());
                                }
                            } else if (mMagicLink.getValue().getCurrentRequestCategory() == 6) {

                                OSTListFragment fragment = (OSTListFragment) getMagicLinkFragment(14);
                                if (fragment != null) {
                                    fragment.setOsts(mMagicLink.getValue().getOsts());
                                }
                            } else if (mMagicLink.getValue().getCurrentRequestCategory() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MagicLinkUtils.setContext(MagicLinkMainActivity.this, mDeviceId, mMagicLink, false);
                                        updateMagicLinkActivity();
                                    }
                                });

                                Iterator<Integer> iterator = mMagicLink.getValue()
                                        .getSupportedCategories().iterator();
                                while (iterator.hasNext()) {
                                    int supportedCategory = iterator.next();
                                    if (supportedCategory == 10) {
                                        VideoListFragment fragment = (VideoListFragment) getMagicLinkFragment(10);
                                        if (fragment != null) {
                                            fragment.setVideos(mMagicLink.getValue().getRelatedVideos());
                                        }
                                    } else if (supportedCategory == 11) {
                                        GenreListFragment fragment = (GenreListFragment) getMagicLinkFragment(11);
                                        if (fragment != null) {
                                            fragment.setGenres(mMagicLink.getValue().getGenres());
                                        }
                                    } else if (supportedCategory == 16) {
                                        // Page categories 16 and 17 are both given the same
                                        // getVods() list.
                                        VodListFragment fragment = (VodListFragment) getMagicLinkFragment(16);
                                        if (fragment != null) {
                                            fragment.setVods(mMagicLink.getValue().getVods());
                                        }
                                    } else if (supportedCategory == 17) {
                                        VodListFragment fragment = (VodListFragment) getMagicLinkFragment(17);
                                        if (fragment != null) {
                                            fragment.setVods(mMagicLink.getValue().getVods());
                                        }
                                    }
                                }
                            } else {
                                // Any other request category empties every page.
                                resetAllFragmentList();
                            }
                        } else if (mMagicLink.getValue().getSupportedCategories().size() == 0) {
                            // No supported categories: the pager is rebuilt with the feature as
                            // received.
                            Log.w(TAG, "MagicLink Category size is 0, set empty fragment!");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MagicLinkUtils.setContext(MagicLinkMainActivity.this, mDeviceId, mMagicLink, false);
                                    updateMagicLinkActivity();
                                }
                            });
                        }
                    }
                }

                if (deviceFeature.getThingsFeature() instanceof ThingsFeature.Channel) {
                    Log.d(TAG, "Channel Feature is updated!!");
                    ThingsFeature.Channel feature = (ThingsFeature.Channel) deviceFeature.getThingsFeature();

                    // newChannelId stays null when the feature or its value is missing.
                    String newChannelId = null;
                    if (feature != null) {
                        ThingsFeature.ChannelValue channelValue = feature.getValue();
                        if (channelValue != null) {
                            newChannelId = channelValue.getId();
                        }
                    }

                    // Refetch only on a change. Example: with "A" stored, an update to "B"
                    // refetches and an update to "A" does nothing; a null stored id always
                    // refetches, even when the new id is also null.
                    if (mCurrentChannel == null || !mCurrentChannel.equals(newChannelId)) {
                        // The whole refresh (counter, category reset, control call, pager rebuild)
                        // repeats for each MagicLink feature of the device, and mCurrentChannel is
                        // only updated inside that loop, so without a MagicLink feature the stored
                        // id never changes.
                        Device device = mSmartTvService.getDevice(mDeviceId);
                        for (DeviceFeature.Feature f : device.getFeatures()) {
                            if (f.getThingsFeature() instanceof ThingsFeature.MagicLink) {
                                mMagicLink = (ThingsFeature.MagicLink) f.getThingsFeature();
                                mCurrentChannel = newChannelId;
                                ++mCountForControl;

                                if (MagicLinkUtils.isNewMagicLink(device)) {
                                    mMagicLink.getValue().setCurrentRequestCategory(0);
                                } else {
                                    mMagicLink.getValue().setCurrentRequestCategory(1);
                                }

                                mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() {
                                    @Override
                                    public void onThingsResult(boolean result, int reason) {
                                        Log.d(TAG, "Update MagicLink as Changed Channel : " + result + ", reason: " + reason);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                --mCountForControl;
                                                if (reason == DeviceInfo.CONTROL_REASON_ACCESS_DENIED) {
                                                    showAgreementDialog();
                                                } else if (reason != DeviceInfo.CONTROL_REASON_SUCCESS) {
                                                    showFailToast();
                                                }
                                            }
                                        });
                                    }
                                });

                                // The rebuild is posted to the UI thread; the control result is
                                // handled separately in the callback above.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MagicLinkUtils.setContext(MagicLinkMainActivity.this,
                                                mDeviceId, mMagicLink, true);
                                        updateMagicLinkActivity();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };

        // Initial lookup. The tab listener below also captures this device, so tab requests keep
        // using this instance rather than a fresh lookup.
        Device device = mSmartTvService.getDevice(mDeviceId);

        if (device != null) {
            for (DeviceFeature.Feature feature : device.getFeatures()) {
                if (feature.getThingsFeature() instanceof ThingsFeature.MagicLink) {
                    mMagicLink = (ThingsFeature.MagicLink) feature.getThingsFeature();

                    // The initial request is sent only when the screen was not landscape at
                    // creation.
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        ++mCountForControl;
                        if (MagicLinkUtils.isNewMagicLink(device)) {
                            mMagicLink.getValue().setCurrentRequestCategory(0);
                        } else {
                            mMagicLink.getValue().setCurrentRequestCategory(1);
                        }

                        mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.d(TAG, "Update MagicLink : " + result + ", reason: " + reason
                                        + " request : " + mMagicLink.getValue().getCurrentRequestCategory());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        --mCountForControl;

                                        if (reason == DeviceInfo.CONTROL_REASON_ACCESS_DENIED) {
                                            showAgreementDialog();
                                        } else if (reason != DeviceInfo.CONTROL_REASON_SUCCESS) {
                                            showFailToast();
                                        }
                                    }
                                });

                                // Registration waits for the first result, so feature updates
                                // arriving before it are not handled by this activity.
                                mSmartTvService.registerServiceListenerCallback(mServiceListener);
                            }
                        });
                    } else {
                        // In landscape no request is sent, so the counter stays as it is.
                        mSmartTvService.registerServiceListenerCallback(mServiceListener);
                    }
                } else if (feature.getThingsFeature() instanceof ThingsFeature.Channel) {
                    ThingsFeature.Channel channelFeature = (ThingsFeature.Channel) feature.getThingsFeature();
                    if (channelFeature != null) {
                        ThingsFeature.ChannelValue channelValue = channelFeature.getValue();
                        if (channelValue != null) {
                            mCurrentChannel = channelValue.getId();
                        }
                    }
                }
            }
        }

        // Runs even when no MagicLink feature was found, in which case mMagicLink is still null.
        MagicLinkUtils.setContext(MagicLinkMainActivity.this, mDeviceId, mMagicLink, true);

        // A missing device, a missing MagicLink feature or a portrait-started recreation all lead
        // to showFailToast after 1000 ms. For a recreation the counter is zeroed first, because
        // showFailToast does nothing while it is above zero.
        if (device == null || mMagicLink == null || bActivityRecreated) {
            final boolean activityRecreated = bActivityRecreated;
            mMagicLinkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityRecreated) {
                        mCountForControl = 0;
                    }
                    showFailToast();
                }
            }, 1000);
        }

        mPagerAdapter = new MagicLinkPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // With no data the tab strip is hidden; otherwise each tab gets the custom title view,
        // with the first one styled as selected.
        if (MagicLinkUtils.getIsEmpty()) {
            mTabs.setVisibility(View.GONE);
        } else {
            // Set tab1 as default
            for (int i = 0; i < mTabs.getTabCount(); i++) {
                TabLayout.Tab tab = mTabs.getTabAt(i);

                if (tab != null) {
                    tab.setCustomView(R.layout.tv_magiclink_tab);
                    TextView text = ((TextView) tab.getCustomView().findViewById(R.id.tab_title));
                    text.setText(mPagerAdapter.getPageTitle(i));
                    // Set tab selected attribute
                    if (i == 0) {
                        text.setTextAppearance(this, R.style.tv_tab_selected);
                    } else {
                        text.setTextAppearance(this, R.style.tv_tab_unselected);
                    }
                }
            }
        }

        // In right-to-left layouts the tab strip is shifted by its own width and, after
        // RTL_DELAY_MS, the last page is selected without animation.
        if (Utility.isRTLLanguage(this)) {
            mTabs.setX(mTabs.getWidth());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1, false);
                }
            }, RTL_DELAY_MS);
        }

        // The activity was recreated while the agreement dialog was up, so show it again; it only
        // appears if no counted request is pending at this point, so not after a portrait
        // recreation whose initial request is still out.
        if (mIsAgreementDialogShown) {
            showAgreementDialog();
        }

        // Selecting a tab restyles its title and, when data exists, fills the selected page only
        // if it is still empty: on older devices by sending a per-category request, and on devices
        // where isNewMagicLink holds from the data already in mMagicLink.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // The custom view may not be set yet when this runs, so it is created on demand
                // before the title is written.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tv_magiclink_tab);
                }

                ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setText(mPagerAdapter.getPageTitle(position));// CHECKSTYLE IGNORE LineLength
                ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setTextAppearance(MagicLinkMainActivity.this, R.style.tv_tab_selected);// CHECKSTYLE IGNORE LineLength

                if (!MagicLinkUtils.getIsEmpty()) {

                    // The cast requires every page to be a MagicLinkFragment; its category selects
                    // the branch below.
                    MagicLinkFragment fragment = (MagicLinkFragment) mPagerAdapter.getItem(position);
                    int fragmentCategory = fragment.getCategory();

                    Log.i(TAG, "onTabSelected! control new category = " + fragmentCategory);

                    // Uses the device captured in onCreate, not a fresh lookup.
                    if (!MagicLinkUtils.isNewMagicLink(device)) {
                        if (fragmentCategory == 10) {
                            // The loop does not stop at the first match, so the last
                            // VideoListFragment in the adapter is the one kept.
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof VideoListFragment) {
                                    vFragment = (VideoListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            // An empty page is put into its initial state and requested; a page
                            // that already has items just leaves that state.
                            if (vFragment != null && vFragment.getCount() == 0) {
                                vFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    mMagicLink.getValue().setCurrentRequestCategory(2);
                                    // Request category 2 asks for related videos. This request
                                    // does not change mCountForControl, so its failure only
                                    // empties the page instead of raising the toast or the dialog.
                                    mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() {
                                        @Override
                                        public void onThingsResult(boolean result, int reason) {
                                            Log.d(TAG, "Related Video is updated!! result = " + result
                                                    + ", reason = " + reason);
                                            if (!result) {
                                                vFragment.setVideos(new ArrayList<>());
                                            }
                                        }
                                    });
                                }
                            } else if (vFragment != null) {
                                vFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 11) {
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof GenreListFragment) {
                                    gFragment = (GenreListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            // Same pattern as related videos, with request category 3 for genres.
                            if (gFragment != null && gFragment.getCount() == 0) {
                                gFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    mMagicLink.getValue().setCurrentRequestCategory(3);
                                    mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() { // CHECKSTYLE IGNORE Regexp
                                        @Override
                                        public void onThingsResult(boolean result, int reason) {
                                            Log.d(TAG, "Genre is updated!! result = " + result
                                                    + ", reason = " + reason);
                                            if (!result) {
                                                gFragment.setGenres(new ArrayList<>());
                                            }
                                        }
                                    });
                                }
                            } else if (gFragment != null) {
                                gFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 12) {
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof KeywordsListFragment) {
                                    kFragment = (KeywordsListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            // Same pattern, with request category 4 for keywords.
                            if (kFragment != null && kFragment.getCount() == 0) {
                                kFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    mMagicLink.getValue().setCurrentRequestCategory(4);
                                    mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() { // CHECKSTYLE IGNORE Regexp
                                        @Override
                                        public void onThingsResult(boolean result, int reason) {
                                            Log.d(TAG, "Keywords is updated!! result = " + result
                                                    + ", reason = " + reason);
                                            if (!result) {
                                                kFragment.setKeywords(new ArrayList<>());
                                            }
                                        }
                                    });
                                }
                            } else if (kFragment != null) {
                                kFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 13) {
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof CastListFragment) {
                                    cFragment = (CastListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            // Same pattern, with request category 5 for casts.
                            if (cFragment != null && cFragment.getCount() == 0) {
                                cFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    mMagicLink.getValue().setCurrentRequestCategory(5);
                                    mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() { // CHECKSTYLE IGNORE Regexp
                                        @Override
                                        public void onThingsResult(boolean result, int reason) {
                                            Log.d(TAG, "Cast is updated!! result = " + result
                                                    + ", reason = " + reason);
                                            if (!result) {
                                                cFragment.setCasts(new ArrayList<>());
                                            }
                                        }
                                    });
                                }
                            } else if (cFragment != null) {
                                cFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 14) {
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof OSTListFragment) {
                                    oFragment = (OSTListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            // Same pattern, with request category 6 for OSTs.
                            if (oFragment != null && oFragment.getCount() == 0) {
                                oFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    mMagicLink.getValue().setCurrentRequestCategory(6);
                                    mSmartTvService.control(device.getDeviceId(), mMagicLink, new ThingsResultCallback() { // CHECKSTYLE IGNORE LineLength
                                        @Override
                                        public void onThingsResult(boolean result, int reason) {
                                            Log.d(TAG, "Ost is updated!! result = " + result
                                                    + ", reason = " + reason);
                                            if (!result) {
                                                oFragment.setOsts(new ArrayList<>());
                                            }
                                        }
                                    });
                                }
                            } else if (oFragment != null) {
                                oFragment.setInitialState(false);
                            }
                        }
                    } else {
                        // Devices where isNewMagicLink holds send no request on tab selection.
                        // Empty pages are filled straight from mMagicLink, and while mMagicLink is
                        // null the page is left in its initial state.
                        if (fragmentCategory == 10) {
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof VideoListFragment) {
                                    vFragment = (VideoListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            if (vFragment != null && vFragment.getCount() == 0) {
                                vFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    vFragment.setVideos(mMagicLink.getValue().getRelatedVideos());
                                }
                            } else if (vFragment != null) {
                                vFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 11) {
                            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if (mPagerAdapter.getItem(i) instanceof GenreListFragment) {
                                    gFragment = (GenreListFragment) mPagerAdapter.getItem(i);
                                }
                            }
                            if (gFragment != null && gFragment.getCount() == 0) {
                                gFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    gFragment.setGenres(mMagicLink.getValue().getGenres());
                                }
                            } else if (gFragment != null) {
                                gFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 16) {
                            // Pages 16 and 17 are taken from the selected position directly
                            // instead of being searched for in the adapter, and both are filled
                            // with the same getVods() list.
                            vWatFragment = (VodListFragment) mPagerAdapter.getItem(position);
                            if (vWatFragment != null && vWatFragment.getCount() == 0) {
                                vWatFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    vWatFragment.setVods(mMagicLink.getValue().getVods());
                                }
                            } else if (vWatFragment != null) {
                                vWatFragment.setInitialState(false);
                            }
                        } else if (fragmentCategory == 17) {
                            vBroFragment = (VodListFragment) mPagerAdapter.getItem(position);
                            if (vBroFragment != null && vBroFragment.getCount() == 0) {
                                vBroFragment.setInitialState(true);
                                if (mMagicLink != null) {
                                    vBroFragment.setVods(mMagicLink.getValue().getVods());
                                }
                            } else if (vBroFragment != null) {
                                vBroFragment.setInitialState(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The unselected style is applied only when data exists, whereas onTabSelected
                // restyles the tab in every case.
                if (!MagicLinkUtils.getIsEmpty()) {
                    int position = tab.getPosition();

                    if (tab.getCustomView() == null) {
                        tab.setCustomView(R.layout.tv_magiclink_tab);
                    }
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setText(mPagerAdapter.getPageTitle(position));// CHECKSTYLE IGNORE LineLength
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).setTextAppearance(MagicLinkMainActivity.this, R.style.tv_tab_unselected);// CHECKSTYLE IGNORE LineLength
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Linked after the listener above, so that a tab's page exists when the listener runs.
        mTabs.setupWithViewPager(mViewPager);
    }


    /**
     * The toolbar's home arrow acts as Back and counts as handled; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Saves the dialog flag and the carried orientation, which onCreate reads back to reshow the
     * dialog and to detect a portrait-started recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWN_AGREEMENT_DIALOG, mIsAgreementDialogShown);
        outState.putInt(KEY_ORIENTATION, mPrevOrientation);
    }

    /**
     * Undoes the two registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Remove Handler in MagicLinkUtils for not using it in the MagicLinkUtils class
        MagicLinkUtils.removeUIHandler();
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
    }

    /**
     * Gives every page an empty list of its own type and leaves pages of any other type alone; the
     * pager itself is not rebuilt.
     */
    private void resetAllFragmentList() {
        Log.d(TAG, "reset all fragment list to empty!");

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (mPagerAdapter.getItem(i) instanceof VideoListFragment) {
                VideoListFragment fragment = (VideoListFragment) mPagerAdapter.getItem(i);
                fragment.setVideos(new ArrayList<>());

            } else if (mPagerAdapter.getItem(i) instanceof GenreListFragment) {
                GenreListFragment fragment = (GenreListFragment) mPagerAdapter.getItem(i);
                fragment.setGenres(new ArrayList<>());

            } else if (mPagerAdapter.getItem(i) instanceof KeywordsListFragment) {
                KeywordsListFragment fragment = (KeywordsListFragment) mPagerAdapter.getItem(i);
                fragment.setKeywords(new ArrayList<>());
            } else if (mPagerAdapter.getItem(i) instanceof CastListFragment) {
                CastListFragment fragment = (CastListFragment) mPagerAdapter.getItem(i);
                fragment.setCasts(new ArrayList<>());
            } else if (mPagerAdapter.getItem(i) instanceof OSTListFragment) {
                OSTListFragment fragment = (OSTListFragment) mPagerAdapter.getItem(i);
                fragment.setOsts(new ArrayList<>());
            } else if (mPagerAdapter.getItem(i) instanceof VodListFragment) {
                VodListFragment fragment = (VodListFragment) mPagerAdapter.getItem(i);
                fragment.setVods(new ArrayList<>());
            }
        }
    }


    /**
     * Lays out the tabs for the current page count and refreshes titles, styles and accessibility
     * text; updateMagicLinkActivity calls it after each pager rebuild.
     */
    private void initializeTab() {
        if (mPagerAdapter.getCount() > CRITERION_TAB_COUNT) {
            mTabs.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Example: a 1080 px wide display gives 1080 / 3.5 = 308.57, truncated to 308 px per
            // tab.
            int tabWidth = (int) (size.x / TAB_WIDTH_DIVIDER);

            // Widths are set on the children of the TabLayout's first child, one per page, so that
            // child must hold at least as many views as the adapter has pages.
            ViewGroup slidingTabStrip = (ViewGroup) mTabs.getChildAt(0);
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) slidingTabStrip.getChildAt(i).getLayoutParams();
                params.width = tabWidth;
            }
        } else {
            mTabs.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabs.setTabMode(TabLayout.MODE_FIXED);
        }

        for (int i = 0; i < mTabs.getTabCount(); i++) {
            TabLayout.Tab tab = mTabs.getTabAt(i);

            if (tab != null) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tv_magiclink_tab);
                }
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
                text.setText(mPagerAdapter.getPageTitle(i));

                // Set tab selected attribute
                if (i == 0) {
                    text.setTextAppearance(this, R.style.tv_tab_selected);
                } else {
                    text.setTextAppearance(this, R.style.tv_tab_unselected);
                }

                // The accessibility text is the tab's text plus the formatted position, built from
                // a one-based index and the tab count, for example 2 and 5 for the second of five
                // tabs.
                String stringTabFormat = getResources().getString(R.string.tv_accessibility_tab,
                        (i + 1), mTabs.getTabCount());
                tab.setContentDescription(String.valueOf(tab.getText()) + " " + stringTabFormat);
            }
        }

        // Unlike the same step in onCreate, this delayed step also makes the tabs visible again,
        // undoing the INVISIBLE set in updateMagicLinkActivity.
        if (Utility.isRTLLanguage(this)) {
            mTabs.setX(mTabs.getWidth());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1, false);
                    mTabs.setVisibility(View.VISIBLE);
                }
            }, RTL_DELAY_MS);
        }
    }

    /**
     * Rebuilds the pager from the current data, shows or hides the tabs, picks the screen title by
     * device type and reapplies the tab layout. Every refresh path calls it on the UI thread.
     */
    private void updateMagicLinkActivity() {
        mPagerAdapter.notifyDataSetChanged();
        mTabs.setVisibility(MagicLinkUtils.getIsEmpty() ? View.GONE : View.VISIBLE);

        if (Utility.isRTLLanguage(this)) {
            // In right-to-left layouts the tabs stay hidden until initializeTab's delayed step
            // selects the last page and shows them.
            mTabs.setVisibility(View.INVISIBLE);
        }

        Device device = mSmartTvService.getDevice(mDeviceId);
        if (MagicLinkUtils.isNewMagicLink(device)) {
            // Recommendation wording for devices where isNewMagicLink holds, MagicLink wording
            // otherwise.
            setTitle(R.string.tv_recommendation);
        } else {
            setTitle(R.string.tv_magiclink);
        }

        // Initialize Tab Configurations
        initializeTab();
    }

    /**
     * Shows the agreement dialog only when the activity is not finishing and no counted request is
     * pending, so with several requests in flight only the last result to arrive can raise it.
     * Either button and any dismissal end the activity.
     */
    private void showAgreementDialog() {
        if (!isFinishing() && mCountForControl == 0) {
            LayoutInflater inflater = MagicLinkMainActivity.this.getLayoutInflater();
            View contentView = inflater.inflate(R.layout.tv_textview_popup_body, null);
            TextView bodyText = (TextView) contentView.findViewById(R.id.text);
            bodyText.setText(R.string.tv_agreement_dialog_body);

            ThinQDialog.Builder agreementDialogBuilder = new ThinQDialog.Builder(this);

            mAgreementDialog = agreementDialogBuilder
                    .setTitle(R.string.tv_agreement_title)
                    .setView(contentView)
                    .setPositiveButton(R.string.tv_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (mMagicLink != null) {
                                        try {
                                            // The request is sent on a clone with the show-term
                                            // flag set, so the shared mMagicLink keeps its own
                                            // state. If cloning fails, nothing is sent and the
                                            // activity still closes.
                                            ThingsFeature.MagicLink clone = mMagicLink.clone();
                                            clone.setShowTerm(true);
                                            mSmartTvService.control(mDeviceId, clone, new ThingsResultCallback() {
                                                @Override
                                                public void onThingsResult(boolean result, int reason) {
                                                    if (reason != DeviceInfo.CONTROL_REASON_SUCCESS) {
                                                        Log.d(TAG, "Error reason: " + reason);
                                                    }
                                                }
                                            });
                                        } catch (CloneNotSupportedException e) {
                                            Log.e(TAG, "CloneNotSupportedException");
                                        }
                                    }

                                    // Dismissing also triggers the dismiss listener, which clears
                                    // the flag and calls finish as well.
                                    dialogInterface.dismiss();
                                    MagicLinkMainActivity.this.finish();
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.tv_dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // cancel also dismisses the dialog, so the dismiss listener runs here
                            // too.
                            dialogInterface.cancel();
                            MagicLinkMainActivity.this.finish();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mIsAgreementDialogShown = false;
                            MagicLinkMainActivity.this.finish();
                        }
                    })
                    .create();

            mAgreementDialog.show();
            // Set after show, so that onSaveInstanceState records the dialog as up.
            mIsAgreementDialogShown = true;

            // Stop listening for feature updates while the dialog is shown.
            mSmartTvService.removeServiceListenerCallback(mServiceListener);
        }
    }

    /**
     * Uses the same guard as the agreement dialog. The message depends on whether isNewMagicLink
     * holds for the device, and the activity closes right after the toast.
     */
    private void showFailToast() {
        if (!isFinishing() && mCountForControl == 0) {
            String msg;
            Device device = mSmartTvService.getDevice(mDeviceId);

            if (MagicLinkUtils.isNewMagicLink(device)) {
                msg = getResources().getString(R.string.tv_cannot_read_recommendation);
            } else {
                msg = getResources().getString(R.string.tv_cannot_read_magic_link);
            }

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            MagicLinkMainActivity.this.finish();
        }
    }

    /**
     * Linear search of the pager pages for the first one whose category matches. Returns null when
     * none matches or when the adapter does not exist yet, which can happen because the landscape
     * path registers the service listener before the adapter is created.
     */
    private MagicLinkFragment getMagicLinkFragment(int category) {
        if (mPagerAdapter != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                MagicLinkFragment fragment = (MagicLinkFragment) mPagerAdapter.getItem(i);
                if (fragment.getCategory() == category) {
                    return fragment;
                }
            }
        }

        return null;
    }
}
