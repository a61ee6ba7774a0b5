/*
 * Full-screen list of videos for the country, language and category passed through start, paged
 * through YoutubeService with pull-to-refresh. Unlike the channel list it keeps no cache and shows
 * no status views. onCreate reads the extras, builds the adapter with the category map, wires
 * paging, taps and refresh, then makes the first load. loadVideos feeds handleResponse, which
 * moves the page token and merges or appends rows. A tap opens the video's web page when it has a
 * URL, and otherwise the player activity.
 */
package com.velvezo.yt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rd.youtube.player.R;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.adapter.YoutubeVideoListAdapterSmall;
import com.velvezo.yt.services.yt.Category;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.services.yt.YoutubeService;
import com.velvezo.yt.services.yt.VideoPage;
import com.velvezo.yt.utils.CommonUtils;
import com.velvezo.yt.webview.Html5Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YoutubeVideoRankingActivity extends android.support.v7.app.AppCompatActivity {
    private static final String TAG = YoutubeVideoRankingActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private YoutubeVideoListAdapterSmall videoAdapter;
    /**
     * Category map from CommonUtils, given to the list adapter.
     */
    private HashMap<String, Category> cache;

    private SwipeRefreshLayout refreshLayout;
    private String country ="US";
    private String language ="en";
    /**
     * Defaults used when start's extras are absent.
     */
    private long categoryId = 0;
    private String categoryName = "FOR YOU";
    /**
     * Empty asks for the first page, and a null token after a response ends paging.
     */
    private String pageToken = "";// token

    /**
     * Puts the four values under the keys onCreate reads back.
     */
    public static void start(Context context, String countryCode, String langCode, long categoryId, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("COUNTRY", countryCode);
        bundle.putString("LANG", langCode);
        bundle.putLong("CATEGORYID", categoryId);
        bundle.putString("CATEGORYNAME", categoryName);

        Intent starter = new Intent(context, YoutubeVideoRankingActivity.class);
        starter.putExtras(bundle);

        context.startActivity(starter);
    }

    /**
     * Fresh rows come first, then earlier rows whose id is missing from them, while firstLoad only
     * replaces. Example: shown [v1,v2], new [v2,v3] gives [v2,v3,v1]. Null or empty input changes
     * nothing.
     */
    private void mergeNewData(boolean firstLoad, List newData) {
        int newDataCount = newData == null ? 0 : newData.size();
        if (newDataCount <= 0){
            return;
        }

        List<VideoItem> orignalItems = videoAdapter.getData();
        videoAdapter.setNewData(newData);
        if(firstLoad) {
            return;
        }

        HashMap<String, Integer> existedMap = new HashMap<>();
        for(int i = 0; i < newData.size(); i++){
            Object item = newData.get(i);
            if(item instanceof VideoItem) {
                existedMap.put(((VideoItem) item).getId(), 1);
            }
        }

        List needAddDatas = new ArrayList<>();
        for (int i = 0; i < orignalItems.size(); i++){
            Object item = orignalItems.get(i);
            if(item instanceof VideoItem) {
                if (!existedMap.containsKey(((VideoItem) item).getId())) {
                    needAddDatas.add(item);
                }
            }
        }
        if(!needAddDatas.isEmpty()) {
            videoAdapter.addData(needAddDatas);
        }
    }

    /**
     * With force, it requests the first page and merges. Otherwise it sends the saved token and
     * appends. cachedRequest matters only with force.
     */
    private void loadVideos(final boolean force, final boolean cachedRequest) {
        long packageCreate = AppConfig.getLaunchTime();
        long nowInMs = System.currentTimeMillis();
        String uid = AppConfig.getClientId();
        Call<VideoPage> callResult = YoutubeService.getService().videos_list(AppConfig.getDefaultCategoryId(), uid, country, language, categoryId,categoryName, force ? "" : pageToken, packageCreate, nowInMs, "......" );
        callResult.enqueue(new Callback<VideoPage>() {
            @Override
            public void onFailure(Call<VideoPage> call, Throwable e) {
                // On failure it shows the message, marks load-more failed so it can be retried,
                // re-enables it after a refresh and stops the spinner.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                videoAdapter.loadMoreFail();
                videoAdapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<VideoPage> call, Response<VideoPage> response) {
                // Retrofit gives a null body for a non-success status.
                VideoPage responseData = response.body();
                handleResponse(force, cachedRequest, responseData);

                videoAdapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void handleResponse(boolean force, boolean cachedRequest, VideoPage responseData) {
        if(responseData == null) {
            // Only the load-more state changes, and the rows stay as they were.
            videoAdapter.loadMoreFail();
            return;
        }

        // Stored first so an empty page can still end paging.
        pageToken = responseData.getNextPageToken();
        Log.d(TAG, "finish one request ");

        List<VideoItem> loadedItems = responseData.getVideos();
        int newSize = loadedItems == null ? 0: loadedItems.size();
        if(newSize > 0) {
            if(force){
                mergeNewData(cachedRequest, loadedItems);
            } else {
                videoAdapter.addData(loadedItems);
            }
        }

        // A null token closes paging, and otherwise the next scroll may load more.
        if (pageToken == null) {
            videoAdapter.loadMoreEnd(false);
        } else {
            videoAdapter.loadMoreComplete();
        }
    }


    private void refresh() {
        // Load-more is off during the pull refresh so a page request cannot run alongside it, and
        // the callbacks re-enable it.
        videoAdapter.setEnableLoadMore(false);
        loadVideos(true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_recycleview_list);

        // Each missing extra falls back to its own default.
        Bundle args = getIntent().getExtras();
        if(args!= null) {
            country = args.getString("COUNTRY", "US");
            language = args.getString("LANG", "en");
            categoryId = args.getLong("CATEGORYID", 0);
            categoryName = args.getString("CATEGORYNAME", "FOR YOU");
        }
        cache = CommonUtils.getCategories();
        videoAdapter = new YoutubeVideoListAdapterSmall(cache);
        videoAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        videoAdapter.setPreLoadNumber(3);
        videoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideos(false, false);
            }
        }, findViewById(R.id.rv_list));


        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Casts the row and assumes each row is a VideoItem.
                VideoItem vi = (VideoItem) videoAdapter.getItem(i);
                String url = vi.getUrl();
                if(url != null && !url.isEmpty()) {
                    // A URL not starting with http is rebuilt as a watch URL from the video id.
                    if(!url.startsWith("http")){
                        url = "https://m.youtube.com/watch?v=" + vi.getId();
                    }
                    Html5Activity.start(view.getContext(), url);
                    return;
                }
                // Reached only when the video has no URL, and passes this screen's filter values
                // on.
                YoutubePlayerActivity.start(view.getContext(), country, language, categoryId, categoryName, vi);
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        refreshLayout = findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // force is false but pageToken is still empty, so this requests the first page and appends
        // it to the empty list.
        loadVideos(false, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
