/*
 * Robolectric tests of the TV remote's settings screens. Each test opens TVRemoteSettingActivity
 * for one product id through settings(), clicks a row, and follows the started screen with next()
 * or with the intent that was started for a result. The checks cover views, toasts, dialogs and
 * result codes, plus what the TestHost helpers report: provider rows, feature values and what a TV
 * received. Robolectric never hands results back between activities by itself, so the tests call
 * receiveResult with the original request intent. setUp must run before any activity is built,
 * because the manufacturer and the Application it sets are read when activities are created.
 */
package com.lge.conv.thingstv.ui.tv;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.aplustv.AplusFrameIntroActivity;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Application returned by start(), used as the context of every intent built here and for
     * resource strings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = start();
        // ShadowBuild changes Build.MANUFACTURER only for what runs after this call, so it has to
        // come before any activity is built in a test.
        ShadowBuild.setManufacturer("LGE");
    }

    /**
     * setup() drives the new activity through create, start, postCreate, resume and visible. The
     * controller is returned rather than the activity, so a test can later run pause().resume() on
     * the same instance.
     */
    private ActivityController<TVRemoteSettingActivity> settings(String tv) {
        return Robolectric.buildActivity(TVRemoteSettingActivity.class,
                new Intent(app, TVRemoteSettingActivity.class).putExtra("productId", tv)).setup();
    }

    /** The activity that the given one started last, created and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call gives
        // the next one started. If nothing was started it gives null and the next line fails with
        // a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is checked before the activity is built, so a wrong target fails here and not
        // inside a constructor.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void nickNameIsSavedOnlyWhenNewAndFree() throws Exception {
        connect("tv-living", "tv-bedroom");
        ActivityController<TVRemoteSettingActivity> controller = settings("tv-living");
        TextView shown = controller.get().findViewById(R.id.tv_setting_nickname_subtitle);
        // Before any nickname is set, the subtitle is expected to show this full name.
        assertEquals("[LG] webOS TV OLED55C9", shown.getText().toString());
        controller.get().findViewById(R.id.manage_nickname).performClick();
        TVRemoteSettingAliasActivity alias = next(controller.get(), TVRemoteSettingAliasActivity.class);
        EditText field = alias.findViewById(R.id.tv_alias_editfield);
        View save = alias.findViewById(R.id.tv_alias_edit_btn);
        assertEquals("[LG] webOS TV OLED55C9", field.getText().toString());
        // Save must stay disabled in three cases: the text is unchanged, the text is only spaces,
        // or the text is typed back to the current name.
        assertFalse(save.isEnabled());
        field.setText("   ");
        assertFalse(save.isEnabled());
        field.setText("[LG] webOS TV OLED55C9");
        assertFalse(save.isEnabled());
        // a name at the byte limit is still typed as text
        field.setText(new String(new char[100]).replace('\0', 'a'));
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits, so only the input class
        // is compared.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, field.getInputType() & android.text.InputType.TYPE_MASK_CLASS);

        // This name is expected to be taken already, so saving must raise the duplicated-name
        // toast and leave the alias screen open.
        field.setText("[LG] webOS TV 43UN");
        save.performClick();
        await(() -> getString(R.string.tv_nickname_duplicated).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alias.isFinishing());

        // A free name is saved and the alias screen finishes itself.
        field.setText("Living room");
        save.performClick();
        await(alias::isFinishing);
        // The settings screen goes back through onResume, and the same TextView reference is
        // checked afterwards. The subtitle must therefore be updated in place with the new name,
        // not shown in a new view.
        controller.pause().resume();
        assertEquals("Living room", shown.getText().toString());
    }

    /**
     * Resolves a string through the Application, so the expected text matches the app's resources
     * for the qualifiers in effect.
     */
    private String getString(int id) {
        return app.getString(id);
    }

    @Test
    public void deleteUnregistersTheTvAndClosesSettingsAndRemote() throws Exception {
        connect("tv-living");
        TVRemoteActivity remote = Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(app, TVRemoteActivity.class).putExtra("productId", "tv-living")).setup().get();
        shadowOf(remote).clickMenuItem(R.id.tv_setting);
        Intent request = shadowOf(remote).getNextStartedActivityForResult().intent;
        TVRemoteSettingActivity settings = Robolectric.buildActivity(TVRemoteSettingActivity.class, request).setup().get();

        // getLatestDialog returns an android.app.Dialog. The cast to the support AlertDialog
        // throws ClassCastException if the confirmation was built with another dialog class.
        settings.findViewById(R.id.manage_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // After deletion the device must report itself unregistered, and the rows for it in both
        // provider tables must empty.
        assertFalse(Things.ThingsApi.getDevice(null, "tv-living").isRegistered());
        await(() -> rows("product", "tv-living").isEmpty() && rows("nativeCommon", "tv-living").isEmpty());

        // The settings screen's code and data are handed to the remote's onActivityResult by hand.
        // The remote must then finish.
        shadowOf(remote).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(remote.isFinishing());
    }

    @Test
    public void accountLinkSendsTheHostAccountAndOpensTheSpeakerGuide() throws Exception {
        connect("tv-living");
        TVRemoteSettingActivity settings = settings("tv-living").get();
        View link = settings.findViewById(R.id.manage_link_account);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertTrue(link.isEnabled());
        Thread.sleep(200); // the account row is read in the background
        link.performClick();
        TVRemoteAccountSyncActivity sync = next(settings, TVRemoteAccountSyncActivity.class);
        assertEquals("User", ((TextView) sync.findViewById(R.id.account_id)).getText().toString());

        // The TV is expected to get the user id, after which the sync screen finishes and starts
        // the speaker guide.
        sync.findViewById(R.id.link_btn).performClick();
        await(sync::isFinishing);
        assertTrue(tv("tv-living").received.contains("account user@example.com"));
        assertEquals(TVAiSpeakerGuideActivity.class.getName(),
                shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountLinkScreenClosedWhileSendingTakesItsDialog() throws Exception {
        connect("tv-living");
        TVRemoteSettingActivity settings = settings("tv-living").get();
        Thread.sleep(200); // the account row is read in the background
        settings.findViewById(R.id.manage_link_account).performClick();
        ActivityController<TVRemoteAccountSyncActivity> sync = Robolectric.buildActivity(
                TVRemoteAccountSyncActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // the TV answers only once the screen is closed
        java.util.concurrent.CountDownLatch hold = holdCallbacks();
        // With callbacks held, the click leaves the sending dialog showing, because no answer can
        // arrive to close it.
        sync.get().findViewById(R.id.link_btn).performClick();
        android.app.Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        // The screen is destroyed before the hold is released. So only the activity's own teardown
        // can have dismissed the dialog checked below.
        sync.pause().stop().destroy();
        hold.countDown();
        assertFalse(sending.isShowing());
    }

    @Test
    public void audioGuideStepsCloseTogether() throws Exception {
        connect("tv-bedroom");
        TVRemoteSettingActivity settings = settings("tv-bedroom").get();
        // The audio device row is expected to show for tv-bedroom.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.manage_audio_device).getVisibility());
        settings.findViewById(R.id.manage_audio_device).performClick();
        TVRemoteSettingAudioStep1Activity step1 = next(settings, TVRemoteSettingAudioStep1Activity.class);
        step1.findViewById(R.id.tv_audio_step_1_next).performClick();
        // Steps 2 and 3 are started for a result. Closing works as a chain: each step finishes
        // when the step it started returns.
        Intent to2 = shadowOf(step1).getNextStartedActivityForResult().intent;
        TVRemoteSettingAudioStep2Activity step2 = Robolectric.buildActivity(TVRemoteSettingAudioStep2Activity.class, to2).setup().get();
        // The step 2 guide is expected in its US wording.
        assertEquals(getString(R.string.tv_setting_add_device_tv_guide_us),
                ((TextView) step2.findViewById(R.id.tv_setting_audio_step_2_guide_text)).getText().toString());
        step2.findViewById(R.id.tv_audio_step_2_next).performClick();
        Intent to3 = shadowOf(step2).getNextStartedActivityForResult().intent;
        TVRemoteSettingAudioStep3Activity step3 = Robolectric.buildActivity(TVRemoteSettingAudioStep3Activity.class, to3).setup().get();

        step3.findViewById(R.id.tv_audio_step_3_complete).performClick();
        // Completing step 3 finishes it at once. Results are then passed back in reverse order,
        // from 3 to 2 to 1, and each step must close in turn.
        assertTrue(step3.isFinishing());
        shadowOf(step2).receiveResult(to3, shadowOf(step3).getResultCode(), null);
        assertTrue(step2.isFinishing());
        shadowOf(step1).receiveResult(to2, shadowOf(step2).getResultCode(), null);
        assertTrue(step1.isFinishing());
    }

    /** The notification rows show once the TV's guide is loaded, which the remote asks for. */
    private TVRemoteSettingActivity settingsWithGuide(String tv) throws Exception {
        connect(tv);
        Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(app, TVRemoteActivity.class).putExtra("productId", tv)).setup();
        // Settings is built only after the channel list is non-empty. A screen built earlier would
        // not show the notification rows.
        await(() -> !SmartTvServiceDelegate.getInstance(app).getChannelValueList(tv).isEmpty());
        // This second connect-free call relies on the connect() done at the top of this helper.
        return settings(tv).get();
    }

    @Test
    public void reminderSwitchIsKeptInTheHostRow() throws Exception {
        TVRemoteSettingActivity settings = settingsWithGuide("tv-living");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.noti_setting_layout).getVisibility());
        Switch reminders = settings.findViewById(R.id.tv_remote_setting_switch);
        // The reminder switch is expected to start on.
        assertTrue(reminders.isChecked());
        settings.findViewById(R.id.tv_remote_setting_switch_layout).performClick();
        // Only the first nativeCommon row for the TV is read, and its json_data must hold the new
        // reminder value.
        await(() -> rows("nativeCommon", "tv-living").get(0).getAsString("json_data").contains("\"reminder_noti\":false"));

        // a row with no data takes the switch too
        android.content.ContentValues empty = new android.content.ContentValues();
        empty.put("device_id", "tv-living");
        empty.put("device_type", "10000");
        empty.put("json_data", "");
        // Null selection and arguments are passed, so which rows change is left to the host
        // provider.
        app.getContentResolver().update(android.net.Uri.parse("content://" + PLUGIN + ".provider.thinq/nativeCommon"), empty, null, null);
        settings.findViewById(R.id.tv_remote_setting_switch_layout).performClick();
        await(() -> rows("nativeCommon", "tv-living").get(0).getAsString("json_data").contains("\"reminder_noti\":true"));
    }

    @Test
    public void notificationSettingsKeepTheControllerChoice() throws Exception {
        TVRemoteSettingActivity settings = settingsWithGuide("tv-living");
        settings.findViewById(R.id.noti_setting).performClick();
        TVRemoteSettingNotiActivity noti = next(settings, TVRemoteSettingNotiActivity.class);
        Switch reminders = noti.findViewById(R.id.noti_reminder_switch);
        // Reminders must be both enabled and on when the screen opens.
        assertTrue(reminders.isEnabled() && reminders.isChecked());
        ((Switch) noti.findViewById(R.id.noti_controller_switch)).setChecked(false);
        await(() -> rows("nativeCommon", "tv-living").get(0).getAsString("json_data").contains("\"controller_enable\":false"));
    }

    @Test
    public void contentSettingIsSentToTheTv() throws Exception {
        connect("tv-living");
        TVRemoteSettingActivity settings = settings("tv-living").get();
        TextView status = settings.findViewById(R.id.tv_content_setting_status);
        // The content setting is expected to read "always" before any change.
        assertEquals(getString(R.string.tv_always), status.getText().toString());
        settings.findViewById(R.id.tv_content_setting_layout).performClick();
        TVRemoteSettingContentActivity content = next(settings, TVRemoteSettingContentActivity.class);
        ((android.widget.RadioButton) content.findViewById(R.id.content_setting_off)).setChecked(true);
        await(content::isFinishing);
        // The TV's media-share feature must now be OFF, and the settings row must then update to
        // the off label.
        assertEquals(ThingsFeature.PowerValue.OFF, feature("tv-living", ThingsFeature.MediaShareAllow.class).getValue());
        await(() -> getString(R.string.tv_off).equals(status.getText().toString()));
    }

    @Test
    public void photoFrameRowShowsForFrameTvsOnly() throws Exception {
        connect("tv-living", "tv-frame");
        // An ordinary TV hides the photo row, so only the frame TV's screen is clicked.
        assertEquals(View.GONE, settings("tv-living").get().findViewById(R.id.aplus_send_photo_layout).getVisibility());
        TVRemoteSettingActivity settings = settings("tv-frame").get();
        settings.findViewById(R.id.aplus_send_photo_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AplusFrameIntroActivity.class.getName(), intent.getComponent().getClassName());
        // The frame screen gets the TV under the extra "deviceId", not the "productId" used
        // elsewhere.
        assertEquals("tv-frame", intent.getStringExtra("deviceId"));
    }
}
