/*
 * These Robolectric tests open TVRemoteActivity for a connected simulated TV and tap its views.
 * They check the TV's feature values, the exact command log the simulated TV keeps in
 * tv(...).received, or the activities and dialogs the remote starts. open() waits until the
 * volume-up key is enabled, which marks the remote as linked to the TV; tap() then fails on any
 * key that is still disabled. tv-living gets the global key layout and tv-bedroom the Japanese
 * one. Voice search goes through the host's permission activity and then a terms dialog, and the
 * tests answer both as the host would.
 */
package com.lge.conv.thingstv.ui.tv;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.epg.EPGTimeTableActivity;
import com.lge.conv.thingstv.magiclink.MagicLinkMainActivity;
import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    private Application app;
    private TVRemoteActivity remote;

    @Before
    public void setUp() {
        app = start();
        // Set before any activity is built, so every remote in these tests sees the same
        // manufacturer value.
        ShadowBuild.setManufacturer("LGE");
    }

    private void open(String tv) throws Exception {
        connect(tv);
        remote = Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(app, TVRemoteActivity.class).putExtra("productId", tv)).setup().visible().get();
        // The volume-up key becomes enabled only once the remote has a connected TV, so tests
        // start tapping only after that.
        await(() -> remote.findViewById(R.id.tv_remote_volume_up).isEnabled());
    }

    private void tap(int id) throws Exception {
        View view = remote.findViewById(id);
        // Checking isEnabled first makes a tap on a disabled key fail the test instead of being
        // silently ignored.
        assertTrue(view.isEnabled());
        view.performClick();
        // Runs the main-looper tasks the click posted before the caller checks anything.
        idle();
    }

    /**
     * Builds "key <code>" entries and waits until the TV's log equals that list exactly, order
     * included. For example, awaitKeys("tv-living", "186") passes only when the log is ["key
     * 186"], so any extra or reordered command keeps it waiting.
     */
    private void awaitKeys(String tv, String... keys) throws Exception {
        java.util.List<String> expected = new ArrayList<>();
        for (String key : keys) {
            expected.add("key " + key);
        }
        await(() -> tv(tv).received.equals(expected));
    }

    @Test
    public void volumeChannelAndMuteChangeTheTv() throws Exception {
        open("tv-living");
        tap(R.id.tv_remote_volume_up);
        // Starting from volume 12, one up gives 13 and two downs give 11. Channel up then down
        // moves 7-1 to 9-1 and back.
        await(() -> feature("tv-living", ThingsFeature.VolumeUpDown.class).getCurrentValue() == 13);
        tap(R.id.tv_remote_volume_down);
        tap(R.id.tv_remote_volume_down);
        await(() -> feature("tv-living", ThingsFeature.VolumeUpDown.class).getCurrentValue() == 11);
        tap(R.id.tv_remote_ch_up);
        await(() -> "9-1".equals(feature("tv-living", ThingsFeature.ChannelUpDown.class).getCurrentValue()));
        tap(R.id.tv_remote_ch_down);
        await(() -> "7-1".equals(feature("tv-living", ThingsFeature.ChannelUpDown.class).getCurrentValue()));

        tap(R.id.tv_remote_mute);
        await(() -> feature("tv-living", ThingsFeature.Mute.class).getValue() == ThingsFeature.PowerValue.ON);
        // The mute key's background is compared by the resource it was created from. It changes to
        // the mute-on drawable only after the TV reports mute on.
        await(() -> shadowOf(remote.findViewById(R.id.tv_remote_mute).getBackground()).getCreatedFromResId()
                == R.drawable.tv_circle_ripple_mute_on);
    }

    @Test
    public void powerTurnsTheTvOffAndOnAndTheKeysFollow() throws Exception {
        open("tv-living");
        tap(R.id.tv_remote_power);
        await(() -> feature("tv-living", ThingsFeature.Power.class).getValue() == ThingsFeature.PowerValue.OFF);
        // With the TV off, the volume and colour keys are disabled and the disconnected panel
        // replaces the connected layout.
        await(() -> !remote.findViewById(R.id.tv_remote_volume_up).isEnabled());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.tv_remote_disconnected).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.tv_remote_connected_layout).getVisibility());
        assertFalse(remote.findViewById(R.id.tv_remote_button_red_layout).isEnabled());

        // turning a TV on goes over Bluetooth
        remote.findViewById(R.id.tv_remote_power).performClick();
        idle();
        assertEquals(ThingsFeature.PowerValue.OFF, feature("tv-living", ThingsFeature.Power.class).getValue());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once the adapter is enabled, the same power key wakes the TV and the keys are enabled
        // again.
        tap(R.id.tv_remote_power);
        await(() -> remote.findViewById(R.id.tv_remote_volume_up).isEnabled());
        assertEquals(ThingsFeature.PowerValue.ON, feature("tv-living", ThingsFeature.Power.class).getValue());
    }

    @Test
    public void inputListShowsTheInputsAndSwitches() throws Exception {
        open("tv-living");
        tap(R.id.tv_remote_input);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The dialog lists the TV's three inputs with the current one, at position 0, checked.
        // Choosing position 1 switches the TV to HDMI 1.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(1);
        await(() -> "HDMI 1".equals(feature("tv-living", ThingsFeature.ExternalInput.class).getValue().getValue()));
    }

    @Test
    public void keysGoToTheTv() throws Exception {
        open("tv-living");
        tap(R.id.tv_remote_home);
        tap(R.id.tv_remote_setting);
        tap(R.id.number7);
        tap(R.id.number0);
        tap(R.id.number_list);
        tap(R.id.number_remote);
        tap(R.id.tv_remote_button_red_layout);
        tap(R.id.tv_remote_info);
        tap(R.id.tv_remote_play_pause);
        tap(R.id.tv_remote_back);
        // The codes are listed in tap order, and awaitKeys compares the whole sequence.
        awaitKeys("tv-living", "3", "176", "151", "144", "1100007", "1100008", "183", "165", "85", "4");
        assertEquals(View.VISIBLE, remote.findViewById(R.id.global_key).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.jp_key).getVisibility());
    }

    @Test
    public void japaneseTvGetsTheJapaneseKeys() throws Exception {
        open("tv-bedroom");
        assertEquals(View.GONE, remote.findViewById(R.id.global_key).getVisibility());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.chBtnLayoutJP).getVisibility());
        tap(R.id.number10);
        tap(R.id.btBS);
        tap(R.id.btCS);
        tap(R.id.rightArrow);
        tap(R.id.bt4KBS);
        // Five taps give four codes, so one of these taps sends no key to the TV.
        awaitKeys("tv-bedroom", "2100154", "2100003", "2100005", "2100006");
    }

    @Test
    public void padSwitchesBetweenTouchpadAndArrowsAndIsRemembered() throws Exception {
        open("tv-living");
        assertEquals(View.VISIBLE, remote.findViewById(R.id.tv_touchpad).getVisibility());
        View pad = remote.findViewById(R.id.tv_touchpad);
        // A down and an up event 50 ms apart at the same point count as a click on the touchpad.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(1000, 1000, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(1000, 1050, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        await(() -> tv("tv-living").received.contains("mouse click 0.0,0.0"));

        tap(R.id.tv_remote_panel_switch);
        assertEquals(View.GONE, remote.findViewById(R.id.tv_touchpad).getVisibility());
        // The choice is stored in the "isTouchpad" preferences, which is what lets a new remote
        // restore it.
        assertFalse(app.getSharedPreferences("isTouchpad", 0).getBoolean("isTouchpad", true));
        tap(R.id.navi_up);
        tap(R.id.navi_ok);
        await(() -> tv("tv-living").received.contains("key 160"));
        // contains is used because the log already holds the touchpad click from before the
        // switch.
        assertTrue(tv("tv-living").received.contains("key 19"));

        // A second remote built from scratch reads the stored preference and opens on the arrow
        // navigator.
        Activity again = Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(app, TVRemoteActivity.class).putExtra("productId", "tv-living")).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_navigator).getVisibility());
    }

    @Test
    public void titleIsTheTvNameAndGuideAndRelatedContentOpen() throws Exception {
        open("tv-living");
        assertEquals("[LG] webOS TV OLED55C9", remote.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, remote.findViewById(R.id.tv_remote_aplus).getVisibility());

        tap(R.id.tv_remote_epg);
        Intent guide = shadowOf(remote).getNextStartedActivity();
        assertEquals(EPGTimeTableActivity.class.getName(), guide.getComponent().getClassName());
        // The two activities take the TV id under different extra names, device_id and deviceId.
        assertEquals("tv-living", guide.getStringExtra("device_id"));
        tap(R.id.tv_remote_magiclink);
        Intent related = shadowOf(remote).getNextStartedActivity();
        assertEquals(MagicLinkMainActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("tv-living", related.getStringExtra("deviceId"));
    }

    @Test
    public void voiceAsksTheHostForTheMicrophoneThenForTheTerms() throws Exception {
        open("tv-living");
        tap(R.id.tv_remote_voicesearch);
        // The microphone permission is requested through the host's permission activity and not
        // from the system directly.
        Intent request = shadowOf(remote).getNextStartedActivityForResult().intent;
        assertEquals("com.misalor.nuts.plugin.permission.PermissionRequestActivity", request.getComponent().getClassName());
        assertTrue(request.getStringArrayListExtra("com.misalor.nuts.EXTRA_PERMISSION_REQUESTS")
                .contains(Manifest.permission.RECORD_AUDIO));

        ArrayList<String> granted = new ArrayList<>();
        granted.add(Manifest.permission.RECORD_AUDIO);
        // Answers as the host would, listing RECORD_AUDIO as granted. That leads to the terms
        // dialog, and accepting it turns VoiceSearch on.
        shadowOf(remote).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.misalor.nuts.EXTRA_GRANTED_PERMISSIONS", granted));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> feature("tv-living", ThingsFeature.VoiceSearch.class).getValue() == ThingsFeature.PowerValue.ON);
    }

    @Test
    public void voiceRefusedByATvThatWentOffCanBeAskedForAgain() throws Exception {
        open("tv-living");
        tap(R.id.tv_remote_voicesearch);
        Intent request = shadowOf(remote).getNextStartedActivityForResult().intent;
        // The TV is switched off while the permission request is still open, so the voice request
        // made after the grant is refused.
        ThingsFeature.Power power = feature("tv-living", ThingsFeature.Power.class).clone();
        power.setValue(ThingsFeature.PowerValue.OFF);
        com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate.getInstance(app).control("tv-living", power,
                new com.lge.conv.thingstv.smarttv.ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                    }
                });
        await(() -> feature("tv-living", ThingsFeature.Power.class).getValue() == ThingsFeature.PowerValue.OFF);
        ArrayList<String> granted = new ArrayList<>();
        granted.add(Manifest.permission.RECORD_AUDIO);
        Intent result = new Intent().putStringArrayListExtra("com.misalor.nuts.EXTRA_GRANTED_PERMISSIONS", granted);
        shadowOf(remote).receiveResult(request, Activity.RESULT_OK, result);
        // the TV refuses, being off
        awaitCallbacks();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on, the power key is enabled even though the TV is off.
        await(() -> remote.findViewById(R.id.tv_remote_power).isEnabled());
        tap(R.id.tv_remote_power);
        await(() -> remote.findViewById(R.id.tv_remote_voicesearch).isEnabled());
        // a second tap within a second is ignored
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(R.id.tv_remote_voicesearch);
        // The second request is answered with the same grant. The dialog showing proves that voice
        // can be asked for again after the refusal.
        shadowOf(remote).receiveResult(shadowOf(remote).getNextStartedActivity(), Activity.RESULT_OK, result);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aClosedRemoteLeavesNoListenerOrSubscriptionBehind() throws Exception {
        connect("tv-living");
        // The listener count before the remote exists is the baseline the closed remote must
        // return to.
        int before = listeners();
        org.robolectric.android.controller.ActivityController<TVRemoteActivity> controller = Robolectric.buildActivity(
                TVRemoteActivity.class, new Intent(app, TVRemoteActivity.class).putExtra("productId", "tv-living")).setup();
        await(() -> controller.get().findViewById(R.id.tv_remote_volume_up).isEnabled());
        // Pausing and resuming several times before destroy checks that repeated resumes leave
        // nothing behind either.
        controller.pause().resume().pause().resume().pause().stop().destroy();
        // Reads the view model's private field prductSubject by reflection. hasObservers false
        // means every subscription to it was disposed.
        java.lang.reflect.Field subject = controller.get().getViewModel().getClass().getDeclaredField("prductSubject");
        subject.setAccessible(true);
        assertFalse(((io.reactivex.subjects.Subject<?>) subject.get(controller.get().getViewModel())).hasObservers());
        assertEquals(before, listeners());
    }

    @Test
    public void searchSendsTheTypedText() throws Exception {
        open("tv-living");
        shadowOf(remote).clickMenuItem(R.id.tv_search);
        Intent intent = shadowOf(remote).getNextStartedActivity();
        // The search screen is built from the intent the menu item started.
        TVRemoteSearchActivity search = Robolectric.buildActivity(TVRemoteSearchActivity.class, intent).setup().get();
        TextView text = search.getSupportActionBar().getCustomView().findViewById(R.id.input_text);
        text.setText("news");
        search.getSupportActionBar().getCustomView().findViewById(R.id.search_program_btn).performClick();
        await(search::isFinishing);
        // The TV must log exactly the search key followed by the typed text, in that order.
        assertEquals(java.util.Arrays.asList("key 84", "text 0 news"), tv("tv-living").received);
    }

    @Test
    public void remoteOpenedBeforeTheConnectionWorksOnceConnected() throws Exception {
        // the TV was registered in an earlier run; the SDK holds its reply until the remote is open
        com.lge.lms.things.SimulatedTvs.get().load();
        // Registers tv-living with the SDK directly, as if from an earlier run. The latch from
        // holdCallbacks keeps the SDK's replies back until countDown, so the remote is built
        // before the connection completes.
        Things.ThingsApi.registerDevice(null, "tv-living", (ok, reason) -> { });
        java.util.concurrent.CountDownLatch hold = holdCallbacks();
        broadcast("INITIALIZE_PLUGIN_DEVICE", "language", "en", "country", "US");
        remote = Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(app, TVRemoteActivity.class).putExtra("productId", "tv-living")).setup().visible().get();
        hold.countDown();
        // Once the held replies are released, the already open remote enables its keys, and the
        // blue key reaches the TV.
        await(() -> remote.findViewById(R.id.tv_remote_volume_up).isEnabled());
        tap(R.id.tv_remote_button_blue_layout);
        awaitKeys("tv-living", "186");
    }
}
