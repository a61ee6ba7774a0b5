/*
 * Robolectric tests of the player screen, each opened the way a user opens it: openFromMainList
 * starts MainActivity, waits for its first list and clicks row 1, and play builds the player from
 * the intent that click started. The tests then drive the related list (the BaseQuickAdapter's
 * data, paged by scrolling to the load-more footer), the info panel, reactions, sharing and
 * playback timing; timing advances the main looper's clock with idleFor, so 30 s of playback take
 * no real time. Reports are read from the backend's behaviors() list past a size recorded
 * beforehand, so earlier entries cannot satisfy a wait. The main, player, activity and list fields
 * are set by those two helpers and closed after each test.
 */
package com.velvezo.yt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.lists.Lists;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.webview.Html5Activity;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {
    /** Row 1 of the main list ("FOR YOU", category 0): the first row without url. */
    private static final String OPENED = "2HPcHyGcFRl";
    /**
     * Activities started from a non-activity context and popup windows are read through this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ActivityController<YoutubePlayerActivity> player;
    private YoutubePlayerActivity activity;
    private RecyclerView list;

    @Before
    public void startBackend() throws Exception {
        Backend.server();
    }

    @After
    public void close() {
        // Either controller is null when a test failed before building it; closing destroys the
        // activities the test built.
        if (player != null) player.close();
        if (main != null) main.close();
    }

    @Test
    public void mainListRowPlaysItsVideoWithRelatedList() throws Exception {
        Intent intent = openFromMainList();
        assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The backend's report count before playing; waitForReport only looks at entries added
        // after it.
        int seen = Backend.server().behaviors().size();
        play(intent);
        assertEquals(OPENED, playerView().getVideoId());
        assertEquals("Top 10 goals of the week", text(R.id.tvVideoTitle));
        // Reports take the form video id, colon, action code.
        waitForReport(seen, OPENED + ":10000");
        // Row 0 of the related list once the first page is in.
        assertEquals("Late night piano in the rain", data().get(0).getTitle());
    }

    @Test
    public void infoPanelShowsCountsAndAvatarOpensChannelPage() throws Exception {
        play(openFromMainList());
        assertEquals("2.3M views \u00b7 Sports \u00b7 5 hours ago", text(R.id.tvVideoAnnotation)); // category by id 17
        // Counts appear exactly as received, grouping commas included.
        assertEquals("2,311,559 62,474 2,568 69 124,514", text(R.id.tvVideoViews) + " " + text(R.id.tvVideoLikes)
                + " " + text(R.id.tvVideoDislikes) + " " + text(R.id.tvVideoFavorite) + " " + text(R.id.tvChannelSubs));
        activity.findViewById(R.id.channelAvatar).performClick();
        // The avatar start comes from the activity itself, so no new-task flag is expected.
        assertEquals("https://m.youtube.com/channel/UC8fRk2bQp0xLz4yVw1cTeHg", startedWebPage(false));

        // Tapping row 2 plays its video in place, so the avatar now refers to that video's
        // channel.
        row(2).performClick(); // no channel url: the page is built from the channel id
        activity.findViewById(R.id.channelAvatar).performClick();
        assertEquals("https://m.youtube.com/channel/UCz3Kc9uWm5pLd7RqT0xYbNe", startedWebPage(false));
    }

    @Test
    public void relatedListRefreshLoadsTheFirstPageAndScrollingTheNext() throws Exception {
        play(openFromMainList());
        assertEquals(4, data().size());
        // After the refresh the list still holds 4 rows: the first page replaces them instead of a
        // second page being appended.
        Lists.pull(list); // the first page again, not the next one (token "4")
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout)).isRefreshing());
        assertEquals(4, data().size());
        // Page 2 is appended: row 0 is unchanged and row 4 is the first row of page 2.
        scrollToEnd(8);
        assertEquals("TyGJMuHbEL3", data().get(0).getVideoId());
        assertEquals("1VrT-1FJors", data().get(4).getVideoId());
    }

    @Test
    public void failedPageShowsRetryFooterThatLoadsThePageWhenTapped() throws Exception {
        play(openFromMainList());
        BackendServer server = Backend.server();
        int port = server.port();
        // With the server stopped the page-2 request fails; the toast text then includes the port
        // number.
        server.stop();
        try {
            // Position 4 is the footer after the 4 loaded rows.
            list.scrollToPosition(4); // the footer asks for page 2
            Backend.waitFor(() -> list.findViewHolderForAdapterPosition(4) != null && "Load failed, tap to retry"
                    .contentEquals(((TextView) list.findViewHolderForAdapterPosition(4).itemView).getText()));
            assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(port)));
        } finally {
            // Restarted on the same port in finally, so the app's base url stays valid for the
            // retry and for later tests.
            server.start(port);
        }
        // Tapping the failed footer retries page 2, which brings the list to 8 rows.
        row(4).performClick();
        Backend.waitFor(() -> data().size() == 8);
    }

    @Test
    @Config(qualifiers = "h1000dp") // rows 0-4 on screen together
    public void tappedRowPlaysInPlaceAndTakesTheMarkerOrOpensItsWebPage() throws Exception {
        play(openFromMainList());
        // The opened video is also row 1 of the related list, so that row carries the marker.
        assertEquals(Collections.singletonList(1), markedRows());
        row(2).performClick();
        assertEquals("nXNYvMIHa_2", playerView().getVideoId());
        assertEquals(Collections.singletonList(2), markedRows());
        row(4).performClick();
        assertEquals(Collections.singletonList(4), markedRows());

        // A row with a url opens a web page rather than playing, and the player keeps the video
        // from row 4; the start comes from a non-activity context, hence the new-task flag.
        row(0).performClick(); // url "https://…"
        assertEquals("https://m.youtube.com/watch?v=TyGJMuHbEL3", startedWebPage(true));
        row(3).performClick(); // url "watch-page"
        assertEquals("https://m.youtube.com/watch?v=6umfXfKm_r5", startedWebPage(true));
        assertEquals("1VrT-1FJors", playerView().getVideoId());
    }

    @Test
    public void reactionsCountSwitchIconToastReportAndUndoEachOther() throws Exception {
        play(openFromMainList());
        // Like and dislike cancel each other, and a second press undoes: the codes pair as
        // 10002/10001 for like, 10004/10003 for dislike, 10006/10005 for favorite.
        react(R.id.ibVideoLikes, "+1", 10002);
        assertShows(R.id.ibVideoLikes, R.drawable.icon_like_select, R.id.tvVideoLikes, "62,475");
        react(R.id.ibVideoDislikes, "+1", 10004);
        assertShows(R.id.ibVideoDislikes, R.drawable.icon_dislike_select, R.id.tvVideoDislikes, "2,569");
        // The like count falls back to its received value.
        assertShows(R.id.ibVideoLikes, R.drawable.icon_like, R.id.tvVideoLikes, "62,474"); // like taken back
        react(R.id.ibVideoLikes, "+1", 10002);
        assertShows(R.id.ibVideoDislikes, R.drawable.icon_dislike, R.id.tvVideoDislikes, "2,568"); // dislike taken back
        react(R.id.ibVideoLikes, "-1", 10001);
        assertShows(R.id.ibVideoLikes, R.drawable.icon_like, R.id.tvVideoLikes, "62,474");
        react(R.id.ibVideoDislikes, "+1", 10004);
        react(R.id.ibVideoDislikes, "-1", 10003);
        assertShows(R.id.ibVideoDislikes, R.drawable.icon_dislike, R.id.tvVideoDislikes, "2,568");
        react(R.id.ibVideoFavorite, "+1", 10006);
        assertShows(R.id.ibVideoFavorite, R.drawable.icon_favorite_select, R.id.tvVideoFavorite, "70");
        react(R.id.ibVideoFavorite, "-1", 10005);
        assertShows(R.id.ibVideoFavorite, R.drawable.icon_favorite, R.id.tvVideoFavorite, "69");
    }

    @Test
    public void shareSendsTitleUrlAndStoreLinkThroughAChooser() throws Exception {
        play(openFromMainList());
        int seen = Backend.server().behaviors().size();
        // The share button is found by its visible text.
        findByText(activity.getWindow().getDecorView(), "SHARE").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain",
                chooser.getAction() + " " + send.getAction() + " " + send.getType());
        // The text is the title, two spaces, the watch page of the opened video, two spaces, then
        // FROM and the store page.
        assertEquals("Top 10 goals of the week  https://m.youtube.com/watch?v=" + OPENED
                + "  FROM https://play.google.com/store/apps/details?id=com.rd.youtube.player",
                send.getStringExtra(Intent.EXTRA_TEXT));
        waitForReport(seen, OPENED + ":10008");
    }

    @Test
    public void relatedListPagesToItsEndAndAnEndedVideoIsFollowedByTheNextRowButNotAfterTheLast() throws Exception {
        play(openFromMainList());
        scrollToEnd(8);
        row(4).performClick();
        // Here a video ends 30 s after it starts; the player then toasts the next row's title and
        // plays it 3 s after the toast, so at 2.9 s row 4 still plays and 100 ms later row 5 does.
        idleFor(30_000);
        assertEquals("PLAY NEXT: Cup final highlights", ShadowToast.getTextOfLatestToast());
        idleFor(2_900);
        assertEquals("1VrT-1FJors", playerView().getVideoId());
        int seen = Backend.server().behaviors().size();
        idleFor(100);
        assertEquals("ILi8IHn5kxs", playerView().getVideoId());
        waitForReport(seen, "ILi8IHn5kxs:10000");

        // The last page brings the list to 10 rows, and the footer at position 10 reads "No more
        // data".
        scrollToEnd(10); // the last page
        assertEquals("No more data", ((TextView) row(10)).getText());
        idleFor(30_000);
        assertEquals("PLAY NEXT: Cozy farming game first look", ShadowToast.getTextOfLatestToast());
        row(9).performClick(); // during the wait: the announced row plays all the same
        idleFor(3_000);
        assertEquals("O_HbkQfyy_K", playerView().getVideoId());
        // Row 9 is the last row: once its video ends there is no next row, so 40 s pass with no
        // toast and the player stays on it.
        row(9).performClick();
        ShadowToast.reset();
        idleFor(40_000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("yyzyN9zHYIa", playerView().getVideoId());
    }

    @Test
    public void secondStartSwitchesToAnotherVideoWhileTheSameVideoKeepsPlaying() throws Exception {
        play(openFromMainList());
        YoutubePlayerActivity.start(activity, "US", "en", 0, "FOR YOU", data().get(2));
        Intent other = shadowOf(activity).getNextStartedActivity();
        // newIntent hands the second start to the running activity instead of building a new one.
        player.newIntent(other);
        assertEquals("nXNYvMIHa_2", playerView().getVideoId());
        assertEquals("Speedrun: level 3 without jumping", text(R.id.tvVideoTitle));
        idleFor(20_000);
        player.newIntent(other);
        idleFor(10_000); // not started again: it ends 30 s after the switch; with no list position, row 0 follows
        assertEquals("PLAY NEXT: Late night piano in the rain", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesFullScreenFirst() throws Exception {
        play(openFromMainList());
        // Full screen is toggled through the player's own button, found by its text.
        findByText(playerView(), "Full screen").performClick();
        assertTrue(playerView().isFullScreen());
        activity.onBackPressed();
        assertFalse(playerView().isFullScreen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPictureInPictureNoButton() throws Exception {
        play(openFromMainList());
        // The button is an ImageView from the picture-in-picture drawable; without the system
        // feature none is found.
        assertNull(pipButton());
    }

    @Test
    public void withPictureInPictureButtonAndPlayerKeepsPlayingInIt() throws Exception {
        // The feature is set before play so the activity sees it while building its screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        play(openFromMainList());
        assertPausedByOnPause();
        idleFor(3_000); // row 0 starts
        pipButton().performClick();
        assertTrue(activity.isInPictureInPictureMode());
        // Pausing while in picture-in-picture leaves playback running: the video started 3 s after
        // the previous toast still ends 30 s later and announces the next row.
        player.pause(); // playback goes on in the small window
        idleFor(30_000);
        assertEquals("PLAY NEXT: Top 10 goals of the week", ShadowToast.getTextOfLatestToast());
    }

    /** Paused 10 s in, the video does not end; resumed, it ends after its remaining 20 s. */
    private void assertPausedByOnPause() {
        idleFor(10_000);
        // onPause stops the countdown: 60 s pass with no toast.
        player.pause();
        idleFor(60_000);
        assertNull(ShadowToast.getTextOfLatestToast());
        player.resume();
        idleFor(20_000);
        assertEquals("PLAY NEXT: Late night piano in the rain", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private Intent openFromMainList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager tabs = main.get().findViewById(R.id.viewPager);
        RecyclerView rows = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.rv_list);
        // More than one child ensures row 1 exists before it is clicked.
        Backend.waitFor(() -> rows.getChildCount() > 1);
        rows.getChildAt(1).performClick();
        // Robolectric records the click's intent without launching it; play builds the activity
        // from it.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private void play(Intent intent) throws Exception {
        player = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup();
        activity = player.get();
        list = activity.findViewById(R.id.rv_list);
        // Waits for both the related data and laid-out rows, so row and list lookups work at once.
        Backend.waitFor(() -> !data().isEmpty() && list.getChildCount() > 0);
    }

    private List<VideoItem> data() {
        // getData is the adapter's backing list, so appended pages show up in it.
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    /** Scrolls the row into view, as a user does before tapping it. */
    private View row(int position) throws Exception {
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition is null for a row that is not laid out; the scroll and
        // idle lay it out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the load-more footer, which asks for the next page. */
    private void scrollToEnd(int size) throws Exception {
        // The adapter's count includes the footer, so count minus one is the footer's position.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.waitFor(() -> data().size() == size);
    }

    /** Rows showing the playing marker once the list is drawn again and its animations are over. */
    private List<Integer> markedRows() {
        idleFor(1_000);
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View marker = list.getChildAt(i).findViewById(R.id.playstaus);
            if (marker != null && marker.getVisibility() == View.VISIBLE) {
                marked.add(list.getChildAdapterPosition(list.getChildAt(i)));
            }
        }
        return marked;
    }

    private void react(int button, String toast, int action) throws Exception {
        int seen = Backend.server().behaviors().size();
        activity.findViewById(button).performClick();
        // The popup's first child holds the "+1" or "-1" text.
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(toast, ((TextView) popup.getChildAt(0)).getText().toString());
        waitForReport(seen, OPENED + ":" + action);
        // One second of looper time passes before the next reaction.
        idleFor(1_000);
    }

    private void assertShows(int button, int icon, int count, String value) {
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(button)).getDrawable()).getCreatedFromResId());
        assertEquals(value, text(count));
    }

    private void waitForReport(int seen, String report) throws Exception {
        List<String> behaviors = Backend.server().behaviors();
        // Only entries past seen count, so a matching report from an earlier action is ignored.
        Backend.waitFor(() -> behaviors.subList(seen, behaviors.size()).contains(report));
    }

    /** The url of the Html5Activity just started; a start from a non-activity context needs a new task. */
    private String startedWebPage(boolean newTask) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
        // Html5Activity.start adds FLAG_ACTIVITY_NEW_TASK only when its context is not an
        // Activity.
        assertEquals(newTask, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent.getStringExtra("URL");
    }

    private View pipButton() {
        return find(playerView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_picture_in_picture_24dp);
    }

    private static View find(View view, Predicate<View> match) {
        // Depth-first: a view that matches is returned without descending; otherwise the first
        // matching descendant in child order is returned, or null.
        for (int i = 0; !match.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return match.test(view) ? view : null;
    }

    private static View findByText(View view, String text) {
        // contentEquals compares the CharSequence by its characters, so a styled text still
        // matches a plain String.
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private YouTubePlayerView playerView() {
        return activity.findViewById(R.id.youtube_player);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
