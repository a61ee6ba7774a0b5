/*
 * Drives a full launch through Robolectric and prints what the screen shows instead of asserting
 * it. Each pass resolves the launcher activity from the package's launch intent, builds it through
 * setup, blocks in Backend.waitFor until the first list shows a real row and the channels data is
 * stored, then walks the views with texts. The second pass runs in the same test, against the
 * preferences the first pass left behind.
 */
package com.velvezo.yt;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.youtube.player.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): the stand-in backend, then the app as Android runs it, the manifest's
 * application and then its launcher activity, twice; prints what the main screen shows. Not part of
 * the test run (no *Test name): mvn -q test -Dtest=AppStart [-Dbackend.data=file.json]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + Backend.server().url());
        for (String launch : new String[] {"first launch", "second launch"}) {
            // The class comes from the launch intent rather than a fixed name, so the run follows
            // whichever activity the manifest marks as launcher.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // try-with-resources closes the controller at the end of each pass, so the first
            // activity is torn down before the second is built.
            try (ActivityController<? extends Activity> controller =
                         Robolectric.buildActivity(launcher, intent).setup()) {
                Activity activity = controller.get();
                RecyclerView list = firstList(activity);
                String loading = activity.getString(R.string.loading);
                // Both conditions must hold: the first row no longer shows the loading text, and
                // CHANNELS_CHANNELS_DATA has been stored, which the second pass then reads.
                Backend.waitFor(() -> list.getChildCount() > 0 && !texts(list.getChildAt(0)).contains(loading)
                        && activity.getSharedPreferences("MAIN_SETTINGS", 0).contains("CHANNELS_CHANNELS_DATA"));
                System.out.println("== " + launch + ": " + activity.getClass().getSimpleName());
                System.out.println("tabs: " + texts(activity.findViewById(R.id.alphaIndicator)));
                // Only fragments whose view contains a tab_list strip print titles; the null check
                // skips the others.
                for (Fragment tab : ((android.support.v4.app.FragmentActivity) activity)
                        .getSupportFragmentManager().getFragments()) {
                    View strip = tab.getView().findViewById(R.id.tab_list);
                    if (strip != null) {
                        System.out.println(tab.getClass().getSimpleName() + " titles: " + texts(strip));
                    }
                }
                System.out.println("first list:");
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + texts(list.getChildAt(i)));
                }
            }
        }
        // Reached only when both passes finish; a timed-out wait throws before it and leaves the
        // server running.
        Backend.server().stop();
    }

    /**
     * Path: fragment 0 of the activity, then its viewPager, then adapter item 0, then that page's
     * rv_list. It needs getItem(0) to return a fragment whose view already exists, or getView() is
     * null and the call throws.
     */
    private static RecyclerView firstList(Activity activity) {
        Fragment videos = ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = videos.getView().findViewById(R.id.viewPager);
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        return page.getView().findViewById(R.id.rv_list);
    }

    /**
     * Depth-first, in child order: a TextView adds its text only when visible and non-empty, so
     * placeholders and hidden labels do not print. A ViewGroup's own visibility is not checked,
     * and any other view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (view.getVisibility() == View.VISIBLE && !text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
