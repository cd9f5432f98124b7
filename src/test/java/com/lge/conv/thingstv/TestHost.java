/*
 * Resets the static state earlier tests leave behind, acts for the host app through its content
 * provider and broadcasts, and offers waits that run the main looper until the app's background
 * work shows. start must run first in each test: it pins the time zone, ends the old callback
 * thread of the simulated TVs, and seeds the provider with a signed-in user; connect then
 * initializes the plug-in and registers TVs. Private fields are reached by name, so a renamed
 * field fails with IllegalStateException.
 */
package com.lge.conv.thingstv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.smarttv.OnGoingTVControllerService;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.SmartTvServiceWrapper;
import com.lge.lms.things.SimulatedTvs;
import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsFeature;
import com.misalor.nuts.provider.ThinqProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the host app for the tests: its provider with a signed-in user, and its broadcasts to the
 * plug-in. Clears first what the app and the simulated TVs keep in statics between tests.
 */
public final class TestHost {
    public static final String PLUGIN = "com.lge.conv.thingstv";

    private TestHost() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // local time about ten o'clock, so that today's guide runs long before midnight
        int offset = 10 - (int) (System.currentTimeMillis() / 3600000L % 24);
        // The offset is ten minus the UTC hour, wrapped into -12..+11: at 23 UTC it is -13, so +11
        // is used and local time is 34 mod 24, ten o'clock; at 3 UTC it is GMT+7.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                String.format("GMT%+d", offset < -12 ? offset + 24 : offset)));
        // Singletons are dropped so the next getInstance builds them for this test's application.
        reset(SmartTvServiceDelegate.class, "sInstance", null);
        reset(SmartTvServiceWrapper.class, "sInstance", null);
        reset(TVDatabase.class, "sInstance", null);
        reset(OnGoingTVControllerService.class, "isServiceRunning", false);
        SimulatedTvs tvs = SimulatedTvs.get();
        // The old thread is ended before its field is cleared below; clearing first would leave it
        // running with nothing left to quit it by.
        endCallbacks(tvs);
        clear(tvs, "tvs");
        clear(tvs, "listeners");
        reset(tvs, "discovering", false);
        reset(tvs, "notificationFlag", 0);
        // a fresh callback thread
        reset(tvs, "mCallbacks", null);
        // Registered under the same authority that uri builds, so insert and rows reach it.
        Robolectric.setupContentProvider(ThinqProvider.class, PLUGIN + ".provider.thinq");
        insert("user", "user_id", "user@example.com");
        insert("last_user", "last_user", "true");
        insert("locale", "language", "en", "country", "US");
        insert("user_account", "user_id", "user@example.com", "display_name", "User",
                "user_no", "42", "country_code", "US");
        return app;
    }

    /** Sends the host's broadcast to the plug-in, extras given as name, value pairs. */
    public static void broadcast(String action, Object... extras) {
        Intent intent = new Intent("com.misalor.nuts.action." + action).setPackage(PLUGIN)
                .putExtra("pluginPackageName", PLUGIN);
        // Extras come in name, value pairs; an odd count throws on the missing value, and any
        // value not Integer or Boolean is cast to String, so other types throw ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receiver and whatever it posts to the main looper before returning.
        idle();
    }

    /** The host connects the plug-in and registers the TV, as after pairing it. */
    public static void connect(String... tvIds) throws Exception {
        broadcast("INITIALIZE_PLUGIN_DEVICE", "language", "en", "country", "US");
        // With no ids only the connection is awaited; each wait fails the test with AssertionError
        // if its condition never holds.
        await(() -> SmartTvServiceDelegate.getInstance(RuntimeEnvironment.getApplication()).isConnected());
        for (String id : tvIds) {
            broadcast("REGISTER_PRODUCT", "productId", id, "nickName", id, "serviceType", 3);
            // the product row is written first, then the TV's settings row
            await(() -> SimulatedTvs.get().tv(id) != null && rows("product", id).size() == 1
                    && rows("nativeCommon", id).size() == 1);
        }
    }

    public static SimulatedTvs.Tv tv(String id) {
        return SimulatedTvs.get().tv(id);
    }

    /** The TV's feature of this type, as the SDK reports it now. */
    public static <T extends ThingsFeature.Feature> T feature(String tv, Class<T> type) {
        // Returns the first matching feature in the SDK's order, or null if none matches.
        for (ThingsFeature.Feature feature : Things.ThingsApi.getDevice(null, tv).getFeatures()) {
            if (type.isInstance(feature)) {
                return type.cast(feature);
            }
        }
        return null;
    }

    /** Holds the SDK's callback thread, and so what the TVs answer, until the latch is counted down. */
    public static java.util.concurrent.CountDownLatch holdCallbacks() {
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // Callers must count the latch down, or the callback thread stays blocked inside this
        // posted task.
        SimulatedTvs.get().post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return hold;
    }

    /** Waits until what the SDK has queued so far, the TVs' answers among it, has reached the app. */
    public static void awaitCallbacks() throws Exception {
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        // The flag is set only when this marker runs, after the tasks posted before it, so waiting
        // for it waits for them.
        SimulatedTvs.get().post(() -> answered.set(true));
        await(answered::get);
    }

    /** How many listeners the app's screens and services have on the SDK's connection now. */
    public static int listeners() {
        try {
            Field field = SmartTvServiceDelegate.class.getDeclaredField("mApiClientHandler");
            field.setAccessible(true);
            // Reads the delegate's private handler and counts its listener list; a missing field
            // becomes IllegalStateException.
            return ((com.lge.conv.thingstv.smarttv.ApiClientHandler) field.get(
                    SmartTvServiceDelegate.getInstance(RuntimeEnvironment.getApplication()))).mListenerCallbacks.size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, letting background threads finish; its clock
     * goes on as the real one does.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock 10 ms and sleeps 10 ms of real time, about five
        // seconds of each in all; the condition is checked only after idling, so even a true one
        // costs a round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Broadcasts that the plug-in sent with this action. The app sends from other threads too, so
     * Robolectric's synchronized list is read while holding its lock.
     */
    public static List<Intent> sent(String action) {
        // Matches are copied out under the lock, so callers iterate the copy without holding it.
        List<Intent> result = new ArrayList<>();
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        synchronized (all) {
            for (Intent intent : all) {
                if (action.equals(intent.getAction())) {
                    result.add(intent);
                }
            }
        }
        return result;
    }

    public static void insert(String path, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Column, value pairs, all stored as strings.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri(path), values);
    }

    /** Rows of the host's provider: "product" by id, "nativeCommon" by id and TV type. */
    public static List<ContentValues> rows(String path, String id) {
        // Only selection arguments are passed; the provider decides how to match them.
        String[] args = "nativeCommon".equals(path) ? new String[] {id, "10000"} : new String[] {id};
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri(path), null, null, args, null)) {
            // A null cursor gives an empty list; try-with-resources skips closing a null resource.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + PLUGIN + ".provider.thinq/" + path);
    }

    /**
     * Ends the old callback thread, dropping what a test left on it, before its state is reset; a
     * task that is still running gets a few seconds to end.
     */
    private static void endCallbacks(SimulatedTvs tvs) {
        try {
            Field field = SimulatedTvs.class.getDeclaredField("mCallbacks");
            field.setAccessible(true);
            Handler old = (Handler) field.get(tvs);
            // Quitting lets the looper end after the task it is running; join waits up to five
            // seconds for that, then goes on.
            if (old != null) {
                old.getLooper().quit();
                old.getLooper().getThread().join(5000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(owner);
            // Maps and collections are emptied in place, keeping the object other code holds; any
            // other type throws ClassCastException.
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).clear();
            } else {
                ((java.util.Collection<?>) value).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(Object owner, String name, Object value) {
        try {
            // A Class owner means a static field, set with a null instance; otherwise the field of
            // that object is set.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
