/*
 * Helpers shared by the list tests. They launch MainActivity with the test backend, open bottom
 * tabs and pager pages, find each list by R.id.rv_list, and read its adapter data, row texts,
 * status view and footer. Steps that change the UI are followed by idling the main Robolectric
 * looper, and waits for loaded data go through Backend.waitFor and settle. The serverDown, failing
 * and error helpers run a step inside a changed backend state, and the step's return value carries
 * the list or fragment back out.
 */
package com.velvezo.yt.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.activity.MainActivity;
import com.velvezo.yt.activity.YoutubePlayerActivity;
import com.velvezo.yt.view.ScalePagerTitleView;
import com.velvezo.yt.services.yt.ChannelInfo;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.webview.Html5Activity;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the list tests share: launching, finding, reading and driving the lists as a user. */
public final class Lists {
    /**
     * The backend starts before the activity so that the lists' first requests can reach it;
     * setup() takes the activity through its create, start and resume steps.
     */
    static MainActivity launch() throws Exception {
        Backend.server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Checks that the intent targets the expected screen before building that screen from it, then
     * returns the list found in its decor view.
     */
    static RecyclerView open(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return list(Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView());
    }

    /** Runs a step with the backend stopped, then restarts it on its port. */
    static <T> T serverDown(Callable<T> step) throws Exception {
        return Backend.instead(null, step);
    }

    /** Opens tab i while the server answers with an error status: page 0 shows the error view. */
    static void errorAnsweredTab(int i) throws Exception {
        // The lambda returns the list only to fit the Callable shape; the result is discarded.
        Backend.failing(() -> {
            RecyclerView list = list(page(tab(launch(), i), 0).getView());
            Backend.waitFor(() -> "Could not load. Tap to retry".equals(status(list)));
            return list;
        });
    }

    /**
     * Destroys and creates the tab's view again, as leaving it for the back stack and coming back
     * does: the same titles, one page each.
     */
    static void assertRebuiltWithOnePagePerTitle(Fragment tab, List<String> names) {
        // commitNow runs each transaction at once, so the view is destroyed and created again
        // before the asserts read it.
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        // The whole title list is compared, not just the first three, so titles added again on the
        // rebuild would fail.
        assertEquals(names, texts(tab.getView().findViewById(R.id.tab_list)));
        assertEquals(names.size(), pager(tab).getAdapter().getCount());
    }

    /** After a failed pull, the footer offers the next page again. */
    static void assertPullFailsAndPagingGoesOn(RecyclerView list) throws Exception {
        // The step returns null because only its effect on the list matters.
        serverDown(() -> {
            pull(list);
            return null;
        });
        assertEquals("Load failed, tap to retry", footer(list));
    }

    /** Opens tab i, server down: page 0 shows the error view, and a tap on it fails again with a toast. */
    static Fragment failedTab(int i) throws Exception {
        // The first failed load and the failed retry both happen inside one server-down step.
        return serverDown(() -> {
            Fragment tab = tab(launch(), i);
            RecyclerView list = list(page(tab, 0).getView());
            Backend.waitFor(() -> "Could not load. Tap to retry".equals(status(list)));
            // settle lets any toast from the first failure appear before the reset, so the count
            // below sees only the retry's toast.
            settle();
            ShadowToast.reset();
            tapStatus(list);
            Backend.waitFor(() -> ShadowToast.shownToastCount() == 1);
            // After the failed retry the error text is still shown, not a loading or empty view.
            assertEquals("Could not load. Tap to retry", status(list));
            return tab;
        });
    }

    /** Taps bottom tab i (videos, channels, ranking). */
    static Fragment tab(FragmentActivity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.alphaIndicator)).getChildAt(i).performClick();
        // Idling runs the work the click posted, so the tab's fragment is in the manager below.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the manager lists the tab fragments in bottom-tab order.
        return activity.getSupportFragmentManager().getFragments().get(i);
    }

    static ViewPager pager(Fragment tab) {
        return tab.getView().findViewById(R.id.viewPager);
    }

    static Fragment page(Fragment tab, int i) {
        // Relies on the app's getItem returning the fragment already on screen, since callers read
        // its view and arguments.
        return ((FragmentPagerAdapter) pager(tab).getAdapter()).getItem(i);
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.rv_list);
    }

    static List<?> data(RecyclerView list) {
        // getData holds only the data items, so the footer and the status view never count as
        // rows.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    static RecyclerView rows(RecyclerView list, int n) throws Exception {
        // Waits for exactly n items, so n must be a count the list reaches; settle then runs
        // queued main-thread work so the views match the data.
        Backend.waitFor(() -> data(list).size() == n);
        settle();
        return list;
    }

    /** Gives answers still on the way (e.g. a refused connection) time to arrive. */
    static void settle() throws Exception {
        // Forty rounds of idle plus a 5 ms sleep, about 200 ms in all, give work posted from other
        // threads time to reach the main looper and run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static List<String> ids(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object row : data(list)) {
            // Rows must be VideoItem or ChannelInfo; any other type fails the cast.
            out.add(row instanceof VideoItem ? ((VideoItem) row).getId() : ((ChannelInfo) row).getId());
        }
        return out;
    }

    /** Ids of rows of the backend's data, picked by index. */
    static List<String> dataIds(String kind, String group, int... picks) throws Exception {
        JsonArray rows;
        // The file is named by the backend.data system property; kind picks an object, group picks
        // an array in it, and each pick indexes that array. For example, ("channels", "0", 0, 1)
        // gives the id fields of the first two rows under channels and then "0".
        try (FileReader in = new FileReader(System.getProperty("backend.data"))) {
            rows = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject(kind).getAsJsonArray(group);
        }
        List<String> out = new ArrayList<>();
        for (int i : picks) {
            out.add(rows.get(i).getAsJsonObject().get("id").getAsString());
        }
        return out;
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A matching view's own children are not searched; otherwise the search goes depth-first
        // in child order.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The visible texts under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) {
            // Hidden or empty TextViews are skipped, so unused lines in a layout do not shift the
            // positions of the others.
            if (text.getVisibility() == View.VISIBLE && text.length() > 0) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** The status view (loading, empty, error) shown instead of rows. */
    static String status(RecyclerView list) {
        // Returns null while there are rows or more than one child is laid out; with no data, the
        // only child is the status view, and its texts are joined.
        return data(list).isEmpty() && list.getChildCount() == 1 ? String.join("", texts(list.getChildAt(0))) : null;
    }

    static void tapStatus(RecyclerView list) {
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
    }

    static String footer(RecyclerView list) {
        // Scrolling to the last adapter position brings the footer on screen, which can also make
        // the list ask for its next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child that is laid out is taken to be the footer.
        return String.join("", texts(list.getChildAt(list.getChildCount() - 1)));
    }

    /**
     * A finger drags the list down and lets go: the layout starts its spinner, and would call its
     * listener when the spinner's animation ends, which Robolectric does not report; so it is called here.
     */
    public static void pull(RecyclerView list) throws Exception {
        // The swipe layout only starts a refresh when the list cannot scroll up, so the list is
        // moved to the top first.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // All events share one down time t, and their event times rise, so the layout reads them
        // as one gesture.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Ten moves, 40 px apart from y=40 to y=400, then a release at y=400.
        for (int y = 40; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
        // The layout must be refreshing here, or the drag did not count as a pull.
        assertTrue(layout.isRefreshing());
        // mListener is SwipeRefreshLayout's private field for its OnRefreshListener; reflection
        // reaches it so onRefresh can be called by hand.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Waits until the list's code clears the refreshing state, which happens once the refresh
        // has been handled.
        Backend.waitFor(() -> !layout.isRefreshing());
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the scroll
        // and idle before it bring the row on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the next activity started, or null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertWebPage(String url, Intent intent) {
        assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
    }

    static void assertPlayer(String video, long category, String name, Intent intent) {
        assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The video is passed as a VideoItem parcelable under FEED and compared by its id.
        assertEquals(video, intent.<VideoItem>getParcelableExtra("FEED").getId());
        // With -1 as the default, a missing CATEGORYID fails unless -1 is expected.
        assertEquals(category, intent.getLongExtra("CATEGORYID", -1));
        // Country, language and category name are joined with spaces so that one assert reports
        // all three; country and language must be US and en.
        assertEquals("US en " + name, intent.getStringExtra("COUNTRY") + " " + intent.getStringExtra("LANG")
                + " " + intent.getStringExtra("CATEGORYNAME"));
    }

    /** Taps the channel name, the clickable part of "channel · category". */
    static void tapChannelName(View row, String name) {
        TextView line = row.findViewById(R.id.annotation);
        Spanned text = (Spanned) line.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one ClickableSpan must exist, and it must cover just the channel name.
        assertEquals(1, spans.length);
        assertEquals(name, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // The span's onClick is called directly, in place of a tap inside its range.
        spans[0].onClick(line);
    }

    static List<ScalePagerTitleView> titles(Fragment tab) {
        return views(tab.getView().findViewById(R.id.tab_list), ScalePagerTitleView.class);
    }

    static void assertSelected(List<ScalePagerTitleView> titles, int selected) {
        for (int i = 0; i < titles.size(); i++) {
            // The selected title is black at full scale; every other title is grey at 0.75,
            // compared within 0.001.
            float scale = i == selected ? 1f : 0.75f;
            assertEquals("title " + i, i == selected ? Color.BLACK : Color.GRAY, titles.get(i).getCurrentTextColor());
            assertEquals("title " + i, scale, titles.get(i).getScaleX(), 0.001f);
            assertEquals("title " + i, scale, titles.get(i).getScaleY(), 0.001f);
        }
    }
}
