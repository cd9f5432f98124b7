/*
 * Runs the reminder feature against a simulated TV under Robolectric. The guide's programme detail
 * screen sets and cancels reminders. Each reminder is kept as a TVReminder row and backed by two
 * alarms: one 300000 ms (five minutes) before the start and one at the start. Tests fire those
 * alarms by replaying their saved intents as forwarded broadcasts, then run ReminderService by
 * hand to read the notification it posts. Every helper searches the living-room TV's guide, which
 * setUp loads first. The tests also cover list deletion, re-arming on boot, notifications turned
 * off, and unregistering the TV.
 */
package com.lge.conv.thingstv.epg;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.smarttv.ReminderService;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Passed to control calls whose result is ignored; the outcome is checked through the TV's
     * features instead.
     */
    private static final com.lge.conv.thingstv.smarttv.ThingsResultCallback NO_ANSWER =
            new com.lge.conv.thingstv.smarttv.ThingsResultCallback() {
                @Override
                public void onThingsResult(boolean success, int error) {
                }
            };

    /**
     * The application started for each test.
     */
    private Application app;
    /**
     * Read through db(), never directly on the test thread.
     */
    private ReminderDao dao;
    /**
     * Shadow of the application's AlarmManager; alarmsFor filters its scheduled list, and the
     * totals asserted later assume that only reminder alarms are in it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = start();
        ShadowBuild.setManufacturer("LGE");
        connect("tv-living");
        dao = TVDatabase.getInstance(app).reminderDao();
        alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        // the guide of the TV is loaded, as when it is opened from the remote
        SmartTvServiceDelegate.getInstance(app).refreshChannelData("tv-living", false);
        // setUp blocks until the channel list is non-empty. program() and detail() search that
        // list, and would return null or throw if it were still empty.
        await(() -> !SmartTvServiceDelegate.getInstance(app).getChannelValueList("tv-living").isEmpty());
    }

    /**
     * Submits the query to a fresh single-thread executor and blocks on Future.get, so the DAO is
     * never called on the test thread; a failing query surfaces as ExecutionException.
     */
    private <T> T db(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /**
     * Searches every channel's programmes in turn and returns the first with the id, or null if
     * none has it; callers dereference the result, so the id must exist in the loaded guide.
     */
    private static ThingsFeature.ProgramValue program(String id) {
        // Static, so it reaches the application through RuntimeEnvironment rather than the app
        // field.
        for (ThingsFeature.ChannelValue channel : SmartTvServiceDelegate.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getChannelValueList("tv-living")) {
            for (ThingsFeature.ProgramValue program : channel.getPrograms(null)) {
                if (program.getId().equals(id)) {
                    return program;
                }
            }
        }
        return null;
    }

    /** The detail as the guide opens it for a programme. */
    private EPGProgramDetailActivity detail(String programId) throws Exception {
        // Builds the same extras that the guide passes for the programme and its channel.
        ThingsFeature.ProgramValue program = program(programId);
        ThingsFeature.ChannelValue channel = null;
        // The last channel with a matching id wins; if none matches, channel stays null and the
        // putExtra chain below throws.
        for (ThingsFeature.ChannelValue value : SmartTvServiceDelegate.getInstance(app).getChannelValueList("tv-living")) {
            if (value.getId().equals(program.getChannelId())) {
                channel = value;
            }
        }
        Intent intent = new Intent(app, EPGProgramDetailActivity.class)
                .putExtra("detail_title", program.getTitle()).putExtra("detail_episode", program.getEpisode())
                .putExtra("detail_subtitle", program.getSubTitle())
                .putExtra("detail_start_time", program.getStartTime()).putExtra("detail_end_time", program.getEndTime())
                .putExtra("detail_channel_id", channel.getId()).putExtra("detail_channel_no", channel.getDisplayNumber())
                .putExtra("detail_channel_name", channel.getName()).putExtra("detail_channel_type", channel.getChannelType())
                .putExtra("detail_casting", program.getCasting()).putExtra("detail_description", program.getDescription())
                .putExtra("device_id", "tv-living").putExtra("program_id", program.getId())
                .putExtra("detail_thumb", program.getThumbnail()).putExtra("age_grade", program.getAgeGrade());
        // setup() takes the activity through create, start and resume; the sleep and idle then let
        // work posted during creation finish, so button visibility is settled before the caller
        // checks it.
        EPGProgramDetailActivity detail = Robolectric.buildActivity(EPGProgramDetailActivity.class, intent).setup().get();
        Thread.sleep(100);
        idle();
        return detail;
    }

    private EPGProgramDetailActivity setReminder(String programId) throws Exception {
        EPGProgramDetailActivity detail = detail(programId);
        // Clicking the reminder button stores the row and schedules the alarms asynchronously.
        detail.findViewById(R.id.reminder).performClick();
        // Waits for both the row and exactly two alarms for this programme, so callers can index
        // set.get(0) and set.get(1).
        await(() -> db(() -> dao.getTVReminderByDeviceId("tv-living", programId)) != null && alarmsFor(programId).size() == 2);
        return detail;
    }

    /**
     * Matches on the program_id extra of each alarm's saved intent; alarms without that extra are
     * skipped, since equals(null) is false.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(String programId) {
        List<ShadowAlarmManager.ScheduledAlarm> result = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (programId.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("program_id"))) {
                result.add(alarm);
            }
        }
        return result;
    }

    @Test
    public void detailSetsAndCancelsAReminderWithItsTwoAlarms() throws Exception {
        // A programme with no reminder shows only the set button; watching_tv stays hidden, unlike
        // for the airing programme in the next test.
        EPGProgramDetailActivity detail = detail("p-7-2");
        assertEquals("[ Episode 12 ]  Bread", ((TextView) detail.findViewById(R.id.detail_subtitle)).getText().toString());
        assertEquals("KABC", ((TextView) detail.findViewById(R.id.detail_ch_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reminder).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.reminder_cancel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.watching_tv).getVisibility());

        setReminder("p-7-2");
        long start = program("p-7-2").getStartTime();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor("p-7-2");
        // min/max are used because the order of the two alarms is not fixed. For a start time S,
        // the earlier alarm must be S - 300000 (five minutes before) and the later exactly S.
        assertEquals(start - 300000L, Math.min(set.get(0).getTriggerAtMs(), set.get(1).getTriggerAtMs()));
        assertEquals(start, Math.max(set.get(0).getTriggerAtMs(), set.get(1).getTriggerAtMs()));
        assertEquals("com.misalor.nuts.action.REMINDER_START", shadowOf(set.get(0).operation).getSavedIntent().getAction());
        await(() -> app.getString(R.string.tv_reminder_scheduled).equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the detail after the row is stored shows the cancel button instead. Clicking
        // it finishes the activity and must remove both alarms and the row.
        EPGProgramDetailActivity again = detail("p-7-2");
        assertEquals(View.VISIBLE, again.findViewById(R.id.reminder_cancel).getVisibility());
        again.findViewById(R.id.reminder_cancel).performClick();
        await(again::isFinishing);
        assertTrue(alarmsFor("p-7-2").isEmpty());
        assertNull(db(() -> dao.getTVReminderByDeviceId("tv-living", "p-7-2")));
    }

    @Test
    public void airingProgrammeIsWatchedOnTheTv() throws Exception {
        // p-9-1 is airing, so the reminder button is hidden and watching_tv is offered; clicking
        // it finishes the detail and tunes the TV to ch-9.
        EPGProgramDetailActivity detail = detail("p-9-1");
        assertEquals(View.GONE, detail.findViewById(R.id.reminder).getVisibility());
        View watch = detail.findViewById(R.id.watching_tv);
        assertTrue(watch.isEnabled());
        watch.performClick();
        await(detail::isFinishing);
        assertEquals("ch-9", feature("tv-living", ThingsFeature.Channel.class).getValue().getId());
    }

    /** The host receives the alarm's broadcast and forwards it to the plug-in's receiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // A copy, so that removeExtra and setAction leave untouched the intent the shadow
        // PendingIntent still holds, which alarmsFor reads again later.
        Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent());
        // Robolectric keeps the Intent object that the app changes after making the first of the
        // two PendingIntents; a device keeps a copy, without reminder_on_time
        if (alarm.getTriggerAtMs() < program(fired.getStringExtra("program_id")).getStartTime()) {
            fired.removeExtra("reminder_on_time");
        }
        // Sent with the action stored in the forwardAction extra.
        app.sendBroadcast(fired.setAction(fired.getStringExtra("forwardAction")));
        idle();
    }

    /** The reminder service that the receiver started, if it started one. */
    private Intent reminderService() {
        // Each getNextStartedService call consumes one queued intent, so non-matching intents are
        // discarded and a later call cannot see the same reminder start twice.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (ReminderService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the reminder service that the receiver started, and returns the notification it posts. */
    private Notification notified(int id) throws Exception {
        // A one-element array lets the lambda store the found intent, because lambdas can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = reminderService()) != null);
        // Robolectric only records the start request, so the service is created and given the
        // intent here with start id 1.
        Robolectric.buildService(ReminderService.class, started[0]).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The id is the reminder's requestCode.
        await(() -> shadowOf(manager).getNotification(id) != null);
        Notification notification = shadowOf(manager).getNotification(id);
        // Clears every notification, so the next call with the same id waits for a newly posted
        // one rather than returning this one.
        manager.cancelAll();
        return notification;
    }

    @Test
    public void reminderNotifiesBeforeAndAtTheStartAndGoesToTheChannel() throws Exception {
        setReminder("p-9-2");
        // Read before anything fires, because the on-time alarm deletes the row.
        int code = db(() -> dao.getTVReminderByDeviceId("tv-living", "p-9-2")).requestCode;
        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor("p-9-2");
        // The alarm with the smaller trigger time is the five-minute one; the other is the on-time
        // alarm.
        ShadowAlarmManager.ScheduledAlarm before = set.get(0).getTriggerAtMs() < set.get(1).getTriggerAtMs() ? set.get(0) : set.get(1);
        ShadowAlarmManager.ScheduledAlarm onTime = before == set.get(0) ? set.get(1) : set.get(0);

        fire(before);
        Notification notification = notified(code);
        assertEquals("[LG] webOS TV OLED55C9", shadowOf(notification).getContentTitle().toString());
        // a reminder pops up
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()).getImportance());
        assertEquals(app.getString(R.string.tv_reminder_description_five_min, "Late Movie"),
                shadowOf(notification).getContentText().toString());
        // The five-minute alarm leaves the row in place; only the on-time alarm deletes it
        // (awaited below).
        assertNotNull(db(() -> dao.getTVReminderByDeviceId("tv-living", "p-9-2")));

        fire(onTime);
        notification = notified(code);
        assertEquals(app.getString(R.string.tv_reminder_description_on_time, "Late Movie"),
                shadowOf(notification).getContentText().toString());
        await(() -> db(() -> dao.getTVReminderByDeviceId("tv-living", "p-9-2")) == null);

        // the TV is off on another input; "go to channel" turns it on, to live TV, on the channel
        SmartTvServiceDelegate service = SmartTvServiceDelegate.getInstance(app);
        // Features are cloned before changing them, and control sends the change; the TV is moved
        // to HDMI 1 and then powered off.
        ThingsFeature.ExternalInput input = feature("tv-living", ThingsFeature.ExternalInput.class).clone();
        input.getValue().setValue("HDMI 1");
        service.control("tv-living", input, NO_ANSWER);
        ThingsFeature.Power power = feature("tv-living", ThingsFeature.Power.class).clone();
        power.setValue(ThingsFeature.PowerValue.OFF);
        service.control("tv-living", power, NO_ANSWER);
        await(() -> feature("tv-living", ThingsFeature.Power.class).getValue() == ThingsFeature.PowerValue.OFF);

        assertEquals(app.getString(R.string.tv_reminder_go_channel), notification.actions[0].title.toString());
        // Sending the first action's PendingIntent must power the TV on, switch it to Live TV and
        // tune ch-9.
        notification.actions[0].actionIntent.send();
        await(() -> "ch-9".equals(feature("tv-living", ThingsFeature.Channel.class).getValue().getId()));
        assertEquals(ThingsFeature.PowerValue.ON, feature("tv-living", ThingsFeature.Power.class).getValue());
        assertEquals("Live TV", feature("tv-living", ThingsFeature.ExternalInput.class).getValue().getValue());
    }

    @Test
    public void twoRemindersStartedTogetherAreBothPosted() throws Exception {
        // Rows are inserted directly; their last arguments, 300 and 400, are the ids the two
        // notifications are expected under.
        db(() -> dao.insert(new TVReminder("tv-living", "p-7-2", "Cooking Today", "0", "", 1L, 2L,
                "ch-7", "7-1", "KABC", "DTV", 1, 0, 300)));
        db(() -> dao.insert(new TVReminder("tv-living", "p-9-2", "Late Movie", "0", "", 1L, 2L,
                "ch-9", "9-1", "KCAL", "HDTV", 1, 0, 400)));
        // One service instance gets two starts, ids 1 and 2, with no reminder_on_time extra. Each
        // start must post its own five-minute notification, and neither may replace the other.
        Robolectric.buildService(ReminderService.class, new Intent().putExtra("device_id", "tv-living")
                        .putExtra("program_id", "p-7-2").putExtra("program_title", "Cooking Today"))
                .create().startCommand(0, 1)
                .withIntent(new Intent().putExtra("device_id", "tv-living")
                        .putExtra("program_id", "p-9-2").putExtra("program_title", "Late Movie")).startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification(300) != null && shadowOf(manager).getNotification(400) != null);
        assertEquals(app.getString(R.string.tv_reminder_description_five_min, "Cooking Today"),
                shadowOf(shadowOf(manager).getNotification(300)).getContentText().toString());
        assertEquals(app.getString(R.string.tv_reminder_description_five_min, "Late Movie"),
                shadowOf(shadowOf(manager).getNotification(400)).getContentText().toString());
    }

    @Test
    public void reminderWithNotificationsOffIsDroppedAtTheStart() throws Exception {
        setReminder("p-9-2");
        // Turned off after the reminder is set, so the alarms already exist when the setting
        // changes.
        ContentValuesHolder.off(app);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor("p-9-2");
        // Both alarms fire. The row must still be deleted, but no ReminderService may start, so no
        // notification is posted.
        fire(set.get(0));
        fire(set.get(1));
        await(() -> db(() -> dao.getTVReminderByDeviceId("tv-living", "p-9-2")) == null);
        assertNull(reminderService());
    }

    /** The host's row for the TV with reminder notifications off. */
    private static class ContentValuesHolder {
        /**
         * Updates the host's nativeCommon row through the plug-in's provider. Reminder support
         * stays true while reminder_noti is false.
         */
        static void off(Application app) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("device_id", "tv-living");
            values.put("device_type", "10000");
            values.put("json_data", "{\"support_reminder_noti\":true,\"reminder_noti\":false,\"controller_enable\":true}");
            app.getContentResolver().update(android.net.Uri.parse("content://" + PLUGIN + ".provider.thinq/nativeCommon"), values, null, null);
        }
    }

    @Test
    public void remindersAreListedSelectedAndDeletedWithTheirAlarms() throws Exception {
        setReminder("p-7-2");
        // a reminder's alarms take its second and the next as request codes
        Thread.sleep(2000);
        // Two reminders were set, so the list must reach two rows.
        setReminder("p-9-2");
        org.robolectric.android.controller.ActivityController<ManageReminderList> controller = Robolectric.buildActivity(
                ManageReminderList.class, new Intent(app, ManageReminderList.class).putExtra("device_id", "tv-living")).setup();
        ManageReminderList manage = controller.get();
        ListView list = manage.findViewById(R.id.reminder_list);
        await(() -> list.getAdapter().getCount() == 2);

        // The menu item enters selection mode, which shows the footer with the delete button.
        shadowOf(manage).clickMenuItem(R.id.btn_reminder_list);
        TextView count = manage.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_selected_item_count);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.footer).getVisibility());
        // Selecting the first row sets the action-bar count to one.
        shadowOf(list).performItemClick(0);
        await(() -> app.getString(R.string.tv_selected_item_number, 1).equals(count.getText().toString()));
        // The programme id is kept so its alarms can be checked after its row is gone.
        String chosen = ((TVReminder) list.getAdapter().getItem(0)).programId;

        manage.findViewById(R.id.delete_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // turned while deleting: the progress closes when the delete ends
        android.content.res.Configuration turned = new android.content.res.Configuration(manage.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped: the height is read from the unchanged configuration,
        // because turned.screenWidthDp has already been overwritten.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = manage.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        await(() -> list.getAdapter().getCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(alarmsFor(chosen).isEmpty());
        // One of the two reminders was deleted, so only the other one's two alarms remain.
        assertEquals(2, alarms.getScheduledAlarms().size());

        shadowOf(manage).clickMenuItem(R.id.btn_reminder_list);
        // Select-all followed by a confirmed delete removes every reminder. The list then
        // finishes, and no alarm is left.
        manage.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_select_all_checkbox).performClick();
        manage.findViewById(R.id.delete_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(manage::isFinishing);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootRearmsFutureRemindersAndDropsPastOnes() throws Exception {
        // A row for a programme not in the guide; the test expects it to be dropped on boot.
        db(() -> dao.insert(new TVReminder("tv-living", "old", "Old Show", "0", "", 1000L, 2000L,
                "ch-7", "7-1", "KABC", "DTV", 1, 0, 77)));
        setReminder("p-9-2");
        alarms.getScheduledAlarms().clear();
        for (ShadowAlarmManager.ScheduledAlarm alarm : new java.util.ArrayList<>(alarms.getScheduledAlarms())) {
            ((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertTrue(alarmsFor("p-9-2").isEmpty());

        // Limited to the plug-in's package with setPackage.
        app.sendBroadcast(new Intent("com.misalor.nuts.action.BOOT_COMPLETED").setPackage(PLUGIN));
        // Booting must schedule both alarms for the still-stored p-9-2 reminder again.
        await(() -> alarmsFor("p-9-2").size() == 2);
        await(() -> db(() -> dao.getTVReminderByDeviceId("tv-living", "old")) == null);
    }

    @Test
    public void unregisteringTheTvCancelsItsReminderAlarms() throws Exception {
        setReminder("p-9-2");
        // Unregistering the TV must cancel both alarms and delete the row.
        broadcast("UNREGISTER_PRODUCT", "productId", "tv-living");
        await(() -> alarmsFor("p-9-2").isEmpty());
        assertNull(db(() -> dao.getTVReminderByDeviceId("tv-living", "p-9-2")));
    }
}
