/*
 * Drives the add-device screen against the simulated TVs: found TVs are listed once and a tapped
 * one is registered, a TV found over two links takes one row, and an empty scan shows the guide
 * and a way to the Wi-Fi settings. Each test starts from TestHost.start, so registrations never
 * carry over.
 */
package com.lge.conv.thingstv.addDevice;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.lms.things.Things;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    private Application app;

    @Before
    public void setUp() {
        app = start();
    }

    private AddDeviceMainActivity open() {
        // visible() attaches the window, so the list is laid out and has children to read.
        return Robolectric.buildActivity(AddDeviceMainActivity.class).setup().visible().get();
    }

    @Test
    public void foundTvsAreListedOnceAndTheTappedOneIsRegistered() throws Exception {
        connect("tv-frame");
        AddDeviceMainActivity add = open();
        // The frame TV, already registered, is expected not to be listed, leaving two rows.
        await(() -> add.findViewById(R.id.list) != null && ((RecyclerView) add.findViewById(R.id.list)).getChildCount() == 2);
        RecyclerView list = add.findViewById(R.id.list);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_title)).getText().toString());
        }
        // the living-room TV is found over Wi-Fi and over Bluetooth, and listed once
        assertEquals(new HashSet<>(java.util.Arrays.asList("[LG] webOS TV OLED55C9", "[LG] webOS TV 43UN")), names);
        // The scan is expected to keep showing progress after rows appear.
        assertEquals(View.VISIBLE, add.findViewById(R.id.progressBarLayout).getVisibility());

        // Falls back to the first row; the loop picks the row titled as the bedroom TV.
        View bedroom = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("[LG] webOS TV 43UN".equals(((TextView) list.getChildAt(i).findViewById(R.id.device_title)).getText().toString())) {
                bedroom = list.getChildAt(i);
            }
        }
        bedroom.performClick();
        // The tap finishes the screen with RESULT_OK before registration completes, so the SDK and
        // the provider are polled afterwards.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        await(() -> Things.ThingsApi.getDevice(null, "tv-bedroom").isRegistered() && rows("product", "tv-bedroom").size() == 1);
        await(() -> rows("nativeCommon", "tv-bedroom").size() == 1);
    }

    @Test
    public void aHiddenTwinThatWentAwayIsNotListedAgain() throws Exception {
        connect();
        com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate service =
                com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate.getInstance(app);
        DeviceListViewAdapter adapter = new DeviceListViewAdapter(open(), new java.util.ArrayList<>());
        // found over Bluetooth first, then over Wi-Fi, which takes the row
        adapter.addItem(service.getDevice("tv-living-ble"));
        adapter.addItem(service.getDevice("tv-living"));
        assertEquals(1, adapter.getItemCount());
        // Removing both ids must leave no row, whichever of the two the row was built from.
        adapter.removeItem("tv-living-ble");
        adapter.removeItem("tv-living");
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void noTvFoundShowsTheGuideAndTheWifiSettings() throws Exception {
        // Every simulated TV is registered first, so the scan has nothing new to find.
        connect("tv-living", "tv-living-ble", "tv-bedroom", "tv-frame");
        AddDeviceMainActivity add = open();
        await(() -> add.findViewById(R.id.search_main_desc) != null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_main_desc).getVisibility());
        // the scan ends with nothing found
        await(() -> add.findViewById(R.id.search_guide_desc).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.findViewById(R.id.search_main_desc).getVisibility());
        add.findViewById(R.id.network_setting).performClick();
        // The settings button starts the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(add).getNextStartedActivity().getAction());

        // Refresh starts a new scan, which shows the searching text again.
        shadowOf(add).clickMenuItem(R.id.refresh_button);
        await(() -> add.findViewById(R.id.search_main_desc).getVisibility() == View.VISIBLE);
    }
}
