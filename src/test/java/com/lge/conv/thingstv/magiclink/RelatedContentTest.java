/*
 * Runs the related-content screen against simulated TVs under Robolectric. On first opening, the
 * TV's terms are asked for in a dialog; accepting finishes the activity, and reopening it fills
 * the tabs from the TV. Helpers select a tab and wait until that page's list has rows, taking
 * pages from the pager adapter's fragments. Tests cover opening links, tuning from the genre tab,
 * launching providers on another TV, the terms prompt after a channel change in landscape, and the
 * toast for a TV without related content. The class qualifiers fix a 411x820 dp portrait screen
 * unless a test overrides them.
 */
package com.lge.conv.thingstv.magiclink;

import static com.lge.conv.thingstv.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.lms.things.ThingsFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class RelatedContentTest {

    private Application app;

    @Before
    public void setUp() {
        app = start();
    }

    private MagicLinkMainActivity open(String tv) {
        // visible() attaches the window, so the RecyclerViews lay out their children and
        // getChildAt returns rows.
        return Robolectric.buildActivity(MagicLinkMainActivity.class,
                new Intent(app, MagicLinkMainActivity.class).putExtra("deviceId", tv)).setup().visible().get();
    }

    /** The TV's terms are accepted the first time, through the dialog that asks for them. */
    private MagicLinkMainActivity openAccepted(String tv) throws Exception {
        connect(tv);
        MagicLinkMainActivity first = open(tv);
        // The terms dialog appears asynchronously after the TV connects.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting closes this first instance; only a second opening shows the tabs.
        await(first::isFinishing);
        MagicLinkMainActivity related = open(tv);
        TabLayout tabs = related.findViewById(R.id.magiclink_tabs);
        // More than one tab means the TV's content has arrived.
        await(() -> tabs.getTabCount() > 1);
        return related;
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each title comes from the tab's custom view.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        }
        return titles;
    }

    /** The shown list of the tab, once it has its rows. */
    private RecyclerView shown(MagicLinkMainActivity related, int tab, int listId) throws Exception {
        ((TabLayout) related.findViewById(R.id.magiclink_tabs)).getTabAt(tab).select();
        // Waits until the page's list is visible and has at least one laid-out child; the list is
        // then looked up again from the page's current view.
        await(() -> {
            View list = page(related, tab).findViewById(listId);
            return list.getVisibility() == View.VISIBLE && ((RecyclerView) list).getChildCount() > 0;
        });
        return page(related, tab).findViewById(listId);
    }

    private static View page(MagicLinkMainActivity related, int tab) {
        android.support.v4.view.ViewPager pager = related.findViewById(R.id.magiclink_viewpager);
        // The fragment's view can be null until the pager creates that page.
        return ((MagicLinkPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    @Test
    public void termsAreAskedForThenTheTabsFillFromTheTv() throws Exception {
        MagicLinkMainActivity related = openAccepted("tv-living");
        TabLayout tabs = related.findViewById(R.id.magiclink_tabs);
        assertEquals(java.util.Arrays.asList("Video", "Sport", "Keywords", "Cast", "OST"), titles(tabs));
        assertEquals(app.getString(R.string.tv_magiclink), related.getSupportActionBar().getTitle());

        RecyclerView videos = shown(related, 0, R.id.video_list);
        assertEquals("Morning News highlights", ((TextView) videos.getChildAt(0).findViewById(R.id.video_title)).getText());
        // Expected to read as published 30 minutes ago.
        assertEquals(app.getString(R.string.tv_video_published_min, 30),
                ((TextView) videos.getChildAt(0).findViewById(R.id.video_sub)).getText());
        videos.getChildAt(0).performClick();
        // Consumes the recorded start, so later calls return the next link opened.
        Intent link = shadowOf(related).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://video.example/news", link.getDataString());

        RecyclerView keywords = shown(related, 2, R.id.keywords_list);
        keywords.getChildAt(0).performClick();
        assertEquals("https://search.example/weather", shadowOf(related).getNextStartedActivity().getDataString());

        RecyclerView casts = shown(related, 3, R.id.cast_list);
        casts.getChildAt(0).performClick();
        assertEquals("https://people.example/ann-lee", shadowOf(related).getNextStartedActivity().getDataString());

        // the TV has no OST for this programme
        tabs.getTabAt(4).select();
        // Page 4 is checked for null first, because its fragment may not have a view yet.
        await(() -> page(related, 4) != null
                && page(related, 4).findViewById(R.id.ost_list_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void genreButtonTunesTheTvAndAsksAgain() throws Exception {
        MagicLinkMainActivity related = openAccepted("tv-living");
        RecyclerView genres = shown(related, 1, R.id.genre_list);
        assertEquals("Football Live", ((TextView) genres.getChildAt(0).findViewById(R.id.genre_program)).getText());
        // The first row's button tunes the TV to ch-9 and leaves the screen open.
        genres.getChildAt(0).findViewById(R.id.genre_button).performClick();
        await(() -> "ch-9".equals(feature("tv-living", ThingsFeature.Channel.class).getValue().getId()));
        assertFalse(related.isFinishing());
        // back to the channel that was on first
        genres.getChildAt(1).findViewById(R.id.genre_button).performClick();
        await(() -> "ch-7".equals(feature("tv-living", ThingsFeature.Channel.class).getValue().getId()));
    }

    @Test
    public void newerTvsShowsItsProvidersAndLaunchesThem() throws Exception {
        // This TV gets a different set of tabs and the recommendation title.
        MagicLinkMainActivity related = openAccepted("tv-bedroom");
        TabLayout tabs = related.findViewById(R.id.magiclink_tabs);
        assertEquals(java.util.Arrays.asList("Drama", "Shows", "Movie", "YouTube"), titles(tabs));
        assertEquals(app.getString(R.string.tv_recommendation), related.getSupportActionBar().getTitle());

        RecyclerView shows = shown(related, 1, R.id.video_list);
        // a price range is shown without a starting price
        assertEquals("Box Set", ((TextView) shows.getChildAt(1).findViewById(R.id.vod_title)).getText());
        shows.getChildAt(0).performClick();
        // The simulated TV records each command it receives.
        await(() -> tv("tv-bedroom").received.contains("app netflix d1"));

        RecyclerView movies = shown(related, 2, R.id.video_list);
        movies.getChildAt(0).performClick();
        android.support.v7.app.AlertDialog list = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView providers = list.findViewById(R.id.cp_list);
        // The dialog's list is measured and laid out by hand so its rows exist as children.
        providers.measure(0, 0);
        providers.layout(0, 0, 1000, 1000);
        assertEquals(2, providers.getAdapter().getItemCount());
        // Picking the second provider launches it on the TV and closes the dialog.
        providers.getChildAt(1).performClick();
        await(() -> tv("tv-bedroom").received.contains("app youtube m2"));
        assertFalse(list.isShowing());
    }

    @Test
    @Config(qualifiers = "w820dp-h411dp-land")
    public void landscapeStartAsksForTheTermsWhenTheChannelChanges() throws Exception {
        connect("tv-living");
        open("tv-living");
        // The channel feature is cloned and set to the second channel in the delegate's list
        // before control sends it.
        ThingsFeature.Channel channel = (ThingsFeature.Channel) feature("tv-living", ThingsFeature.Channel.class).clone();
        channel.setValue(com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate.getInstance(app).getChannels(channel, "tv-living").get(1));
        com.lge.lms.things.Things.ThingsApi.control(null, "tv-living", channel, (ok, reason) -> { });
        // The terms were never accepted, so the channel change must raise the dialog again.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tvWithoutRelatedContentClosesWithItsToast() throws Exception {
        connect("tv-frame");
        MagicLinkMainActivity related = open("tv-frame");
        // This TV has no related content, so the activity finishes by itself and shows the toast.
        await(related::isFinishing);
        assertEquals(app.getString(R.string.tv_cannot_read_magic_link), ShadowToast.getTextOfLatestToast());
    }
}
