/*
 * Hosts three tab fragments in R.id.context and switches between them from the AlphaTabsIndicator.
 * At startup it reads two cached JSON strings from the MAIN_SETTINGS preferences and hands them to
 * the first two fragments. It also sends two background requests, and each reply is serialised
 * with Gson and written back under the same key with the request time. The fragments get the
 * strings read before the requests return, so fresh results only reach the UI on a later onCreate.
 * A back press exits only when it comes within two seconds of the one that showed the exit toast.
 */
package com.velvezo.yt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.youtube.player.R;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.services.yt.ItemList;
import com.velvezo.yt.services.yt.YoutubeService;
import com.velvezo.yt.statusbar.StatusBarHelper;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    /**
     * Opened in onCreate before either request is enqueued, because both request callbacks write
     * through it.
     */
    SharedPreferences preferences;
    private List<Fragment> fragments = new ArrayList<>();
    private AlphaTabsIndicator alphaTabsIndicator;
    /**
     * Time stored with the cached video channel list, loaded in onCreate and compared with the
     * current time.
     */
    private long videoChannelsLastUpdate = 0;
    /**
     * Time stored with the cached channel list, used the same way as videoChannelsLastUpdate.
     */
    private long channelsLastUpdate = 0;
    /**
     * Time of the last back press that only showed the toast; 0 until the first press.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a first press at t=0 shows the toast and stores t, a second press at t=1500
        // exits, but one at t=2500 shows the toast again and restarts the two-second window. Since
        // the field starts at 0, the first press never exits.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.exiting), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_nav);
        StatusBarHelper.applyStatusBarColor(this, Color.WHITE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        // One timestamp is shared by both requests and both callbacks, so each cache entry is
        // stamped with the time the request was sent, not when the reply arrived.
        final long now = System.currentTimeMillis();
        this.preferences = getSharedPreferences("MAIN_SETTINGS", Context.MODE_PRIVATE);

        // use cached video/channels data
        String str_video_channels =  preferences.getString("VIDEO_CHANNELS_DATA", "");
        // The first tab receives the cached string read here, which is the empty default when
        // nothing is stored yet, even if the request below refreshes the cache later.
        videoChannelsLastUpdate = preferences.getLong("VIDEO_CHANNELS_AUTO_UPDATE_TIME", 0);
        // A request is sent whenever the stored time is before now; with no stored time (0) this
        // also holds on first launch.
        if (now - videoChannelsLastUpdate > 0) {
            String clientId = AppConfig.getClientId();
            final long launchTime = AppConfig.getLaunchTime();
            YoutubeService.getService().videos_channels(AppConfig.getDefaultCategoryId(), clientId, "US", "en", launchTime, now, "......")
                    .enqueue(new retrofit2.Callback<ItemList>() {
                        @Override
                        public void onFailure(Call<ItemList> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ItemList> call, Response<ItemList> response) {
                            ItemList list = response.body();
                            // A response without a body, such as an HTTP error, leaves the old
                            // cache as it was; onFailure above also leaves it alone on network
                            // errors.
                            if (list == null) {
                                return;
                            }
                            // update channels data
                            Gson gson = new Gson();
                            String str_video_channels = gson.toJson(list);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("VIDEO_CHANNELS_DATA", str_video_channels);
                            editor.putLong("VIDEO_CHANNELS_AUTO_UPDATE_TIME", now);
                            // commit writes synchronously, so the JSON and its timestamp are saved
                            // together before this callback returns.
                            editor.commit();
                        }
                    });
        }

        // use cached channels data
        String str_channels =  preferences.getString("CHANNELS_CHANNELS_DATA", "");
        channelsLastUpdate = preferences.getLong("CHANNELS_CHANNELS_AUTO_UPDATE_TIME", 0);
        // Same request-and-cache cycle as above for the channels tab, under its own pair of keys.
        if (now - channelsLastUpdate > 0) {
            String clientId = AppConfig.getClientId();
            final long launchTime = AppConfig.getLaunchTime();
            YoutubeService.getService().channels_channels(AppConfig.getDefaultCategoryId(), clientId, "US", "en", launchTime, now, "......")
                    .enqueue(new retrofit2.Callback<ItemList>() {
                        @Override
                        public void onFailure(Call<ItemList> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ItemList> call, Response<ItemList> response) {
                            ItemList list = response.body();
                            if (list == null) {
                                return;
                            }
                            // update channels data
                            Gson gson = new Gson();
                            String str_channels = gson.toJson(list);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("CHANNELS_CHANNELS_DATA", str_channels);
                            editor.putLong("CHANNELS_CHANNELS_AUTO_UPDATE_TIME", now);
                            editor.commit();
                        }
                    });
        }

        // After recreation the fragment manager has already re-added the tab fragments, so they
        // are collected rather than built again; adding new ones would stack duplicates in the
        // container.
        if (savedInstanceState != null) {
            fragments.addAll(getSupportFragmentManager().getFragments());
        }
        if (fragments.isEmpty()) {
            // List order must match the tab order of alphaTabsIndicator, because onTabSelected
            // indexes this list by tab position.
            fragments.add(CategoryTabFragment2.newInstance(str_video_channels));
            fragments.add(CategoryTabFragment.newInstance(str_channels));
            fragments.add(RankingListFragment.newInstance("", 2));

            // add every tab fragment hidden, then show the first one
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment: fragments) {
                transaction.add(R.id.context, fragment);
                transaction.hide(fragment);
            }
            // Hidden fragments stay attached, so later tab switches keep their views and state
            // instead of recreating them.
            transaction.show(fragments.get(0));
            transaction.commit();
        }

        this.alphaTabsIndicator.setOnTabChangedListner(new com.yinglan.alphatabs.OnTabChangedListner() {
            @Override
            public void onTabSelected(int position) {
                // Every tab is hidden and the chosen one shown in a single transaction, so only
                // the selected fragment stays visible after each switch.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for(Fragment fragment: fragments) {
                    transaction.hide(fragment);
                }
                transaction.show(fragments.get(position));
                transaction.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
