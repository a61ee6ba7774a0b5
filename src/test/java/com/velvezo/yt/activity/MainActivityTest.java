/*
 * Robolectric tests of MainActivity against the local backend: the client id and install time the
 * application stores, the three tabs and which of them is hidden, the built-in lists on a first
 * launch and the stored lists on later ones, stored lists surviving error answers, recreation, and
 * the double-back exit. The helpers read state through the fragment manager's fragment list, whose
 * order matches the tabs. Within one test every activity built shares the same preferences, which
 * is how the second launch sees what the first stored.
 */
package com.velvezo.yt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.youtube.player.R;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.Backend;
import com.velvezo.yt.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Backend.server() starts the server only on its first call in the JVM and points the app at
     * it, so each test talks to the same running backend.
     */
    @Before
    public void setUp() throws Exception {
        Backend.server();
    }

    @Test
    public void firstLaunchShowsTabsAndNextLaunchUsesStoredLists() throws Exception {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
        // Defaults of "" and 0 make the checks below fail if the application stored nothing: ""
        // does not match 32 lowercase hex characters.
        String clientId = settings.getString("SETTINGS_CLIENT_ID", "");
        long installTime = settings.getLong("SETTINGS_APP_INSTALL_TIME", 0);
        assertTrue(clientId, clientId.matches("[0-9a-f]{32}"));
        assertTrue(installTime > 0);
        assertEquals(clientId, AppConfig.getClientId());

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Color.WHITE, first.getWindow().getStatusBarColor());
        ViewGroup tabs = first.findViewById(R.id.alphaIndicator);
        assertEquals(Arrays.asList("VIDEOS", "CHANNELS", "RANKING"), texts(tabs));
        // One flag per fragment in tab order: videos shown, channels and ranking hidden.
        assertEquals(Arrays.asList(false, true, true), hidden(first));
        tabs.getChildAt(2).performClick();
        // The click's fragment transaction commits through the main looper; without idle the
        // hidden flags would still show the old tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, true, false), hidden(first));
        // nothing stored yet: the built-in lists
        assertEquals(16, titles(first, 0).size());
        assertEquals("ALL", titles(first, 1).get(0));

        SharedPreferences main = first.getSharedPreferences("MAIN_SETTINGS", 0);
        // The lists are fetched on other threads and stored when the answers arrive; waiting for
        // both keys makes the second launch read stored data and not the built-in lists.
        Backend.waitFor(() -> main.contains("VIDEO_CHANNELS_DATA") && main.contains("CHANNELS_CHANNELS_DATA"));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("FOR YOU", "SPORTS", "MUSIC", "GAMING", "NEWS"), titles(second, 0));
        assertEquals(Arrays.asList("ALL", "US", "JP"), titles(second, 1));

        // the application starting again keeps the id and the install time
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(clientId, AppConfig.getClientId());
        assertEquals(installTime, settings.getLong("SETTINGS_APP_INSTALL_TIME", 0));
    }

    @Test
    public void errorAnswersKeepTheStoredLists() throws Exception {
        SharedPreferences main = RuntimeEnvironment.getApplication().getSharedPreferences("MAIN_SETTINGS", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> main.contains("VIDEO_CHANNELS_DATA") && main.contains("CHANNELS_CHANNELS_DATA"));
        // While failing runs, every request gets status 500 and its path is recorded, so waiting
        // on both paths proves both list requests were made.
        Backend.failing(() -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            Backend.waitFor(() -> Backend.failed.contains("/yt/videos/channels") && Backend.failed.contains("/yt/channels/channels"));
            // The path is recorded as the response is sent; the sleep and idle give the app time
            // to receive and handle the 500 before the real backend returns.
            Thread.sleep(300); // the answers reach the app
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        });
        // Built after the backend is restored, yet it still shows the lists stored before the
        // 500s, so the error answers did not overwrite them.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("FOR YOU", "SPORTS", "MUSIC", "GAMING", "NEWS"), titles(next, 0));
        assertEquals(Arrays.asList("ALL", "US", "JP"), titles(next, 1));
    }

    @Test
    public void recreatedScreenKeepsItsThreeTabs() throws Exception {
        // recreate destroys and rebuilds the activity; a three-element list fails if restoring
        // leaves more fragments than tabs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(Arrays.asList(false, true, true), hidden(activity));
        ((ViewGroup) activity.findViewById(R.id.alphaIndicator)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false, true), hidden(activity));
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String exiting = activity.getString(R.string.exiting);

        activity.onBackPressed();
        assertEquals(exiting, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The sleep lets real time pass beyond two seconds, so the next press counts as a first
        // press again and only shows the toast; the press after it, within two seconds, finishes.
        Thread.sleep(2100); // the app reads the wall clock
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(exiting, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns one entry per fragment in getFragments order, which the tests read as videos,
     * channels, ranking.
     */
    private static List<Boolean> hidden(MainActivity activity) {
        List<Boolean> out = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            out.add(fragment.isHidden());
        }
        return out;
    }

    private static List<String> titles(MainActivity activity, int tab) {
        // tab indexes getFragments directly, so 0 is the videos tab and 1 the channels tab.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        return texts(fragment.getView().findViewById(R.id.tab_list));
    }

    /**
     * Keeps hidden and empty texts as well, so a count such as 16 covers every TextView in the
     * strip.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
