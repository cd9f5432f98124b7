/*
 * Lists devices from the service delegate's getNotRegisteredDevices result and starts registration
 * when the user picks one. onCreate builds the shared list adapter and subscribes to the
 * delegate's callbacks. refresh reloads the adapter and restarts local discovery, and the
 * callbacks then add, change, update or remove rows on the UI thread while discovery is running.
 * switchFragment shows the search fragment when the list is empty and the device list fragment
 * otherwise. Discovery is stopped on pause, on destroy and before registration.
 */
package com.lge.conv.thingstv.addDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;

public class AddDeviceMainActivity extends BaseActivity implements AddDeviceInteractionListener {

    public static final String TAG = AddDeviceMainActivity.class.getSimpleName();

    public static final int REQ_CODE_TV_ADD_DEVICE = 200;

    Context mContext;
    /**
     * The adapter is owned here and borrowed by DeviceListFragment through getDeviceListAdapter,
     * so its rows outlive fragment swaps.
     */
    DeviceListViewAdapter mAdapter;
    SmartTvServiceDelegate mSmartTvService;
    FragmentManager mFragmentManager;
    DeviceListFragment mDeviceListFragment;
    /**
     * Both fragments are created once in onCreate and reused by every switchFragment call.
     */
    SearchFragment mSearchFragment;
    Fragment mMainFragment;
    LinearLayout mSubtitleLayout;

    /**
     * Stays null until the options menu is created, which is why setRefreshEnable checks it.
     */
    MenuItem mRefresh;
    LinearLayout mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_add_device_main);
        setTitle(R.string.tv_add_device_title);

        mProgressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
        mSubtitleLayout = (LinearLayout) findViewById(R.id.device_search_subtitle);

        TextView searchDescription = (TextView) findViewById(R.id.tv_device_search_available);
        searchDescription.setTextDirection(Utility.isRTLLanguage(this)
            ? View.TEXT_DIRECTION_RTL
            : View.TEXT_DIRECTION_LTR);

        ThinQThemeToolbar toolbar = (ThinQThemeToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        mContext = getApplicationContext();
        mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);
        mFragmentManager = getSupportFragmentManager();
        mMainFragment = mFragmentManager.findFragmentById(R.id.main_fragment);
        mSearchFragment = new SearchFragment();
        mDeviceListFragment = new DeviceListFragment();
        // The listener is removed again in onDestroy. Every callback that touches views posts its
        // work to the UI thread.
        mSmartTvService.registerServiceListenerCallback(mServiceListener);

        // This first list is unsorted. The refresh run from onResume clears it and adds the sorted
        // list.
        mAdapter = new DeviceListViewAdapter(this, mSmartTvService.getNotRegisteredDevices());
    }

    public DeviceListViewAdapter getDeviceListAdapter() {
        return mAdapter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen reloads the list and restarts
        // discovery, unless a discovery is already running.
        refresh();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the search while the screen is not in the foreground; onResume starts it again
        // through refresh.
        mSmartTvService.stopLocalDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSmartTvService.stopLocalDiscovery();
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tv_action_bar_add_device_main, menu);
        mRefresh = menu.findItem(R.id.refresh_button);
        // Forces the refresh button into the action bar rather than the overflow menu.
        mRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.refresh_button:
                refresh();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }

    private void setRefreshEnable(boolean isEnable) {
        if (mRefresh != null) {
            mRefresh.setEnabled(isEnable);
        }
    }

    public void switchFragment(boolean isEmptyList) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Looks the current fragment up again on each call because an earlier transaction may have
        // changed the container.
        mMainFragment = mFragmentManager.findFragmentById(R.id.main_fragment);
        if (isEmptyList) {
            Log.i(TAG, "trans Search");
            if (mMainFragment == null) {
                fragmentTransaction.add(R.id.main_fragment, mSearchFragment);
            } else {
                fragmentTransaction.replace(mMainFragment.getId(), mSearchFragment);
            }
        } else {
            Log.i(TAG, "trans DeviceList");
            if (mMainFragment == null) {
                fragmentTransaction.add(R.id.main_fragment, mDeviceListFragment);
            } else {
                fragmentTransaction.replace(mMainFragment.getId(), mDeviceListFragment);
            }
        }
        // Callbacks can arrive after the activity state is saved. commitAllowingStateLoss avoids
        // the exception commit would throw then, at the cost of losing the swap if the activity is
        // later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {

        @Override
        public void onConnected(ApiClient apiClient) {
            Log.w(TAG, "onConnected");

            refresh();
        }

        @Override
        public void onDeviceAdded(int serviceType, final Device device) {
            Log.w(TAG, "onDeviceAdded");

            // Device events that arrive while local discovery is not running are ignored.
            if (mSmartTvService.isLocalDiscovery()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switching before adding means the first device found replaces the search
                        // screen with the list.
                        switchFragment(false);
                        mAdapter.addItem(device);
                    }
                });
            }
        }

        @Override
        public void onDeviceChanged(int serviceType, final String beforeDeviceId, final String afterDeviceId) {
            Log.d(TAG, "onDeviceChanged isLocalDiscovery " + mSmartTvService.isLocalDiscovery());

            if (mSmartTvService.isLocalDiscovery()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The changed device is looked up when the runnable runs on the UI thread,
                        // not when the callback fires.
                        Device afterDevice = mSmartTvService.getDevice(afterDeviceId);
                        mAdapter.changeItem(beforeDeviceId, afterDevice);
                    }
                });
            }
        }

        @Override
        public void onDeviceRemoved(int serviceType, final String deviceId) {
            Log.w(TAG, "onDeviceRemoved");

            if (mSmartTvService.isLocalDiscovery()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.removeItem(deviceId);
                        // Falls back to the search screen once the last row is gone.
                        if (mAdapter.getItemCount() == 0) switchFragment(true);
                    }
                });
            }
        }

        @Override
        public void onDeviceUpdated(final int serviceType, final Device device) {
            Log.d(TAG, "onDeviceUpdated isLocalDiscovery " + mSmartTvService.isLocalDiscovery());

            if (mSmartTvService.isLocalDiscovery()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.updateItem(device);
                    }
                });
            }
        }

        @Override
        public void onLocalDiscoveryStatusChanged(int localDiscoveryCount) {
            Log.w(TAG, "onLocalDiscoveryStatusChanged");

            // Unlike the device callbacks, this one always acts. While searching it shows the
            // progress bar and disables refresh; otherwise it hides the bar and enables refresh.
            // The search description is updated only when the list is empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSmartTvService.isLocalDiscovery()) {
                        Log.d(TAG, "Searching....");
                        mProgressBar.setVisibility(View.VISIBLE);
                        setRefreshEnable(false);
                        if (mAdapter.getItemCount() == 0) {
                            mSearchFragment.setSearchMainDesc(true);
                        }

                    } else {
                        Log.d(TAG, "STOP Searching");
                        mProgressBar.setVisibility(View.INVISIBLE);
                        setRefreshEnable(true);
                        if (mAdapter.getItemCount() == 0) {
                            mSearchFragment.setSearchMainDesc(false);
                        }
                    }
                }
            });
        }


    };

    /**
     * Does nothing while a discovery is running, so a tap or a resume during a search does not
     * restart it. Discovery is started inside the UI runnable, after the list and fragment are
     * rebuilt, so device callbacks only apply to the fresh list.
     */
    private void refresh() {
        if (!mSmartTvService.isLocalDiscovery()) {
            mSmartTvService.stopLocalDiscovery();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.removeItemAll();
                    mAdapter.addSortedConnectableDevicesAll(
                        mAdapter.sortConnectableDeviceList(mSmartTvService.getNotRegisteredDevices()));
                    switchFragment(mAdapter.getItemCount() == 0);
                    mSmartTvService.startLocalDiscovery();
                }
            });
        }
    }

    @Override
    public void onConnectDevice(Device device) {
        // Stopping discovery first keeps device callbacks from editing the list while this screen
        // finishes.
        mSmartTvService.stopLocalDiscovery();

        SmartTvServiceDelegate.getInstance(getApplicationContext()).registerDevice(this,
            device.getDeviceId(), new ThingsResultCallback() {
                @Override
                public void onThingsResult(boolean result, int errorCode) {
                    Log.d(TAG, "registerDevice result : " + result + " / reason : " + errorCode);
                    // A TV stores TV data. A seamless device only logs, and other types do nothing. Any
                    // exception, including one from the device lookup, is logged and ignored.
                    if (result == true) {
                        try {
                            int type = device.getServiceType();
                            if (type == SmartTvServiceDelegate.TV_SERVICE_TYPE) {
                                mSmartTvService.insertTVData(device.getDeviceId(),
                                    mSmartTvService.getDevice(device.getDeviceId()).getNickNameOrName());
                            } else if (type == SmartTvServiceDelegate.SEAMLESS_SERVICE_TYPE) {
                                Log.d(TAG, "Connect a seamless device");
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Exception " + e);
                        }
                    }
                }
            });

        // finish runs as soon as registerDevice returns, without checking the result, so the
        // caller always gets RESULT_OK with an empty intent.
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

}
