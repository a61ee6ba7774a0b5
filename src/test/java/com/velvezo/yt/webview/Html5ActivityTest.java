/*
 * Robolectric tests of the in-app web page activity. One test opens it by tapping a row of the
 * main list and checks the URL its WebView loaded. The other starts it from the application
 * context and checks that back walks the WebView's history before the activity finishes. open()
 * builds the activity from a captured intent and keeps its controller in page, which close() shuts
 * after each test along with main.
 */
package com.velvezo.yt.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {
    private static final String CHANNEL = "https://m.youtube.com/channel/UC8fRk2bQp0xLz4yVw1cTeHg";
    private static final String VIDEO = "https://m.youtube.com/watch?v=TyGJMuHbEL3";
    private ActivityController<MainActivity> main;
    private ActivityController<Html5Activity> page;

    @Before
    public void startBackend() throws Exception {
        Backend.server();
    }

    @After
    public void close() {
        if (page != null) page.close();
        if (main != null) main.close();
    }

    @Test
    public void mainListRowWithUrlOpensItsPage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager tabs = main.get().findViewById(R.id.viewPager);
        // getView() is non-null only if getItem(0) hands back the fragment the pager already
        // shows, not a new one.
        RecyclerView rows = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.rv_list);
        // Rows arrive only after the backend answers, so the test waits for the first one before
        // tapping it.
        Backend.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick(); // "Late night piano in the rain", url VIDEO
        assertEquals(VIDEO, shadowOf(open(shadowOf(main.get()).getNextStartedActivity())).getLastLoadedUrl());
    }

    @Test
    public void opensFromApplicationContextAndBackGoesBackInItsHistoryBeforeClosing() {
        Application app = RuntimeEnvironment.getApplication();
        Html5Activity.start(app, CHANNEL);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebView web = open(intent);
        assertEquals(CHANNEL, shadowOf(web).getLastLoadedUrl());

        // ShadowWebView keeps no history of its own: the test records the pages as a WebView
        // does, the opened one and then a link followed on it.
        shadowOf(web).pushEntryToHistory(CHANNEL);
        web.loadUrl(VIDEO);
        shadowOf(web).pushEntryToHistory(VIDEO);
        // With two history entries, the first back returns to the channel page and keeps the
        // activity open.
        page.get().onBackPressed();
        assertEquals(CHANNEL, web.getUrl());
        assertFalse(page.get().isFinishing());
        // Only one entry is left now, so this back finishes the activity.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
    }

    private WebView open(Intent intent) {
        assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(Html5Activity.class, intent).setup();
        return (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
    }
}
