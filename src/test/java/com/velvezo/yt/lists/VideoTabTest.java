/*
 * Robolectric tests that launch the app, take its first tab and check the video tab against the
 * data the backend serves. They cover the category title strip and its one pager page per title,
 * the text of list rows, and where a tap on a row, a channel name or an avatar leads. They also
 * cover paging, pull-to-refresh, the per-category cache with its stored update time, and the
 * failure and empty states. Each test starts from a fresh launch() and reads everything through
 * views. The asserted ids show rows arriving in pages of four: 0-3, 4-7, then 8-9.
 */
package com.velvezo.yt.lists;

import static com.velvezo.yt.lists.Lists.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.view.ScalePagerTitleView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video tab (CategoryTabFragment2) and its category lists (VideoListFragment). */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

    @Test
    public void videoTabShowsCategoryTitlesAndTheFirstCategorysVideos() throws Exception {
        Fragment tab = tab(launch(), 0);
        List<String> names = texts(tab.getView().findViewById(R.id.tab_list));
        // Only the first five titles are fixed here, so names may hold more; the next line ties
        // the whole count to the pager.
        assertEquals(Arrays.asList("FOR YOU", "SPORTS", "ENTERTAINMENT", "TECHNOLOGY", "MUSIC"), names.subList(0, 5));
        assertEquals(names.size(), pager(tab).getAdapter().getCount());
        // page 0 is category 0: its first page, then the next one as the list's end comes into reach
        RecyclerView list = rows(list(page(tab, 0).getView()), 8);
        assertEquals(dataIds("videos", "0", 0, 1, 2, 3, 4, 5, 6, 7), ids(list));
        // A row reads as its duration padded with spaces, the title, "channel · category", then a
        // line of age, views and likes.
        assertEquals(Arrays.asList(" 6:04 ", "Late night piano in the rain", "Northside Sessions · Music",
                "2 days ago · 1,358,553 views · 36,717 likes"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList(" 12:20 ", "Speedrun: level 3 without jumping", "Pixel Harbor · Gaming",
                "Live on Friday"), texts(row(list, 2))); // a second line of its own
        assertRebuiltWithOnePagePerTitle(tab, names);
    }

    @Test
    public void swipingOrTappingSelectsAPageAndOnlyItsTitleIsBlackAndFullSize() throws Exception {
        Fragment tab = tab(launch(), 0);
        ViewPager pager = pager(tab);
        List<ScalePagerTitleView> titles = titles(tab);
        assertSelected(titles, 0);
        pager.beginFakeDrag();
        // A negative drag moves the content left, toward page 1, by 60% of the pager's width.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        // Both scales fit a linear blend between 1.0 and 0.75 at 60%: 1 − 0.6 × 0.25 = 0.85 and
        // 0.75 + 0.6 × 0.25 = 0.9.
        assertEquals(0.85f, titles.get(0).getScaleX(), 0.001f); // part way, the two titles blend
        assertEquals(0.9f, titles.get(1).getScaleX(), 0.001f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertSelected(titles, 1);
        titles.get(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertSelected(titles, 4);
    }

    @Test
    public void rowTakesAMissingCategoryFromTheAppAndItsChannelNameAndAvatarOpenTheChannel() throws Exception {
        RecyclerView list = rows(list(page(tab(launch(), 0), 0).getView()), 8);
        View withUrl = list.getChildAt(1);
        View withoutUrl = list.getChildAt(0);
        // row 1 has no category name, only category id 17
        assertEquals(Arrays.asList(" 6:09 ", "Top 10 goals of the week", "Field Notes Sport · Sports",
                "5 hours ago · 2,311,559 views · 62,474 likes"), texts(withUrl));
        // For each of the two rows, the channel name and the avatar must lead to the same channel
        // page; started() is read right after every tap, so each check follows its own tap.
        tapChannelName(withUrl, "Field Notes Sport");
        assertWebPage("https://m.youtube.com/channel/UC8fRk2bQp0xLz4yVw1cTeHg", started());
        tapChannelName(withoutUrl, "Northside Sessions");
        assertWebPage("https://m.youtube.com/channel/UCmq1Hn4JtyAqd0Xm7cWkN2Q", started());
        withUrl.findViewById(R.id.avatarImg).performClick();
        assertWebPage("https://m.youtube.com/channel/UC8fRk2bQp0xLz4yVw1cTeHg", started());
        withoutUrl.findViewById(R.id.avatarImg).performClick();
        assertWebPage("https://m.youtube.com/channel/UCmq1Hn4JtyAqd0Xm7cWkN2Q", started());
    }

    @Test
    public void rowOpensItsUrlAWatchPageForANonHttpUrlOrElseThePlayer() throws Exception {
        RecyclerView list = rows(list(page(tab(launch(), 0), 0).getView()), 8);
        click(list, 0);
        // Row 0 opens its own url; row 3's url has no http scheme, so a watch page is opened
        // instead.
        assertWebPage("https://m.youtube.com/watch?v=TyGJMuHbEL3", started());
        click(list, 3); // url "watch-page"
        assertWebPage("https://m.youtube.com/watch?v=6umfXfKm_r5", started());
        click(list, 1); // no url
        // With no url the player starts, checked against the id 2HPcHyGcFRl, 0 and the tab title
        // FOR YOU.
        assertPlayer("2HPcHyGcFRl", 0, "FOR YOU", started());
    }

    @Test
    public void pullAfterPagingLoadsTheFirstPageAndKeepsTheOlderRowsOnceAfterIt() throws Exception {
        RecyclerView list = rows(list(page(tab(launch(), 0), 0).getView()), 8);
        // The refresh brings rows 0-3 again. They take the place of the first rows instead of
        // being added twice, and rows 4-7 stay once after them, so the list still reads 0-7.
        pull(list); // rows 0-3, not the next page (8, 9)
        assertEquals(dataIds("videos", "0", 0, 1, 2, 3, 4, 5, 6, 7), ids(list));
    }

    @Test
    public void reopeningShowsTheCachedPageWithoutARequestUntilTheIntervalHasPassed() throws Exception {
        RecyclerView first = rows(list(page(tab(launch(), 0), 0).getView()), 8);
        footer(first);
        rows(first, 10); // the cached page is now the last one: rows 8 and 9
        RecyclerView again = serverDown(() -> {
            RecyclerView list = list(page(tab(launch(), 0), 0).getView());
            settle();
            return list;
        });
        // Only the last page fetched, rows 8 and 9, comes back from the cache, and no request
        // means no failure toast.
        assertEquals(dataIds("videos", "0", 8, 9), ids(again));
        assertNull(ShadowToast.getTextOfLatestToast());
        // That page came with no next-page token, since it reached the end of the category, so the
        // footer shows the end.
        assertEquals("No more data", footer(again));
        // the app reads the wall clock, which Robolectric does not move: the stored time ages instead
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VIDEOS_SETTINGS", 0);
        // Moves the stored time back by 600,001 ms, ten minutes and one millisecond; commit()
        // writes it before the next launch reads it.
        prefs.edit().putLong("LastUpdateTime0", prefs.getLong("LastUpdateTime0", 0) - 600_001).commit();
        // the reopened list refreshes: no token is left, so the first page comes before the cached rows
        RecyclerView later = rows(list(page(tab(launch(), 0), 0).getView()), 6);
        assertEquals(dataIds("videos", "0", 0, 1, 2, 3, 8, 9), ids(later));
    }

    @Test
    public void serverDownShowsErrorsThatATapRetriesAndAnEmptyCategoryShowsTheEmptyView() throws Exception {
        errorAnsweredTab(0);
        Fragment tab = failedTab(0);
        RecyclerView list = list(page(tab, 0).getView());
        tapStatus(list); // the server is back
        // After the retry the first two pages, eight rows, are in place before the next page is
        // made to fail.
        rows(list, 8);
        assertEquals("Load failed, tap to retry", serverDown(() -> {
            footer(list); // the next page is asked for, and fails
            settle();
            return footer(list);
        }));
        // With rows 0-7 at positions 0-7 and no header, position 8 is the footer, whose tap
        // retries the failed page.
        click(list, 8); // the footer, the server back
        rows(list, 10);
        titles(tab).get(4).performClick(); // MUSIC, 100005: no rows
        RecyclerView music = list(page(tab, 4).getView());
        // The empty view's text is awaited rather than read at once, as the empty category's
        // answer comes in asynchronously.
        Backend.waitFor(() -> "Nothing here yet. Tap to reload".equals(status(music)));
    }
}
