/*
 * Exercises the photo-frame screens against a registered simulated frame TV: the intro's storage
 * permission round trip through the host, picking one photo per frame, sending them, and the TV's
 * answers. The Photos provider, registered under the media authority in setUp, is the only photo
 * source, so the grid always holds six items. main opens the photo screen and waits for the grid,
 * fill picks photos frame by frame, and sent decodes what the TV received into the request's
 * filter and URI list.
 */
package com.lge.conv.thingstv.aplustv;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;
import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsFeature;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PhotoFrameTest {

    private Application app;

    /** The phone's media store with six photos, the newest with the highest id. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows go from id 6 down to 1, so the newest photo comes first.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 6; id >= 1; id--) {
                String path = "/sdcard/DCIM/photo" + id + ".jpg";
                // With selection arguments only the row whose path equals the first one matches; a
                // one-column projection gets just the id.
                if (args == null || args[0].equals(path)) {
                    cursor.addRow(projection.length == 1 ? new Object[] {id} : new Object[] {path, id});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = start();
        // Content URIs with the media authority now resolve to this provider.
        Robolectric.setupContentProvider(Photos.class, "media");
        connect("tv-frame");
    }

    @Test
    public void introOpensThePhotosOnceTheHostGrantsStorage() throws Exception {
        AplusFrameIntroActivity intro = Robolectric.buildActivity(AplusFrameIntroActivity.class,
                new Intent(app, AplusFrameIntroActivity.class).putExtra("deviceId", "tv-frame")).setup().get();
        // Without the permission the tap asks the host's permission screen, naming the storage
        // permission in its request list.
        intro.findViewById(R.id.select_photo_btn).performClick();
        Intent request = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals("com.misalor.nuts.plugin.permission.PermissionRequestActivity", request.getComponent().getClassName());
        assertTrue(request.getStringArrayListExtra("com.misalor.nuts.EXTRA_PERMISSION_REQUESTS")
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        ArrayList<String> granted = new ArrayList<>();
        granted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A granted result naming the permission opens the photo screen for the same device.
        shadowOf(intro).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.misalor.nuts.EXTRA_GRANTED_PERMISSIONS", granted));
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(AplusFrameMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("tv-frame", main.getStringExtra("deviceId"));

        // Once the app holds the permission, the tap opens the photo screen at once, with no
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        intro.findViewById(R.id.select_photo_btn).performClick();
        assertEquals(AplusFrameMainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    private AplusFrameMainActivity main() throws Exception {
        AplusFrameMainActivity main = Robolectric.buildActivity(AplusFrameMainActivity.class,
                new Intent(app, AplusFrameMainActivity.class).putExtra("deviceId", "tv-frame")).setup().visible().get();
        RecyclerView photos = main.findViewById(R.id.photoList);
        // Six children, one for each provider row.
        await(() -> photos.getChildCount() == 6);
        return main;
    }

    /** Frames from..to-1 each get a photo: the frame, then the photo. */
    private void fill(AplusFrameMainActivity main, int from, int frames) throws Exception {
        RecyclerView photos = main.findViewById(R.id.photoList);
        View page = main.findViewById(R.id.previewPager);
        int[] ids = {R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4, R.id.frame5};
        // Frame i gets grid item i; ids holds five frames, so frames above 5 throw
        // ArrayIndexOutOfBoundsException.
        for (int i = from; i < frames; i++) {
            int photo = i;
            page.findViewById(ids[i]).performClick();
            // the grid is laid out again before it is tapped
            await(() -> photos.getChildAdapterPosition(photos.getChildAt(photo)) == photo);
            photos.getChildAt(i).findViewById(R.id.tv_photo_item_container).performClick();
            idle();
        }
    }

    private JSONObject sent() throws Exception {
        // Only the first received message starting with the photos prefix counts; null if none
        // arrived.
        for (String received : tv("tv-frame").received) {
            if (received.startsWith("photos ")) {
                // Space-separated: part 1 is the filter and every later part a URI, rebuilt as a
                // JSON request.
                String[] parts = received.split(" ");
                JSONObject request = new JSONObject().put("filter", parts[1]);
                JSONArray uris = new JSONArray();
                for (int i = 2; i < parts.length; i++) {
                    uris.put(parts[i]);
                }
                return request.put("uri", uris);
            }
        }
        return null;
    }

    @Test
    public void fivePhotosAreSentToTheFrameAndTheRemoteComesBack() throws Exception {
        AplusFrameMainActivity main = main();
        // the label names the theme and the dots follow the page
        android.widget.TextView theme = main.findViewById(R.id.theme);
        android.support.design.widget.TabLayout dots = main.findViewById(R.id.pageIndicator);
        assertEquals(app.getString(R.string.tv_aplus_frame_signature), theme.getText().toString());
        // The right arrow moves to the second page and its theme; the left one comes back to the
        // first.
        main.findViewById(R.id.aplus_frame_right_btn).performClick();
        assertEquals(app.getString(R.string.tv_aplus_frame_original), theme.getText().toString());
        assertEquals(1, dots.getSelectedTabPosition());
        main.findViewById(R.id.aplus_frame_left_btn).performClick();
        assertEquals(0, dots.getSelectedTabPosition());
        View transmit = main.findViewById(R.id.transmit_photo_btn);
        // Four chosen photos keep sending disabled; the fifth enables it.
        fill(main, 0, 4);
        assertFalse(transmit.isEnabled());
        fill(main, 4, 5);
        assertTrue(transmit.isEnabled());

        transmit.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the two success strings joined with no separator.
        assertEquals(app.getString(R.string.tv_aplus_frame_transmit_success1) + app.getString(R.string.tv_aplus_frame_transmit_success2),
                ShadowToast.getTextOfLatestToast());
        JSONObject request = sent();
        assertEquals("grayscale", request.getString("filter"));
        // newest first: the first frame got photo 6
        assertEquals("content://media/external/images/media/6", request.getJSONArray("uri").getString(0));
        assertEquals(5, request.getJSONArray("uri").length());
        // the TV's "transferring" showed the progress
        boolean progress = false;
        // All dialogs shown during the test are searched, so a progress dialog already closed
        // still counts.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.widget.TextView message = dialog.findViewById(R.id.transitionMSG1);
            progress |= message != null && app.getString(R.string.tv_aplus_frame_transmit_msg).equals(message.getText().toString());
        }
        assertTrue(progress);
        // After sending, the remote screen is started and the photo screen finishes.
        Intent remote = shadowOf(main).getNextStartedActivity();
        assertEquals(TVRemoteActivity.class.getName(), remote.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aClosedPhotoScreenStopsListeningToTheTv() throws Exception {
        // Opening and destroying the screen must leave the delegate's listener count unchanged.
        int before = listeners();
        Robolectric.buildActivity(AplusFrameMainActivity.class,
                new Intent(app, AplusFrameMainActivity.class).putExtra("deviceId", "tv-frame")).setup().pause().stop().destroy();
        assertEquals(before, listeners());
    }

    @Test
    public void fullOrOffFrameSaysSo() throws Exception {
        AplusFrameMainActivity first = main();
        fill(first, 0, 5);
        // The first batch succeeds and closes its screen.
        first.findViewById(R.id.transmit_photo_btn).performClick();
        await(first::isFinishing);

        AplusFrameMainActivity main = main();
        fill(main, 0, 5);
        // A second batch of five gets the storage error and keeps the screen open.
        main.findViewById(R.id.transmit_photo_btn).performClick();
        String full = app.getString(R.string.tv_aplus_frame_transmit_storage_error1)
                + app.getString(R.string.tv_aplus_frame_transmit_storage_error2);
        await(() -> full.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());

        // a TV that is off takes nothing
        Things.ThingsApi.control(null, "tv-frame", powerOff(), (ok, reason) -> { });
        // Power is switched off through the SDK with a callback that ignores the outcome, so the
        // wait watches the feature instead; the emptiness check keeps get(0) from throwing while
        // no features are reported.
        await(() -> !Things.ThingsApi.getDevice(null, "tv-frame").getFeatures().isEmpty()
                && ((ThingsFeature.Power) Things.ThingsApi.getDevice(null, "tv-frame")
                .getFeatures().get(0)).getValue() == ThingsFeature.PowerValue.OFF);
        main.findViewById(R.id.transmit_photo_btn).performClick();
        // With the TV off the send fails, the screen closes and the failure toast is shown.
        await(main::isFinishing);
        assertEquals(app.getString(R.string.tv_aplus_frame_transmit_fail1) + app.getString(R.string.tv_aplus_frame_transmit_fail2),
                ShadowToast.getTextOfLatestToast());
    }

    private static ThingsFeature.Power powerOff() throws CloneNotSupportedException {
        // Takes the device's first feature as its power, so it relies on that order; the clone is
        // set to OFF and handed to control.
        ThingsFeature.Power power = ((ThingsFeature.Power)
                Things.ThingsApi.getDevice(null, "tv-frame").getFeatures().get(0)).clone();
        power.setValue(ThingsFeature.PowerValue.OFF);
        return power;
    }
}
