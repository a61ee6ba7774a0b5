/*
 * Shows a paged, pull-to-refresh list of videos for one channel, fetched through YoutubeService
 * and cached per channel in SharedPreferences. onCreate reads the channel from the arguments,
 * builds the per-channel keys, loads the refresh interval and the last cached page, and creates
 * the adapter. onCreateView wires up the views, shows the cached page at once, and starts a
 * refresh when the last update is older than the interval. loadVideos sends the request, and
 * handleResponse merges or appends the results, stores the time and the page JSON, and sets the
 * load-more state from nextPageToken. The shared loading flag lets only one request run at a time.
 */
package com.velvezo.yt.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.adapter.YoutubeVideoListAdapter;
import com.velvezo.yt.services.yt.Category;
import com.velvezo.yt.services.yt.Item;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.services.yt.VideoPage;
import com.velvezo.yt.services.yt.YoutubeService;
import com.velvezo.yt.utils.CommonUtils;
import com.velvezo.yt.webview.Html5Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoListFragment extends Fragment {
    public static String TAG = "VideoListFragment";
    /**
     * The "VIDEOS_SETTINGS" store holds the refresh interval and, for each channel, the last
     * update time and the last page received.
     */
    SharedPreferences prefs;
    /**
     * These three views take turns as the adapter's empty view. Each is detached from its old
     * parent before it is set again.
     */
    private View loadingView, errorView, emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private YoutubeVideoListAdapter adapter;
    private HashMap<String, Category> channelMap;
    private String region = "US", language = "en";
    /**
     * Stays -1 until onCreate reads the arguments. The per-channel keys are built from it.
     */
    private long channelId = -1;
    private String channelText = "";
    /**
     * Overwritten in loadVideos before each request.
     */
    private String sourceTag = "";
    /**
     * An empty string means no page yet. A null value from the server means there are no more
     * pages.
     */
    private String nextPageToken = "";
    /**
     * This initializer runs while channelId is still -1, so the key is rebuilt in onCreate once
     * the id is known.
     */
    private String lastUpdateKey = "LastUpdateTime" + channelId;
    /**
     * onCreate replaces this with a per-channel key, so channels do not share one cache.
     */
    private String cacheKey = "SETTINGS_LAST_DATA";
    /**
     * Cleared once the cached page has been shown, so later onCreateView calls on the same
     * instance skip the cache.
     */
    boolean firstLoad = true;
    VideoPage cachedResponse = null;
    private long lastUpdateTime = 0;
    /**
     * 10 minutes (1000 * 60 * 10 = 600000 ms). onCreate replaces it with the stored
     * AUTO_UPDATE_TIME value.
     */
    private long refreshIntervalMillis = 1000 * 60 * 10;

    private boolean loading = false;

    /**
     * These bundle keys must match the ones read back in onCreate.
     */
    public static Fragment newInstance(Item item) {
        Fragment fragment = new VideoListFragment();
        Bundle b = new Bundle();
        b.putLong("PARAM_CHANNEL_ID", item.getId());
        b.putString("PARAM_CHANNEL_TEXT", item.getName());
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Replaces the list with videos. A null or empty list leaves the list as it is. With pageLoad
     * true nothing else happens. Otherwise old items are kept too: current [A,B,C] and new [C,D]
     * give [C,D], then A and B are added, giving [C,D,A,B]. curData is read before setNewData so
     * the old items can still be compared.
     */
    private void showVideos(boolean pageLoad, List videos) {
        int count = videos == null ? 0 : videos.size();
        if (count > 0) {
            List<VideoItem> curData = adapter.getData();
            adapter.setNewData(videos);
            if (pageLoad) {
                return;
            }
            // Only the keys are used; the value 1 is just a marker for the ids in the new list.
            HashMap<String, Integer> map = new HashMap<>();
            for (int i = 0; i < videos.size(); i++) {
                Object obj = videos.get(i);
                if (obj != null && obj instanceof VideoItem) {
                    map.put(((VideoItem) obj).getId(), 1);
                }
            }
            // Previously shown videos that are not in the new list are appended after it
            List<Object> delVideos = new ArrayList<>();
            for (int i = 0; i < curData.size(); i++) {
                Object obj = curData.get(i);
                if (obj != null && obj instanceof VideoItem) {
                    String id = ((VideoItem) obj).getId();
                    if (!map.containsKey(id)) {
                        delVideos.add(obj);
                    }
                }
            }
            if (!delVideos.isEmpty()) {
                adapter.addData(delVideos);
            }
        }
    }

    /**
     * Only one request runs at a time; a call made while one is in flight is dropped, not queued.
     * With refresh true the first page is asked for and merged, pageLoad passed on to showVideos;
     * with refresh false the next page is appended.
     */
    private void loadVideos(final boolean refresh, final boolean pageLoad) {
        if (loading) {
            return;
        }
        loading = true;

        // The loading view becomes the empty view. The old one is removed from its parent first,
        // because an Android view can be attached to only one parent.
        View emptyView = adapter.getEmptyView();
        removeFromParent(emptyView);
        adapter.setEmptyView(loadingView);

        long launchTime = AppConfig.getLaunchTime();
        long reqTime = System.currentTimeMillis();
        sourceTag = "......";
        String clientId = AppConfig.getClientId();
        // On refresh an empty token asks for the first page. Otherwise the token saved from the
        // last response continues paging.
        Call<VideoPage> call = YoutubeService.getService().videos_list(
                AppConfig.getDefaultCategoryId(),
                clientId,
                region,
                language,
                channelId,
                channelText,
                refresh ? "" : nextPageToken,
                launchTime,
                reqTime,
                sourceTag);
        // Runs asynchronously. Retrofit delivers these callbacks on the Android main thread, so
        // they can update views directly.
        call.enqueue(new Callback<VideoPage>() {
            @Override
            public void onResponse(Call<VideoPage> call,
                    Response<VideoPage> response) {
                VideoPage result = response.body();
                handleResponse(refresh, pageLoad, result);
                // Turns load-more back on after reloadVideos turned it off.
                adapter.setEnableLoadMore(true);
                swipeRefreshLayout.setRefreshing(false);
                // Cleared last, so the next loadVideos call is accepted only after all UI updates
                // are done.
                loading = false;
            }

            @Override
            public void onFailure(Call<VideoPage> call, Throwable t) {
                Toast.makeText(VideoListFragment.this.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                View emptyView = adapter.getEmptyView();
                removeFromParent(emptyView);
                adapter.setEmptyView(errorView);
                adapter.loadMoreFail();
                adapter.setEnableLoadMore(true);
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }

    /**
     * A null body (an error status) shows the error view and fails load-more, as a failed call
     * does.
     */
    private void handleResponse(boolean refresh, boolean pageLoad, VideoPage result) {
        if (result == null) {
            removeFromParent(adapter.getEmptyView());
            adapter.setEmptyView(errorView);
            adapter.loadMoreFail();
            return;
        }

        nextPageToken = result.getNextPageToken();
        List<VideoItem> curData = adapter.getData();
        List<VideoItem> videos = result.getVideos();
        int count = videos == null ? 0 : videos.size();

        if (count > 0) {
            // A refresh merges the new videos through showVideos; a load-more appends them to the
            // end.
            if (refresh) {
                showVideos(pageLoad, videos);
            }
            else {
                adapter.addData(videos);
            }

            // The time and cache are saved only for a non-empty page, so an empty reply keeps the
            // old cache and timer. The cache holds whatever page came last, including one from
            // load-more.
            lastUpdateTime = System.currentTimeMillis();
            prefs.edit().putLong(lastUpdateKey, lastUpdateTime).apply();

            Gson gson = new Gson();
            String res = gson.toJson(result);
            prefs.edit().putString(cacheKey, res).apply();
        }
        else {
            // The empty view is shown only when nothing is listed; otherwise the current list
            // stays.
            if (curData.isEmpty()) {
                View emptyView = adapter.getEmptyView();
                removeFromParent(emptyView);
                adapter.setEmptyView(this.emptyView);
            }
        }

        // A null token ends load-more. Otherwise the footer resets so the next page can be
        // requested.
        if (nextPageToken == null) {
            adapter.loadMoreEnd(false);
        }
        else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Load-more stays off until the request ends, so it cannot start during a pull-to-refresh.
     */
    private void reloadVideos() {
        adapter.setEnableLoadMore(false);
        loadVideos(true, false);
    }

    private void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.rd.youtube.player.R.layout.layout_recycleview_list, container, false);
        this.recyclerView = view.findViewById(com.rd.youtube.player.R.id.rv_list);
        swipeRefreshLayout = view.findViewById(com.rd.youtube.player.R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inflated with the RecyclerView's parent for layout parameters but not attached; the
        // adapter attaches it when it is set as the empty view.
        loadingView = inflater.inflate(com.rd.youtube.player.R.layout.loading_view, (ViewGroup) recyclerView.getParent(), false);
        emptyView = inflater.inflate(com.rd.youtube.player.R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        // Tapping the empty view or the error view retries with a fresh first-page request.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos(true, false);
            }
        });

        errorView = inflater.inflate(com.rd.youtube.player.R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos(true, false);
            }
        });

        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Asks for the next page while 3 items are still left before the end of the list.
        adapter.setPreLoadNumber(3);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideos(false, false);
            }
        }, this.recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A non-empty URL opens in Html5Activity. A URL not starting with "http" is
                // replaced by a watch-page URL built from the video id. A null or empty URL opens
                // YoutubePlayerActivity with this channel's parameters instead.
                VideoItem videoItem = (VideoItem)VideoListFragment.this.adapter.getItem(position);
                String url = videoItem.getUrl();
                if (url != null && !url.isEmpty()) {
                    if (!url.startsWith("http")) {
                        url = "https://m.youtube.com/watch?v=" + videoItem.getId();
                    }
                    Html5Activity.start(VideoListFragment.this.getContext(), url);
                    return;
                }
                YoutubePlayerActivity.start(VideoListFragment.this.getActivity(),
                        region,
                        language,
                        channelId,
                        channelText,
                        videoItem);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadVideos();
            }
        });

        // Shows the cached page straight away without merging, so the list is filled before any
        // network reply.
        if (cachedResponse != null && firstLoad) {
            firstLoad = false;
            showVideos(true, cachedResponse.getVideos());
            // Paging goes on after the cached page, or has ended with it.
            nextPageToken = cachedResponse.getNextPageToken();
            if (nextPageToken == null) {
                adapter.loadMoreEnd(false);
            }
        }

        // With the default 600000 ms interval, a channel never updated has time 0, so it always
        // loads. One updated 300000 ms ago does not load and keeps showing the cache.
        long curTime = System.currentTimeMillis();
        // Read again here so the check uses the stored time rather than the value from onCreate.
        lastUpdateTime = prefs.getLong(lastUpdateKey, 0);
        if (curTime - lastUpdateTime > refreshIntervalMillis) {
            loadVideos(true, false);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle paramBundle = getArguments();
        if (paramBundle != null) {
            // getLong gives 0 if the key is absent.
            channelId = paramBundle.getLong("PARAM_CHANNEL_ID");
            channelText = paramBundle.getString("PARAM_CHANNEL_TEXT");
        }

        Gson gson = new Gson();
        prefs = getActivity().getSharedPreferences("VIDEOS_SETTINGS", Activity.MODE_PRIVATE);
        lastUpdateKey = "LastUpdateTime" + channelId;
        // The default equals the field's initial 10 minutes.
        refreshIntervalMillis = prefs.getLong("AUTO_UPDATE_TIME", 10 * 60 * 1000);
        lastUpdateTime = prefs.getLong(lastUpdateKey, 0);
        // The key gets the channel id added, matching the key handleResponse writes to.
        cacheKey = "SETTINGS_LAST_DATA-" + channelId;
        String videoData = prefs.getString(cacheKey, "");
        if (videoData != null && !videoData.isEmpty()) {
            // Restored here, before any view exists, so onCreateView can show it at once.
            cachedResponse = gson.fromJson(videoData, VideoPage.class);
        }

        // The adapter must exist before onCreateView runs, because onCreateView uses it without a
        // null check.
        channelMap = CommonUtils.getCategories();
        adapter = new YoutubeVideoListAdapter(channelMap);
    }
}
