package com.velvezo.yt.lists;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rd.youtube.player.R;
import com.velvezo.yt.Backend;
import com.velvezo.yt.activity.MainActivity;
import com.velvezo.yt.services.yt.ChannelInfo;
import com.velvezo.yt.services.yt.VideoItem;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the list tests share: launching, finding the lists, reading and driving them as a user. */
final class Lists {
    private Lists() {
    }

    static MainActivity launch() throws Exception {
        Backend.server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps bottom tab i (0 videos, 1 channels, 2 ranking) and returns its fragment. */
    static Fragment tab(FragmentActivity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.alphaIndicator)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(i);
    }

    static ViewPager pager(Fragment tab) {
        return tab.getView().findViewById(R.id.viewPager);
    }

    static Fragment page(Fragment tab, int i) {
        return ((FragmentPagerAdapter) pager(tab).getAdapter()).getItem(i);
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.rv_list);
    }

    static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** Waits for the list to hold n rows, then lets the looper settle. */
    static RecyclerView rows(RecyclerView list, int n) throws Exception {
        Backend.waitFor(() -> data(list).size() == n);
        settle();
        return list;
    }

    /** Gives answers that may still come (e.g. a refused connection) time to arrive. */
    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static List<String> ids(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object row : data(list)) {
            out.add(row instanceof VideoItem ? ((VideoItem) row).getId() : ((ChannelInfo) row).getId());
        }
        return out;
    }

    /** Ids of the rows of a group in stubs/data/backend.json ("videos" or "channels"), picked by index. */
    static List<String> dataIds(String kind, String group, int... picks) throws Exception {
        List<String> all = new ArrayList<>();
        try (FileReader in = new FileReader(System.getProperty("backend.data", "stubs/data/backend.json"))) {
            for (JsonElement row : new JsonParser().parse(in).getAsJsonObject().getAsJsonObject(kind).getAsJsonArray(group)) {
                all.add(row.getAsJsonObject().get("id").getAsString());
            }
        }
        List<String> out = new ArrayList<>();
        for (int i : picks) {
            out.add(all.get(i));
        }
        return out;
    }

    /** The visible, non-empty texts under a view, in order. */
    static List<String> texts(View view) {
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

    /** The text of the status view (loading, empty, error) the list shows instead of rows. */
    static String status(RecyclerView list) {
        return data(list).isEmpty() && list.getChildCount() == 1 ? String.join("", texts(list.getChildAt(0))) : null;
    }

    /** The load-more footer's text, scrolled into view. */
    static String footer(RecyclerView list) {
        scrollToEnd(list);
        return String.join("", texts(list.getChildAt(list.getChildCount() - 1)));
    }

    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger drags the list down from its top and lets go: the layout starts its spinner. It calls
     * its listener when the spinner's view animation ends, which Robolectric's animation runner does
     * not report, so the listener is then called as the layout would.
     */
    static void pull(RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits until a pull's answer has been shown and the spinner stopped. */
    static void refreshed(RecyclerView list) throws Exception {
        Backend.waitFor(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    /** Taps the row at an adapter position, scrolled into view. */
    static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
