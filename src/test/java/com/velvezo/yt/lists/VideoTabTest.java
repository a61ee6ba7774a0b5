package com.velvezo.yt.lists;

import static com.velvezo.yt.lists.Lists.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.activity.YoutubePlayerActivity;
import com.velvezo.yt.c.ScalePagerTitleView;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.webview.Html5Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video tab (CategoryTabFragment2) and its category lists (VideoListFragment). */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

    @Test
    public void videoTabShowsCategoryTitlesAndTheFirstCategorysVideos() throws Exception {
        Fragment tab = tab(launch(), 0);
        List<String> names = new ArrayList<>();
        for (ScalePagerTitleView title : titles(tab)) {
            names.add(title.getText().toString());
        }
        assertEquals(Arrays.asList("FOR YOU", "SPORTS", "ENTERTAINMENT", "TECHNOLOGY", "MUSIC"), names.subList(0, 5));
        assertEquals(names.size(), pager(tab).getAdapter().getCount());
        // page 0 is category 0: its first page, then the next one as its end comes into reach
        RecyclerView list = rows(list(page(tab, 0).getView()), 8);
        assertEquals(dataIds("videos", "0", 0, 1, 2, 3, 4, 5, 6, 7), ids(list));
        assertEquals(Arrays.asList(" 6:04 ", "Late night piano in the rain", "Northside Sessions · Music",
                "2 days ago · 1,358,553 views · 36,717 likes"), texts(list.getChildAt(0)));
    }

    @Test
    public void swipingOrTappingSelectsAPageAndOnlyItsTitleIsBlackAndFullSize() throws Exception {
        Fragment tab = tab(launch(), 0);
        ViewPager pager = pager(tab);
        List<ScalePagerTitleView> titles = titles(tab);
        assertSelected(titles, 0);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        assertEquals(0.85f, titles.get(0).getScaleX(), 0.001f); // half way, the titles blend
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
        assertWebPage("https://m.youtube.com/watch?v=TyGJMuHbEL3", started());
        click(list, 3); // url "watch-page"
        assertWebPage("https://m.youtube.com/watch?v=6umfXfKm_r5", started());
        click(list, 1); // no url
        Intent player = started();
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("2HPcHyGcFRl", player.<VideoItem>getParcelableExtra("FEED").getId());
        assertEquals(0L, player.getLongExtra("CATEGORYID", -1));
        assertEquals("FOR YOU", player.getStringExtra("CATEGORYNAME"));
        assertEquals("US", player.getStringExtra("COUNTRY"));
        assertEquals("en", player.getStringExtra("LANG"));
    }

    @Test
    public void pullPutsThePageOfTheCurrentTokenFirstAndKeepsTheOlderRowsOnce() throws Exception {
        RecyclerView list = rows(list(page(tab(launch(), 0), 0).getView()), 8);
        pull(list); // sends the next token "8": rows 8, 9 and the end
        refreshed(list);
        assertEquals(dataIds("videos", "0", 8, 9, 0, 1, 2, 3, 4, 5, 6, 7), ids(list));
        assertEquals("No more data", footer(list));
        pull(list); // no token left: the first page, rows already shown not repeated
        refreshed(list);
        assertEquals(dataIds("videos", "0", 0, 1, 2, 3, 8, 9, 4, 5, 6, 7), ids(list));
    }

    @Test
    public void reopeningWithinTheIntervalShowsTheCachedPageAndSendsNoRequest() throws Exception {
        RecyclerView first = rows(list(page(tab(launch(), 0), 0).getView()), 8);
        scrollToEnd(first);
        rows(first, 10); // the cached page is now the last one: rows 8 and 9
        BackendServer server = Backend.server();
        int port = server.port();
        server.stop();
        try {
            RecyclerView again = list(page(tab(launch(), 0), 0).getView());
            settle();
            assertEquals(dataIds("videos", "0", 8, 9), ids(again));
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals("No more data", footer(again));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void serverDownShowsErrorAndATapRetriesAndAnEmptyCategoryShowsTheEmptyView() throws Exception {
        BackendServer server = Backend.server();
        int port = server.port();
        server.stop();
        Fragment tab;
        RecyclerView list;
        try {
            tab = tab(launch(), 0);
            list = list(page(tab, 0).getView());
            Backend.waitFor(() -> "Could not load. Tap to retry".equals(status(list)));
            assertNotNull(ShadowToast.getTextOfLatestToast());
        } finally {
            server.start(port);
        }
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        rows(list, 8);
        titles(tab).get(4).performClick(); // MUSIC, 100005: no rows
        RecyclerView music = list(page(tab, 4).getView());
        Backend.waitFor(() -> "Nothing here yet. Tap to reload".equals(status(music)));
    }

    private static List<ScalePagerTitleView> titles(Fragment tab) {
        List<ScalePagerTitleView> out = new ArrayList<>();
        collect(tab.getView().findViewById(R.id.tab_list), out);
        return out;
    }

    private static void collect(View view, List<ScalePagerTitleView> out) {
        if (view instanceof ScalePagerTitleView) {
            out.add((ScalePagerTitleView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void assertSelected(List<ScalePagerTitleView> titles, int selected) {
        for (int i = 0; i < titles.size(); i++) {
            ScalePagerTitleView title = titles.get(i);
            assertEquals("colour of title " + i, i == selected ? Color.BLACK : Color.GRAY, title.getCurrentTextColor());
            assertEquals("scale of title " + i, i == selected ? 1f : 0.75f, title.getScaleX(), 0.001f);
            assertEquals("scale of title " + i, i == selected ? 1f : 0.75f, title.getScaleY(), 0.001f);
        }
    }

    /** Taps the channel name, the clickable part of the "channel · category" line. */
    static void tapChannelName(View row, String name) {
        TextView line = row.findViewById(R.id.annotation);
        Spanned text = (Spanned) line.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(name, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(line);
    }

    static void assertWebPage(String url, Intent intent) {
        assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
    }
}
