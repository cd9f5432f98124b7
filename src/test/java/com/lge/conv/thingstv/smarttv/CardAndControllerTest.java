/*
 * These Robolectric tests act as the host app. They send the plug-in's card and controller
 * broadcasts, inflate the RemoteViews it hands back and click that view's buttons, then wait until
 * the simulated TV's feature values change. setUp leaves tv-living registered and connected, which
 * is the state every test shares. Card tests use the tvcardadded broadcast and read the
 * tvcardupdate answers. Controller tests build OnGoingTVControllerService directly. They must pass
 * the service each start the notification's buttons cause, because Robolectric only records
 * started services and never runs them.
 */
package com.lge.conv.thingstv.smarttv;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardAndControllerTest {

    /**
     * Application returned by start(). It is the context for sending broadcasts and inflating the
     * handed-over views.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = start();
        // Only tv-living is connected here; tests that need a second TV connect it themselves.
        connect("tv-living");
    }

    /** The view that the host shows for the card or notification the plug-in handed on. */
    private View shown(RemoteViews views) {
        // The throwaway FrameLayout gives the inflated view a parent for its layout params. Clicks
        // on the returned view fire whatever click intents the plug-in put on the RemoteViews.
        return views.apply(app, new FrameLayout(app));
    }

    /**
     * count is the total number of card updates expected so far, not the number of new ones. For
     * example, if 2 updates were sent before a card is added, lastCard(3) blocks until a third
     * arrives and returns that newest one.
     */
    private Intent lastCard(int count) throws Exception {
        await(() -> sent("com.misalor.nuts.ui.tv.tvcardupdate").size() >= count);
        List<Intent> cards = sent("com.misalor.nuts.ui.tv.tvcardupdate");
        return cards.get(cards.size() - 1);
    }

    @Test
    public void cardShowsTheTvAndItsButtonsControlIt() throws Exception {
        // Counting before the broadcast makes lastCard wait for a fresh card, not return one sent
        // during connect.
        int before = sent("com.misalor.nuts.ui.tv.tvcardupdate").size();
        app.sendBroadcast(new Intent("com.misalor.nuts.ui.tv.tvcardadded").putExtra("productId", "tv-living"));
        Intent card = lastCard(before + 1);
        assertEquals("tv-living", card.getStringExtra("productId"));
        assertEquals(TVRemoteActivity.class.getName(), card.getStringExtra("com.misalor.nuts.extra.EXTRA_TARGET_ACTIVITY"));
        View shown = shown(card.getParcelableExtra("tvCardView"));
        // The status text must equal the upper-cased power-on string, so the card shows the TV as
        // on.
        assertEquals(app.getString(R.string.tv_power_status_on).toUpperCase(),
                ((TextView) shown.findViewById(R.id.tv_input_status)).getText().toString());

        shown.findViewById(R.id.volume_up_button).performClick();
        // 13 is one step above the volume the simulated TV starts with; each click goes through
        // the card's click intent and then to the TV.
        await(() -> feature("tv-living", ThingsFeature.VolumeUpDown.class).getCurrentValue() == 13);
        shown.findViewById(R.id.channel_up_button).performClick();
        await(() -> "9-1".equals(feature("tv-living", ThingsFeature.ChannelUpDown.class).getCurrentValue()));

        // Mute is confirmed through a new card update, so the count is taken just before the
        // click.
        int cards = sent("com.misalor.nuts.ui.tv.tvcardupdate").size();
        shown.findViewById(R.id.tv_sound).performClick();
        // Each poll waits for at least cards + 1 updates and then checks muteStatus on the newest
        // one. The poll repeats until a card reports mute on.
        await(() -> lastCard(cards + 1).getBooleanExtra("muteStatus", false));
        assertEquals(ThingsFeature.PowerValue.ON, feature("tv-living", ThingsFeature.Mute.class).getValue());

        shown.findViewById(R.id.power_button).performClick();
        await(() -> feature("tv-living", ThingsFeature.Power.class).getValue() == ThingsFeature.PowerValue.OFF);
    }

    /**
     * create() followed by startCommand(0, 1) runs onCreate and one onStartCommand with start id 1
     * for the CHECK_FOREGROUND action. That makes the service post the controller notification.
     */
    private ServiceController<OnGoingTVControllerService> controller() {
        return Robolectric.buildService(OnGoingTVControllerService.class,
                new Intent(app, OnGoingTVControllerService.class)
                        .putExtra("action", "com.lge.conv.thingstv.action.CHECK_FOREGROUND")).create().startCommand(0, 1);
    }

    /**
     * Only the newest ongoing-notification broadcast is checked. So after a "notify", calling this
     * with "cancel" keeps waiting until a later cancel broadcast arrives.
     */
    private Intent lastOngoing(String action) throws Exception {
        await(() -> {
            List<Intent> sent = sent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
            return !sent.isEmpty() && action.equals(sent.get(sent.size() - 1).getStringExtra("notification_action"));
        });
        List<Intent> sent = sent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void controllerNotificationIsHandedToTheHostAndItsButtonsControlTheTv() throws Exception {
        ServiceController<OnGoingTVControllerService> service = controller();
        Intent notify = lastOngoing("notify");
        assertNotNull(notify.getParcelableExtra("foreground_notification"));
        // The count is 1 because only tv-living is connected.
        assertEquals(1, notify.getIntExtra("notification_count", 0));
        Notification notification = notify.getParcelableExtra("controller_notification");
        // The buttons are in the expanded layout, bigContentView, not the collapsed one.
        View shown = shown(notification.bigContentView);
        assertEquals("[LG] webOS TV OLED55C9", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("[LG] webOS TV OLED55C9", ((TextView) shown.findViewById(R.id.name_text)).getText().toString());
        shown.findViewById(R.id.volume_down_button).performClick();
        shown.findViewById(R.id.channel_up_button).performClick();
        // the receiver hands each button on to the service, which the system starts
        await(() -> {
            // Drains every service start recorded since the last poll and gives each to the
            // already created service. Without this the button intents never reach onStartCommand.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                service.withIntent(started).startCommand(0, 2);
            }
            // 11 is one step below the starting volume of 12, and 9-1 is one channel up from the
            // starting channel.
            return feature("tv-living", ThingsFeature.VolumeUpDown.class).getCurrentValue() == 11
                    && "9-1".equals(feature("tv-living", ThingsFeature.ChannelUpDown.class).getCurrentValue());
        });

        turnControllerOff();
        // The defaults -1 and 0 differ, so a missing notification_id on either broadcast fails the
        // comparison.
        assertEquals(notify.getIntExtra("notification_id", -1), lastOngoing("cancel").getIntExtra("notification_id", 0));
    }

    /** The host turns the controller off for tv-living, once the TV's answers have reached the app. */
    private void turnControllerOff() throws Exception {
        awaitCallbacks();
        android.content.ContentValues off = new android.content.ContentValues();
        off.put("device_id", "tv-living");
        off.put("device_type", "10000");
        off.put("json_data", "{\"support_reminder_noti\":false,\"reminder_noti\":true,\"controller_enable\":false}");
        // The row is written through the plug-in's own provider under the PLUGIN authority. The
        // broadcast after it makes the plug-in read the row again. Only controller_enable changes
        // from the values written at registration.
        app.getContentResolver().update(android.net.Uri.parse("content://" + PLUGIN + ".provider.thinq/nativeCommon"), off, null, null);
        broadcast("NOTIFY_CONTROLLER_SETTING_CHANGED");
    }

    @Test
    public void aSettingsRowWithNoDataLeavesTheOtherTvsController() throws Exception {
        // tv-old's row has empty json_data. The test passes only if the plug-in still reaches
        // tv-living's row and cancels its controller.
        insert("nativeCommon", "device_id", "tv-old", "device_type", "10000", "json_data", "");
        controller();
        turnControllerOff();
        // lastOngoing is the check here: it returns only once a cancel broadcast has been sent.
        lastOngoing("cancel");
    }

    @Test
    public void cardPowerWakesATvThatListsItsEnableFeatureFirst() throws Exception {
        connect("tv-bedroom");
        // The Power feature is cloned so the value is changed on a copy sent through the delegate,
        // not on the SDK's own object. The ignored callback is fine because the await below checks
        // the outcome.
        ThingsFeature.Power off = feature("tv-bedroom", ThingsFeature.Power.class).clone();
        off.setValue(ThingsFeature.PowerValue.OFF);
        SmartTvServiceDelegate.getInstance(app).control("tv-bedroom", off, new ThingsResultCallback() {
            @Override
            public void onThingsResult(boolean result, int reason) {
            }
        });
        await(() -> feature("tv-bedroom", ThingsFeature.Power.class).getValue() == ThingsFeature.PowerValue.OFF);
        // Turning an off TV on goes over Bluetooth, so the adapter is enabled before the power
        // click.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        int before = sent("com.misalor.nuts.ui.tv.tvcardupdate").size();
        app.sendBroadcast(new Intent("com.misalor.nuts.ui.tv.tvcardadded").putExtra("productId", "tv-bedroom"));
        shown(lastCard(before + 1).getParcelableExtra("tvCardView")).findViewById(R.id.power_button).performClick();
        await(() -> feature("tv-bedroom", ThingsFeature.Power.class).getValue() == ThingsFeature.PowerValue.ON);
    }

    @Test
    public void languageChangeRebuildsTheController() throws Exception {
        controller();
        // The baseline includes the notification controller() already posted, so the await needs a
        // further broadcast caused by the language change.
        int before = sent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION").size();
        broadcast("NOTIFY_LANGUAGE_CHANGED");
        await(() -> sent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION").size() > before);
        assertEquals("notify", lastOngoing("notify").getStringExtra("notification_action"));
    }

    @Test
    public void bootStartsTheControllerCheck() throws Exception {
        // Empties the queue of starts left by setUp's connection, so any start read afterwards
        // comes from the boot broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
            // the starts of the connection
        }
        // setPackage limits delivery to the plug-in's own receivers.
        app.sendBroadcast(new Intent("com.misalor.nuts.action.BOOT_COMPLETED").setPackage(PLUGIN));
        // A one-element array lets the lambda keep the matching intent for the assertion that
        // follows.
        Intent[] started = new Intent[1];
        // Each poll takes one recorded start off the queue, so starts for other actions are
        // dropped until CHECK_FOREGROUND appears.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && "com.lge.conv.thingstv.action.CHECK_FOREGROUND".equals(started[0].getStringExtra("action")));
        assertEquals(OnGoingTVControllerService.class.getName(), started[0].getComponent().getClassName());
    }
}
