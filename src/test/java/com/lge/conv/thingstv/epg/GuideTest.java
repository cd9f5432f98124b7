/*
 * Tests the programme guide opened from a registered simulated TV's remote screen: channel,
 * timeline and programme lists, scrolling, day arrows, tuning, reminders, programme details and
 * search. setUp builds the guide from the intent the remote started and keeps its controller, so
 * later tests can drive its lifecycle. list and cell read the shown views; cell only finds
 * programmes in rows that are currently laid out.
 */
package com.lge.conv.thingstv.epg;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class GuideTest {

    private Application app;
    private EPGTimeTableActivity guide;
    private org.robolectric.android.controller.ActivityController<EPGTimeTableActivity> shown;

    /** The host opens the remote; the guide is loaded from the TV, and the remote's button opens it. */
    @Before
    public void setUp() throws Exception {
        app = start();
        // The manufacturer is set before the remote screen is built; the remote must then show its
        // guide button.
        ShadowBuild.setManufacturer("LGE");
        connect("tv-living");
        TVRemoteActivity remote = Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(app, TVRemoteActivity.class).putExtra("productId", "tv-living")).setup().get();
        await(() -> remote.findViewById(R.id.tv_remote_epg).getVisibility() == View.VISIBLE);
        remote.findViewById(R.id.tv_remote_epg).performClick();
        // Built from the remote's started intent rather than a new one, so the extras are the ones
        // the app sends.
        shown = Robolectric.buildActivity(EPGTimeTableActivity.class,
                shadowOf(remote).getNextStartedActivity()).setup().visible();
        guide = shown.get();
        idle();
    }

    private RecyclerView list(int id) {
        return guide.findViewById(id);
    }

    /** The cell of the programme with this id, in the shown rows. */
    private View cell(String programId) {
        RecyclerView rows = list(R.id.tv_epg_program_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each shown row holds its programme cells in tvProgramRow, each tagged with its
            // ProgramValue.
            ViewGroup row = rows.getChildAt(i).findViewById(R.id.tvProgramRow);
            for (int j = 0; j < row.getChildCount(); j++) {
                Object tag = row.getChildAt(j).getTag();
                if (tag instanceof ThingsFeature.ProgramValue && programId.equals(((ThingsFeature.ProgramValue) tag).getId())) {
                    return row.getChildAt(j);
                }
            }
        }
        // Null when the programme is in no shown row.
        return null;
    }

    @Test
    public void guideShowsChannelsTimesAndProgrammes() throws Exception {
        // Three channels come from the simulated TV.
        assertEquals(3, list(R.id.tv_epg_channel_list).getAdapter().getItemCount());
        // HD channels first
        assertEquals("9-1", ((TextView) list(R.id.tv_epg_channel_list).getChildAt(0).findViewById(R.id.tvChannel)).getText());
        // a half-hour mark from half an hour before the table to its end
        assertTrue(list(R.id.tv_epg_timeline).getAdapter().getItemCount() > 2);
        View news = cell("p-7-1");
        assertEquals("Morning News", ((TextView) news.findViewById(R.id.tvProgramTitle)).getText());
        // a cell is as wide as its time in the table: an hour's programme, the hour's width
        int hour = guide.getResources().getDimensionPixelSize(R.dimen.tv_new_epg_timeline_hour_width);
        int margin = guide.getResources().getDimensionPixelSize(R.dimen.tv_epg_ch_margin);
        // The cell width leaves out one channel margin, so an hour's programme is the hour width
        // minus it.
        assertEquals(hour - margin, cell("p-7-2").getLayoutParams().width);
        // the on-air line stands at the time now, counted from the table's start after the margin
        View onAir = guide.findViewById(R.id.tv_epg_program_onair);
        float minute = hour / 60f;
        float now = guide.getResources().getDimensionPixelSize(R.dimen.tv_epg_timeline_time_margin)
                + (System.currentTimeMillis() - EPGUtils.getTableStartTime()) / 60000f * minute;
        assertEquals(View.VISIBLE, onAir.getVisibility());
        assertEquals(now, onAir.getX(), 1.5f * minute);
        assertEquals(guide.getString(R.string.tv_epg_day_today), ((TextView) guide.findViewById(R.id.epg_day)).getText());
    }

    @Test
    public void tableScrollsBothWaysWithinItsContentAndTheTimesFollow() throws Exception {
        RecyclerView grid = list(R.id.tv_epg_program_view);
        View onAir = guide.findViewById(R.id.tv_epg_program_onair);
        float onAirX = onAir.getX();
        int hour = guide.getResources().getDimensionPixelSize(R.dimen.tv_new_epg_timeline_hour_width);
        // Scrolling exactly an hour puts the first row at minus the hour and moves the on-air line
        // left by the same amount.
        grid.scrollBy(hour, 0);
        idle();
        assertEquals(-hour, grid.getLayoutManager().getChildAt(0).getLeft());
        assertEquals(onAirX - hour, onAir.getX(), 0.5f);
        // the half-hour marks move with the table
        View mark = list(R.id.tv_epg_timeline).getChildAt(0);
        // The first mark, shifted back by the hour, falls on a half-hour multiple, so the marks
        // moved with the grid.
        assertEquals(0, (mark.getLeft() + hour) % (hour / 2));

        // A scroll far past both ends is cut to the content: the row's right edge meets the grid's
        // right edge and the first child's top stays at 0.
        grid.scrollBy(100 * hour, 100 * hour);
        idle();
        View row = grid.getLayoutManager().getChildAt(0);
        assertEquals(grid.getWidth(), row.getRight());
        assertEquals(0, row.getTop());
    }

    @Test
    public void arrowsMoveOverTodayAndTheNextTwoDays() throws Exception {
        View prev = guide.findViewById(R.id.epg_prev_btn);
        View next = guide.findViewById(R.id.epg_next_btn);
        TextView day = guide.findViewById(R.id.epg_day);
        // Today has no previous day, so the back arrow is hidden.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        idle();
        assertEquals(guide.getString(R.string.tv_epg_day_tomorrow), day.getText());
        // On another day the on-air line is hidden.
        assertEquals(View.GONE, guide.findViewById(R.id.tv_epg_program_onair).getVisibility());
        assertNotNull("tomorrow's programme", cell("p-7-3"));
        next.performClick();
        idle();
        // Two days ahead is the last day, so the next arrow is hidden.
        assertEquals(View.INVISIBLE, next.getVisibility());
        prev.performClick();
        idle();
        prev.performClick();
        idle();
        assertEquals(guide.getString(R.string.tv_epg_day_today), day.getText());
    }

    @Test
    public void theGuideOfASecondTvIsLoadedWhileTheFirstIsHeld() throws Exception {
        connect("tv-bedroom");
        // While the guide holds the living-room TV, the second TV's channel list must still load.
        SmartTvServiceDelegate.getInstance(app).refreshChannelData("tv-bedroom", false);
        await(() -> !SmartTvServiceDelegate.getInstance(app).getChannelValueList("tv-bedroom").isEmpty());
    }

    @Test
    public void channelTapTunesTheTv() throws Exception {
        list(R.id.tv_epg_channel_list).getChildAt(0).performClick();
        // Row 0 is channel ch-9; tuning shows in the SDK's Channel feature.
        await(() -> "ch-9".equals(feature("tv-living", ThingsFeature.Channel.class).getValue().getId()));

        // a channel that the service's list no longer holds is tuned as tapped
        SmartTvServiceDelegate.getInstance(app).removeChannelsInfo("tv-living");
        RecyclerView channels = list(R.id.tv_epg_channel_list);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if ("ch-7".equals(((ThingsFeature.ChannelValue) channels.getChildAt(i).getTag()).getId())) {
                // With the service's channel info removed, tuning must use the channel in the
                // tapped row's tag.
                channels.getChildAt(i).performClick();
            }
        }
        await(() -> "ch-7".equals(feature("tv-living", ThingsFeature.Channel.class).getValue().getId()));
    }

    @Test
    public void aReconnectOpensTheGuideOfTheSameTv() throws Exception {
        // The private listener is called directly, as a reconnection would; the guide is expected
        // to restart itself for the same device.
        java.lang.reflect.Field listener = EPGTimeTableActivity.class.getDeclaredField("mServiceListener");
        listener.setAccessible(true);
        ((com.lge.conv.thingstv.smarttv.ServiceListenerCallback) listener.get(guide)).onConnected(null);
        idle();
        Intent again = shadowOf(guide).getNextStartedActivity();
        assertEquals(EPGTimeTableActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("tv-living", again.getStringExtra("device_id"));
    }

    @Test
    public void aProgrammeWithAReminderShowsItsMark() throws Exception {
        assertEquals(View.GONE, cell("p-9-2").findViewById(R.id.tvProgramReminder).getVisibility());
        // Written off the main thread, where Room allows queries; get waits until the row is
        // stored.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> com.lge.conv.thingstv.database.TVDatabase
                .getInstance(app).reminderDao().insert(new com.lge.conv.thingstv.database.entities.TVReminder("tv-living",
                        "p-9-2", "Late Movie", "0", "", 1L, 2L, "ch-9", "9-1", "KCAL", "HDTV", 1, 0, 500))).get();
        // the guide reads the reminders again when it comes back
        shown.pause().resume();
        // Polls until the reminders read on resume reach the cell.
        await(() -> cell("p-9-2").findViewById(R.id.tvProgramReminder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void programmeTapOpensItsDetail() throws Exception {
        cell("p-7-2").performClick();
        // The tap starts the detail screen with the programme's title, id, device and channel
        // number as extras.
        Intent detail = shadowOf(guide).getNextStartedActivity();
        assertEquals(EPGProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Cooking Today", detail.getStringExtra("detail_title"));
        assertEquals("p-7-2", detail.getStringExtra("program_id"));
        assertEquals("tv-living", detail.getStringExtra("device_id"));
        assertEquals("7-1", detail.getStringExtra("detail_channel_no"));
    }

    @Test
    public void searchListsMatchingTitlesAndOpensTheDetail() throws Exception {
        shadowOf(guide).clickMenuItem(R.id.btn_search);
        idle();
        android.widget.EditText text = guide.getSupportActionBar().getCustomView().findViewById(R.id.input_text);
        // Upper-case input still finds both news titles, so matching ignores case.
        text.setText("NEWS");
        idle();
        android.widget.ListView results = guide.findViewById(R.id.search_result_list);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.search_result_list_layout).getVisibility());
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            titles.add(((EPGProgramSearchListItem) results.getAdapter().getItem(i)).getProgramValue().getTitle());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Morning News", "Evening News")), titles);

        // Text with no match shows the no-result message.
        text.setText("nothing like it");
        idle();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.search_no_result_text).getVisibility());

        text.setText("cook");
        idle();
        // The first result for this text opens the detail of the cooking programme.
        shadowOf(results).performItemClick(0);
        Intent detail = shadowOf(guide).getNextStartedActivity();
        assertEquals(EPGProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p-7-2", detail.getStringExtra("program_id"));
    }
}
