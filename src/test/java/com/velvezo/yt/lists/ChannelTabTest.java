/*
 * Drives the channels bottom tab of the main screen through the shared helpers in Lists. It checks
 * the country titles, the channel rows each country page loads and what tapping a row or an avatar
 * starts. It also checks title selection, that a pull does not duplicate rows, the cached page on
 * reopening, and the error and empty views. Each test launches a fresh MainActivity with the
 * backend started, and compares row ids with the backend data file through dataIds rather than
 * hard-coded ids.
 */
package com.velvezo.yt.lists;

import static com.velvezo.yt.lists.Lists.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.view.ScalePagerTitleView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The channel tab (CategoryTabFragment) and its country lists (ChannelFragment). */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabTest {

    @Test
    public void channelTabShowsCountryTitlesAndTheFirstCountrysChannelsToTheEnd() throws Exception {
        // Index 1 is the channels tab; tab() idles the main looper, so the fragment and its view
        // exist before they are read.
        Fragment tab = tab(launch(), 1);
        List<String> names = texts(tab.getView().findViewById(R.id.tab_list));
        // Only the first three titles are fixed here; the whole list is kept in names for the
        // page-count, rebuild and argument checks.
        assertEquals(Arrays.asList("ALL", "US", "JP"), names.subList(0, 3));
        // One pager page per title, so page i belongs to title i in the loop below.
        assertEquals(names.size(), pager(tab).getAdapter().getCount());
        RecyclerView list = rows(list(page(tab, 0).getView()), 6); // page 0 is country 0: 4 rows, then 2
        assertEquals(dataIds("channels", "0", 0, 1, 2, 3, 4, 5), ids(list));
        // The second visible text keeps its trailing space, since texts() reads the TextView
        // content unchanged.
        assertEquals(Arrays.asList("Northside Sessions - US", "6,224,382 . 170,149,705 "), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Pixel Harbor - JP", "Official artist channel "), texts(list.getChildAt(2)));
        // Row 4 lies below the first screen, so row() scrolls to it before its view holder is
        // read.
        assertEquals(Arrays.asList("Lab Bench Daily", "7,720,530 . 92,366,527 "), texts(row(list, 4)));
        // footer() scrolls to the last adapter item, so this also shows that paging stopped after
        // the second page.
        assertEquals("No more data", footer(list));
        assertRebuiltWithOnePagePerTitle(tab, names);
        Set<Long> countries = new HashSet<>(); // each title asks for its own country
        for (int i = 0; i < names.size(); i++) {
            // PARAM_CHANNEL_ID comes from each page fragment's arguments; a set as large as names
            // means no two titles share a value.
            countries.add(page(tab, i).getArguments().getLong("PARAM_CHANNEL_ID"));
        }
        assertEquals(names.size(), countries.size());
    }

    @Test
    public void rowAndAvatarOpenTheChannelUrlOrTheAddressBuiltFromItsId() throws Exception {
        RecyclerView list = rows(list(page(tab(launch(), 1), 0).getView()), 6);
        // Row 0 has its own url, so the web page opens at that url and a toast shows the channel
        // name.
        click(list, 0);
        assertWebPage("https://m.youtube.com/channel/UCEov4QbKDFq1Y3gqSmPsSCd", started());
        assertEquals("Northside Sessions", ShadowToast.getTextOfLatestToast());
        click(list, 1); // no url
        // Without a url, the address is built from the channel's id.
        assertWebPage("https://m.youtube.com/channel/UCRcAQX9VjUPC94TNWLAVYFe", started());
        // The avatar has its own click handler and must lead to the same address as its row.
        list.getChildAt(0).findViewById(R.id.channelAvatar).performClick();
        assertWebPage("https://m.youtube.com/channel/UCEov4QbKDFq1Y3gqSmPsSCd", started());
        list.getChildAt(1).findViewById(R.id.channelAvatar).performClick();
        assertWebPage("https://m.youtube.com/channel/UCRcAQX9VjUPC94TNWLAVYFe", started());
    }

    @Test
    public void tappingATitleSelectsItsCountryAndAPullKeepsItsRowsOnce() throws Exception {
        Fragment tab = tab(launch(), 1);
        List<ScalePagerTitleView> titles = titles(tab);
        titles.get(1).performClick(); // US, 100043: one page of 2 rows
        assertEquals(1, pager(tab).getCurrentItem());
        // assertSelected checks the colour and scale of every title, so a title left selected
        // would fail too.
        assertSelected(titles, 1);
        RecyclerView list = rows(list(page(tab, 1).getView()), 2);
        pull(list); // no token left: the first page again, whose rows are all shown already
        // Still the same two ids, so the refreshed first page was not added a second time.
        assertEquals(dataIds("channels", "100043", 0, 1), ids(list));
        assertEquals("No more data", footer(list));
        titles.get(3).performClick(); // ES, 100034: two pages of 4 rows on the screen
        RecyclerView spain = rows(list(page(tab, 3).getView()), 8);
        pull(spain); // rows 0-3, not the next page (8, 9)
        assertEquals(dataIds("channels", "100034", 0, 1, 2, 3, 4, 5, 6, 7), ids(spain));
    }

    @Test
    public void reopeningWithinTheIntervalShowsTheCachedPageWithoutARequest() throws Exception {
        rows(list(page(tab(launch(), 1), 0).getView()), 6); // the cached page is the last one: rows 4, 5
        // The second launch runs with the backend stopped, so any rows it shows must come from a
        // cache.
        RecyclerView again = serverDown(() -> {
            RecyclerView list = list(page(tab(launch(), 1), 0).getView());
            // settle lets a refused request, if one was made, reach its error state before the
            // list is read.
            settle();
            return list;
        });
        assertEquals(dataIds("channels", "0", 4, 5), ids(again));
        // a failed request would show "Load failed, tap to retry" (toasts here may come from the video tab)
        assertEquals("No more data", footer(again));
    }

    @Test
    public void serverDownShowsErrorAndToastAndATapRetriesAndAnEmptyCountryShowsTheEmptyView() throws Exception {
        // The first open gets an error status and the second finds the server down; both must end
        // on the error view.
        errorAnsweredTab(1);
        Fragment tab = failedTab(1);
        RecyclerView list = list(page(tab, 0).getView());
        tapStatus(list); // the server is back
        // The retry tap loads both pages of country 0 again.
        rows(list, 6);
        titles(tab).get(2).performClick(); // JP, 100023: no rows
        RecyclerView japan = list(page(tab, 2).getView());
        // The empty country shows a status text of its own, distinct from the error text.
        Backend.waitFor(() -> "Nothing here yet. Tap to reload".equals(status(japan)));
    }
}
