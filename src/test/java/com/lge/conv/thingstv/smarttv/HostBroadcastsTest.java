/*
 * These Robolectric tests check how the plug-in answers the host's command broadcasts. Each test
 * sends a named command with TestHost's broadcast(...), then checks the replies recorded by
 * sent(...), the state of the simulated Things SDK (registration, nick names, features,
 * notification flag) and the rows of the plug-in's content provider. setUp only starts the app, so
 * each test connects the TVs it needs. Some replies are read straight after broadcast(...) with no
 * await; those tests rely on the handler having run by the time broadcast returns. Asynchronous
 * effects, such as provider rows or TV features, are polled with await.
 */
package com.lge.conv.thingstv.smarttv;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostBroadcastsTest {

    @Before
    public void setUp() {
        start();
    }

    private static ThingsDevice device(String id) {
        // Reads the device from the SDK directly, not through the plug-in, so assertions see the
        // SDK's own registration and nick name.
        return Things.ThingsApi.getDevice(null, id);
    }

    @Test
    public void initializeConnectsAndTellsTheHost() throws Exception {
        broadcast("INITIALIZE_PLUGIN_DEVICE", "language", "en", "country", "US");
        await(() -> !sent("com.misalor.nuts.action.INITIALIZATION_COMPLETED").isEmpty());
        assertEquals(3, SmartTvServiceDelegate.getInstance(RuntimeEnvironment.getApplication()).getClientStatus());
    }

    @Test
    public void registerProductRegistersTheTvAndWritesItsRows() throws Exception {
        connect("tv-living");
        assertTrue(device("tv-living").isRegistered());
        // The product row is checked at once after connect, while the nativeCommon row below has
        // to be awaited.
        assertEquals("10000", rows("product", "tv-living").get(0).getAsString("product_type"));
        await(() -> rows("nativeCommon", "tv-living").size() == 1);
        String json = rows("nativeCommon", "tv-living").get(0).getAsString("json_data");
        // Passing json as the message shows the stored settings when the check fails.
        assertTrue(json, json.contains("\"reminder_noti\":true") && json.contains("\"controller_enable\":true"));
    }

    @Test
    public void unregisterProductRemovesTheTvAndRepliesOnce() throws Exception {
        connect("tv-living");
        await(() -> rows("nativeCommon", "tv-living").size() == 1);
        com.lge.conv.thingstv.database.dao.ReminderDao dao = com.lge.conv.thingstv.database.TVDatabase
                .getInstance(RuntimeEnvironment.getApplication()).reminderDao();
        // The DAO call runs on a separate executor thread, and get() blocks until it finishes. The
        // reminder row therefore exists before the unregister, and any insert exception surfaces
        // here.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> dao.insert(
                new com.lge.conv.thingstv.database.entities.TVReminder("tv-living", "p-7-2", "Cooking Today",
                        "0", "", 1L, 2L, "ch-7", "7-1", "KABC", "DTV", 1, 0, 0))).get();

        broadcast("UNREGISTER_PRODUCT", "productId", "tv-living");
        await(() -> !sent("com.misalor.nuts.action.RESPONSE_UNREGISTER_PRODUCT").isEmpty());
        await(() -> rows("nativeCommon", "tv-living").isEmpty());
        // Idling after both awaits lets any late extra reply arrive before the test checks there
        // is exactly one.
        idle();

        List<Intent> replies = sent("com.misalor.nuts.action.RESPONSE_UNREGISTER_PRODUCT");
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).getBooleanExtra("callbackResult", false));
        assertEquals(1, sent("com.misalor.nuts.action.UNREGISTER_PRODUCT").size());
        assertFalse(device("tv-living").isRegistered());
        assertTrue(rows("product", "tv-living").isEmpty());
        // The reminder read back through the DAO is gone too, so unregistering removes the TV's
        // stored reminders as well as its provider rows.
        assertTrue(java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> dao.getReminderListByDeviceId("tv-living")).get().isEmpty());
    }

    @Test
    public void nickNameIsChangedUnlessAnotherTvHasIt() throws Exception {
        connect("tv-living", "tv-bedroom");
        // The leading space is trimmed, so the stored nick name is "Living room".
        broadcast("UPDATE_PRODUCT_NICK_NAME", "productId", "tv-living", "nickName", " Living room");
        await(() -> sent("com.misalor.nuts.action.RESPONSE_UPDATE_PRODUCT_NICK_NAME").size() == 1);
        Intent reply = sent("com.misalor.nuts.action.RESPONSE_UPDATE_PRODUCT_NICK_NAME").get(0);
        assertTrue(reply.getBooleanExtra("callbackResult", false));
        assertEquals("Living room", device("tv-living").getNickName());

        // The name is taken from tv-bedroom's provider row, so it matches whatever alias that TV
        // was given when connected.
        String taken = rows("product", "tv-bedroom").get(0).getAsString("product_alias");
        broadcast("UPDATE_PRODUCT_NICK_NAME", "productId", "tv-living", "nickName", taken);
        await(() -> sent("com.misalor.nuts.action.RESPONSE_UPDATE_PRODUCT_NICK_NAME").size() == 2);
        reply = sent("com.misalor.nuts.action.RESPONSE_UPDATE_PRODUCT_NICK_NAME").get(1);
        assertFalse(reply.getBooleanExtra("callbackResult", true));
        assertEquals(7, reply.getIntExtra("callbackReason", 0));
        // The rejected rename leaves the earlier nick name in place.
        assertEquals("Living room", device("tv-living").getNickName());
    }

    @Test
    public void autoDiscoverySettingIsReadAndSet() throws Exception {
        connect();
        // the first connection turns it on
        await(() -> Things.ThingsApi.getStatus(null).getNotificationFlag() == 2);
        broadcast("SET_AUTO_DISCOVERY_SETTING", "autoDiscoveryValue", false);
        // msgWhat is echoed back in the reply so the host can pair it with its request.
        broadcast("GET_AUTO_DISCOVERY_SETTING", "msgWhat", 5);
        Intent off = sent("com.misalor.nuts.action.RESPONSE_GET_AUTO_DISCOVERY_SETTING").get(0);
        assertFalse(off.getBooleanExtra("autoDiscoveryValue", true));
        assertEquals(5, off.getIntExtra("msgWhat", 0));

        broadcast("SET_AUTO_DISCOVERY_SETTING", "autoDiscoveryValue", true);
        broadcast("GET_AUTO_DISCOVERY_SETTING", "msgWhat", 5);
        // Index 1 is the reply to the second GET, sent after the setting was turned back on.
        assertTrue(sent("com.misalor.nuts.action.RESPONSE_GET_AUTO_DISCOVERY_SETTING").get(1)
                .getBooleanExtra("autoDiscoveryValue", false));
    }

    @Test
    public void autoConnectSettingGoesToEveryRegisteredTv() throws Exception {
        connect("tv-living");
        // The setting goes to every registered TV. With only tv-living connected, its AutoConnect
        // feature shows the result.
        broadcast("UPDATE_TV_AUTO_CONNECT_SETTING", "tvAutoConnect", false);
        await(() -> feature("tv-living", ThingsFeature.AutoConnect.class).getValue() == ThingsFeature.PowerValue.OFF);
        broadcast("UPDATE_TV_AUTO_CONNECT_SETTING", "tvAutoConnect", true);
        await(() -> feature("tv-living", ThingsFeature.AutoConnect.class).getValue() == ThingsFeature.PowerValue.ON);
    }

    @Test
    public void registeredProductsAreSyncedToTheProvider() throws Exception {
        connect("tv-living");
        // The provider now disagrees with the SDK in both directions: it has an extra tv-gone row
        // the SDK never registered, and tv-living's row is removed below by passing its id as a
        // selection argument.
        insert("product", "device_id", "tv-gone", "device_type", "10000", "device_alias", "Old TV");
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                android.net.Uri.parse("content://" + PLUGIN + ".provider.thinq/product"), null, new String[] {"tv-living"});

        broadcast("UPDATE_REGISTERED_PRODUCTS");
        // The sync must add tv-living back and delete tv-gone.
        await(() -> rows("product", "tv-living").size() == 1 && rows("product", "tv-gone").isEmpty());
    }

    @Test
    public void stopForegroundTellsTheHostToStop() throws Exception {
        connect("tv-living");
        broadcast("STOP_FOREGROUND");
        List<Intent> sent = sent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
        // The newest ongoing-notification broadcast must carry "stop". It is read without waiting.
        assertEquals("stop", sent.get(sent.size() - 1).getStringExtra("notification_action"));
    }

    @Test
    public void controllerSettingChangeStartsTheControllerCheck() throws Exception {
        connect("tv-living");
        broadcast("NOTIFY_CONTROLLER_SETTING_CHANGED");
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips starts caused by the connection until the CHECK_FOREGROUND one. If none was
        // recorded, started ends null and the assertion below cannot pass.
        while (started != null && !"com.lge.conv.thingstv.action.CHECK_FOREGROUND".equals(started.getStringExtra("action"))) {
            started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(OnGoingTVControllerService.class.getName(), started.getComponent().getClassName());
    }
}
