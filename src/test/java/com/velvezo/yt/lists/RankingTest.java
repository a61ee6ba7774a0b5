/*
 * Checks the ranking tab's menu of five rankings and the two ranking screens, using the Lists
 * helpers. A menu row is tapped, and the intent it started is read back and handed to Lists.open,
 * which builds the ranking screen from that intent. The channel ranking screen is reached through
 * its static launch method instead. The tests cover paging to the end, row taps that open the
 * player or a channel page, opening with the server down, and pulls that neither duplicate rows
 * nor drop pages already loaded.
 */
package com.velvezo.yt.lists;

import static com.velvezo.yt.lists.Lists.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.activity.YoutubeChannelRankingActivity;
import com.velvezo.yt.activity.YoutubeVideoRankingActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ranking menu (RankingListFragment) and the ranking screens. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void menuShowsFiveRankingsEachOpeningItsVideoRanking() throws Exception {
        // Index 2 is the ranking tab; the list found in its view is the menu.
        RecyclerView menu = list(tab(launch(), 2).getView());
        // The header is row 0, so ranking i sits at row i + 1.
        assertEquals(Arrays.asList("TOP RANKINGS", "VIDEOS - MOST HOTS", "VIDEOS - MOST VIEWS", "VIDEOS - MOST LIKES",
                "VIDEOS - MOST DISLIKES", "VIDEOS - MOST COMMENTS"), texts(menu));
        // The expected CATEGORYID for menu rows 1 to 5, in order.
        long[] rankings = {30005, 30001, 30011, 30021, 30031};
        for (int i = 0; i < 5; i++) {
            ImageView icon = row(menu, i + 1).findViewById(R.id.icon);
            assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Each click starts one activity; started() takes it off the queue, so each loop sees
            // only its own intent.
            click(menu, i + 1);
            Intent intent = started();
            assertEquals(YoutubeVideoRankingActivity.class.getName(), intent.getComponent().getClassName());
            // The default is 0, so a missing extra fails, since no expected id is 0.
            assertEquals(rankings[i], intent.getLongExtra("CATEGORYID", 0));
            assertEquals("US en FORYOU", intent.getStringExtra("COUNTRY") + " " + intent.getStringExtra("LANG")
                    + " " + intent.getStringExtra("CATEGORYNAME"));
        }
    }

    @Test
    public void videoRankingPagesToTheEndAndItsRowsOpenThePlayerAndTheChannel() throws Exception {
        // videoRanking(0) taps menu row 1, whose intent carries 30005, which is why that group is
        // used in dataIds.
        RecyclerView list = rows(open(YoutubeVideoRankingActivity.class, videoRanking(0)), 6); // 4, then 2
        assertEquals(dataIds("videos", "30005", 0, 1, 2, 3, 4, 5), ids(list));
        assertEquals(Arrays.asList(" 12:17 ", "Chart #1: Midnight Drive", "Pixel Harbor · Music",
                "1 week ago · 2,271,797 views"), texts(row(list, 0)));
        assertEquals(Arrays.asList(" 1:51 ", "Chart #3: Salt & Honey", "Lab Bench Daily · Music", "#3 this week"),
                texts(row(list, 2))); // a second line of its own
        assertEquals("No more data", footer(list));
        // Tapping row 1's body opens the player for its video, with the ranking's category and the
        // name FORYOU.
        click(list, 1);
        assertPlayer("s5suKcNd8Zr", 30005, "FORYOU", started());
        // Tapping the channel-name part of row 0 opens that channel's page instead of the player.
        tapChannelName(row(list, 0), "Pixel Harbor");
        assertWebPage("https://m.youtube.com/channel/UCz3Kc9uWm5pLd7RqT0xYbNe", started());
        tapChannelName(row(list, 1), "Studio Ämber"); // no channel url
        assertWebPage("https://m.youtube.com/channel/UCa7Tq2Lm9dXv4Rk1pHs6JwB", started());
    }

    @Test
    public void videoRankingToastsWhenTheServerIsDownAndAPullLoadsItAndKeepsItsRowsOnce() throws Exception {
        // openWithServerDown returns with no rows; the pulls below run with the backend up again.
        RecyclerView list = openWithServerDown(YoutubeVideoRankingActivity.class, videoRanking(2)); // 30011: 2 rows
        pull(list);
        // The first pull loads both rows.
        assertEquals(dataIds("videos", "30011", 0, 1), ids(list));
        pull(list); // no token left: the first page again, already shown
        assertEquals(dataIds("videos", "30011", 0, 1), ids(list));
        assertEquals("No more data", footer(list));
    }

    @Test
    public void videoRankingPullAsksForTheFirstPageAndAFailedPullLetsPagingGoOn() throws Exception {
        RecyclerView list = rows(open(YoutubeVideoRankingActivity.class, videoRanking(3)), 8); // 30021: 2 pages on screen
        assertPullFailsAndPagingGoesOn(list);
        pull(list); // rows 0-3, not the next page (8, 9)
        // All eight rows remain in order after the pull that succeeds.
        assertEquals(dataIds("videos", "30021", 0, 1, 2, 3, 4, 5, 6, 7), ids(list));
    }

    @Test
    public void channelRankingPagesToTheEndAndARowOpensItsChannelPage() throws Exception {
        // Built with country US and id 0, so its rows come from the same channels group "0" as the
        // channel tab's first page.
        RecyclerView list = rows(open(YoutubeChannelRankingActivity.class, channelRanking()), 6);
        assertEquals(dataIds("channels", "0", 0, 1, 2, 3, 4, 5), ids(list));
        assertEquals("No more data", footer(list));
        click(list, 0);
        assertWebPage("https://m.youtube.com/channel/UCEov4QbKDFq1Y3gqSmPsSCd", started());
        click(list, 1); // no url
        assertWebPage("https://m.youtube.com/channel/UCRcAQX9VjUPC94TNWLAVYFe", started());
    }

    @Test
    public void channelRankingToastsWhenTheServerIsDownAndAPullLoadsIt() throws Exception {
        RecyclerView list = openWithServerDown(YoutubeChannelRankingActivity.class, channelRanking());
        pull(list);
        // The pull alone loads both pages, since rows waits for all six.
        rows(list, 6);
        assertEquals(dataIds("channels", "0", 0, 1, 2, 3, 4, 5), ids(list));
    }

    @Test
    public void channelRankingPullAsksForTheFirstPageAndAnErrorAnswerFailsThePage() throws Exception {
        // The ES screen's group has rows past the eighth, so a pull can be told apart from
        // fetching the next page.
        YoutubeChannelRankingActivity.launch(launch(), "ES", "es", 100034, "ES");
        // started() returns the intent that launch() placed in the queue.
        RecyclerView list = rows(open(YoutubeChannelRankingActivity.class, started()), 8);
        assertPullFailsAndPagingGoesOn(list);
        pull(list); // rows 0-3, not the next page (8, 9)
        assertEquals(dataIds("channels", "100034", 0, 1, 2, 3, 4, 5, 6, 7), ids(list));
        // With the server answering errors, the request for more rows must turn the footer into
        // the retry text rather than remove it.
        Backend.failing(() -> {
            footer(list); // asks for the page after the first
            Backend.waitFor(() -> "Load failed, tap to retry".equals(footer(list)));
            return null;
        });
    }

    /** Taps ranking row i of the menu; returns the intent it started. */
    private static Intent videoRanking(int i) throws Exception {
        // Row i + 1 because row 0 is the menu header; each call launches a fresh main screen.
        click(list(tab(launch(), 2).getView()), i + 1);
        return started();
    }

    /** Nothing in the menu opens the channel ranking: its launch(...) is called as a caller would. */
    private static Intent channelRanking() throws Exception {
        YoutubeChannelRankingActivity.launch(launch(), "US", "en", 0, "ALL");
        return started();
    }

    /** Opens a ranking screen while the server is down: a toast, and no rows. */
    private static RecyclerView openWithServerDown(Class<? extends Activity> screen, Intent intent) throws Exception {
        settle(); // the main screen's lists have had their answers
        RecyclerView list = serverDown(() -> {
            // Resets so the toast checked below is one raised while this screen opens.
            ShadowToast.reset();
            RecyclerView opened = open(screen, intent);
            // settle gives the refused request time to fail and show its toast before the server
            // comes back.
            settle();
            return opened;
        });
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // No rows were loaded while the server was down.
        assertTrue(data(list).isEmpty());
        return list;
    }
}
