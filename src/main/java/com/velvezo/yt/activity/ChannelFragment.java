/*
 * Shows one category's channels in a paged list with pull-to-refresh, loaded through
 * YoutubeService and cached in SharedPreferences. onCreate reads the id and title, builds per-id
 * preference keys, loads the refresh interval and the saved page JSON, and creates the adapter.
 * onCreateView wires up the views and shows the cached page once. It then fetches a fresh first
 * page if the last saved update is older than the interval. Refresh, load-more and taps on the
 * empty and error views all go through loadChannels. loadChannels hands each response to
 * handleResponse, which moves the page token, merges or appends rows and saves the time and page.
 * Exactly one status view is shown at a time, as the adapter's empty view.
 */
package com.velvezo.yt.activity;

import android.content.Context;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rd.youtube.player.R;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.adapter.YoutubeChannelListAdapter;
import com.velvezo.yt.services.yt.Item;
import com.velvezo.yt.services.yt.YoutubeService;
import com.velvezo.yt.services.yt.ChannelInfo;
import com.velvezo.yt.services.yt.ChannelPage;
import com.velvezo.yt.webview.Html5Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelFragment extends Fragment {
    public static String TAG = "ChannelFragment";

    /**
     * -1 until the id is read from the arguments in onCreate.
     */
    private long channelId = -1;
    /**
     * Sent with channelId in every request and read from the arguments in onCreate.
     */
    private String channelTitle ="";

    private RecyclerView recyclerView;

    /**
     * Nothing in this class changes country or language, so every request sends these values.
     */
    private String country ="US";
    private String language ="en";
    /**
     * An empty token requests the first page. After a response it holds the server's next token,
     * and null means no more pages.
     */
    private String pageToken = "";// token
    private SwipeRefreshLayout refreshLayout;

    private YoutubeChannelListAdapter adapter;
    /**
     * The three status views are inflated in onCreateView, and removeStatusViews clears them
     * before another is set.
     */
    private View loadingView;
    private View emptyView;
    private View errorView;

    /**
     * One preference file is shared by all channel tabs, so the time and cache keys get the
     * channel id added to tell them apart.
     */
    SharedPreferences prefs;

    /**
     * Built here with the default id -1, then rebuilt in onCreate once channelId is known.
     */
    private String lastUpdateKey = "LastUpdateTime" + channelId;
    /**
     * Replaced in onCreate with a "-" plus channelId suffix, and handleResponse saves the page
     * JSON under that key.
     */
    private String settingsKey = "SETTINGS_LAST_DATA";
    private long lastUpdateTime = 0;
    /**
     * 10*60*1000 = 600000 ms, ten minutes; onCreate replaces it with AUTO_UPDATE_TIME from prefs
     * when that is stored.
     */
    private long autoUpdateInterval = 10*60*1000;

    /**
     * Cleared after the cached page is shown, so a second onCreateView does not add it again into
     * the adapter that already holds it.
     */
    boolean cachedLoadPending = true;
    /**
     * Parsed in onCreate from the saved JSON, and stays null when nothing is saved.
     */
    ChannelPage cachedResponse = null;

    /**
     * Packs the item's id and name into arguments for onCreate.
     */
    public static Fragment newInstance(Item item) {
        Fragment fragment = new ChannelFragment();

        Bundle args = new Bundle();
        args.putLong("PARAM_CHANNEL_ID", item.getId());
        args.putString("PARAM_CHANNEL_TEXT", item.getName());
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Puts the new rows first and then appends earlier rows whose id is missing from the new list.
     * With firstLoad it only replaces. Example: shown [A,B,C], new [C,D] gives [C,D,A,B]. Null or
     * empty new data leaves the list untouched.
     */
    private void mergeNewData(boolean firstLoad, List newData) {
        int newDataCount = newData == null ? 0 : newData.size();
        if (newDataCount <= 0){
            return;
        }

        // Taken before setNewData so the merge compares against what was showing.
        List<ChannelInfo> orignalItems = adapter.getData();
        adapter.setNewData(newData);
        if(firstLoad) {
            return;
        }

        // Used as a set of the new rows' ids, and the value 1 is never read.
        HashMap<String, Integer> existedMap = new HashMap<>();
        for(int i = 0; i < newData.size(); i++){
            Object item = newData.get(i);
            if(item instanceof ChannelInfo) {
                ChannelInfo channel = (ChannelInfo) item;
                existedMap.put(channel.getId(), 1);
            }
        }

        List needAddDatas = new ArrayList<>();
        for (int i = 0; i < orignalItems.size(); i++){
            Object item = orignalItems.get(i);
            if(item instanceof ChannelInfo) {
                ChannelInfo channel = (ChannelInfo) item;
                if (!existedMap.containsKey(channel.getId())) {
                    needAddDatas.add(item);
                }
            }
        }
        if(!needAddDatas.isEmpty()) {
            adapter.addData(needAddDatas);
        }
    }

    /**
     * With force, it requests the first page (empty token) and merges. Otherwise it sends the
     * saved token and appends. cachedRequest becomes mergeNewData's firstLoad, and every caller
     * here passes false.
     */
    private void loadChannels(final boolean force, final boolean cachedRequest) {
        removeStatusViews();
        // The loading view shows only while the list has no rows.
        adapter.setEmptyView(loadingView);

        long packageCreate = AppConfig.getLaunchTime();
        long nowInMs = System.currentTimeMillis();
        String uid = AppConfig.getClientId();
        Call<ChannelPage> callResult = YoutubeService.getService().channels_list(AppConfig.getDefaultCategoryId(),
                uid, country, language, channelId,channelTitle, force ? "" : pageToken, packageCreate, nowInMs, "......" );
        callResult.enqueue(new Callback<ChannelPage>() {
            @Override
            public void onFailure(Call<ChannelPage> call, Throwable e) {
                // On failure it shows the message and swaps in the error view. Load-more is marked
                // failed so it can be retried, and re-enabled because refresh disables it.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                removeStatusViews();
                adapter.setEmptyView(errorView);
                adapter.loadMoreFail();
                adapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<ChannelPage> call, Response<ChannelPage> response) {
                // Retrofit gives a null body for a non-success HTTP status, and handleResponse
                // treats that as an error.
                ChannelPage responseData = response.body();
                handleResponse(force, cachedRequest, responseData);

                // Runs after handling, undoing the disable from refresh and stopping the pull
                // spinner.
                adapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void handleResponse(boolean force, boolean cachedRequest, ChannelPage responseData) {
        if(responseData == null) {
            // An error status: the same error view and retry as a failed call.
            removeStatusViews();
            adapter.setEmptyView(errorView);
            adapter.loadMoreFail();
            return;
        }

        // Stored before the rows are handled, so even an empty page can end paging below.
        pageToken = responseData.getNextPageToken();

        List<ChannelInfo> orignalItems = adapter.getData();
        List<ChannelInfo> loadedItems = responseData.getChannels();
        int newSize = loadedItems == null ? 0: loadedItems.size();
        if(newSize > 0) {
            if(force){
                // A forced load merges fresh rows ahead of the kept ones, while a page load just
                // appends.
                mergeNewData(cachedRequest, loadedItems);
            } else {
                adapter.addData(loadedItems);
            }
            lastUpdateTime = System.currentTimeMillis();
            // This time drives the interval check in onCreateView, so reopening within the
            // interval shows the cache without fetching.
            prefs.edit().putLong(lastUpdateKey, lastUpdateTime).apply();
            //save cache data
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String data = gson.toJson(responseData);
            // Saved for any non-empty page, forced or not, so the cache holds the most recently
            // received page.
            prefs.edit().putString(settingsKey, data).apply();
        } else if(orignalItems.isEmpty() && adapter.getEmptyView() != null){
            removeStatusViews();
            adapter.setEmptyView(emptyView);
        }

        // A null token closes paging. Otherwise this load is marked complete so scrolling can
        // request the next page.
        if (pageToken == null) {
            adapter.loadMoreEnd(false);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void removeStatusViews() {
        // Each status view is removed from the list's parent if attached there, so only one shows
        // at a time.
        ViewGroup parentView = (ViewGroup) recyclerView.getParent();
        if(parentView!=null){
            parentView.removeView(loadingView);
            parentView.removeView(emptyView);
            parentView.removeView(errorView);
        }
    }

    private void refresh() {
        // Load-more is off during a pull refresh so a page request cannot run alongside it, and
        // the callbacks turn it back on.
        adapter.setEnableLoadMore(false);
        loadChannels(true, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_recycleview_list, container, false);

        recyclerView = rootView.findViewById(R.id.rv_list);
        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Inflated against the list's parent for layout params but not attached, because
        // setEmptyView places them later.
        loadingView = inflater.inflate(R.layout.loading_view, (ViewGroup) recyclerView.getParent(), false);
        emptyView = inflater.inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty or error view retries from the first page.
                loadChannels(true, false);
            }
        });
        errorView = inflater.inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChannels(true, false);
            }
        });

        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Requests the next page when 3 rows remain before the end.
        adapter.setPreLoadNumber(3);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses the saved token and appends the result.
                loadChannels(false, false);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Casts the row and assumes every row is a ChannelInfo.
                ChannelInfo c = (ChannelInfo) adapter.getItem(i);
                String title = c.getTitle();
                Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();

                String url = c.getUrl();
                if ((null == url) || url.isEmpty())
                    url = "https://m.youtube.com/channel/" + c.getId();
                Html5Activity.start(getContext(), url);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The cached page is shown before any network load, and with firstLoad it simply replaces
        // the empty list.
        if(cachedResponse !=null && cachedLoadPending) {
            cachedLoadPending = false;
            mergeNewData(true, cachedResponse.getChannels());
            // Paging goes on after the saved page, or has ended with it.
            pageToken = cachedResponse.getNextPageToken();
            if (pageToken == null) {
                adapter.loadMoreEnd(false);
            }
        }

        long now = System.currentTimeMillis();
        lastUpdateTime = prefs.getLong(lastUpdateKey, 0);
        // Example with the default 600000 ms interval: a last update saved 700000 ms ago passes
        // the check and triggers a fetch. A missing time reads as 0, so it always fetches. The
        // fresh rows are merged in front of the cached rows.
        if((now - lastUpdateTime) > autoUpdateInterval) {
            loadChannels(true, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args!= null) {
            // A missing id key yields 0, not the -1 default.
            channelId = args.getLong("PARAM_CHANNEL_ID");
            channelTitle = args.getString("PARAM_CHANNEL_TEXT");
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // getActivity is non-null here because onCreate runs while attached.
        prefs = getActivity().getSharedPreferences("CHANNEL_SETTINGS", Context.MODE_PRIVATE);

        // Rebuilt now that channelId holds the real id.
        lastUpdateKey = "LastUpdateTime" + channelId;
        // A stored AUTO_UPDATE_TIME overrides the ten-minute interval.
        autoUpdateInterval = prefs.getLong("AUTO_UPDATE_TIME", (10*60*1000));
        lastUpdateTime = prefs.getLong(lastUpdateKey, 0);
        settingsKey = "SETTINGS_LAST_DATA" + "-" + channelId;
        String cachedData = prefs.getString(settingsKey, "");
        if(cachedData != null && !cachedData.isEmpty()) {
            // Only the saved JSON is parsed here, and onCreateView shows it.
            cachedResponse = gson.fromJson(cachedData, ChannelPage.class);
        }

        // Created here rather than in onCreateView so its rows survive view recreation, so
        // onCreateView relies on onCreate having run.
        adapter = new YoutubeChannelListAdapter();
    }
}
