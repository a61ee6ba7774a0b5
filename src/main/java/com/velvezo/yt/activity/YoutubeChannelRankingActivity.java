/*
 * Shows a paged list of channels for one country, language and category, which launch passes as
 * extras and onCreate reads back. loadChannels sends the request with either an empty page token
 * or the stored nextPageToken. onChannelsLoaded then stores the returned token, adds the rows and
 * sets the adapter's load-more footer state. Pull-to-refresh fetches the first page again and
 * merges it with the rows already shown through mergeChannels, while the first load and load-more
 * append. Tapping a row opens the channel page in Html5Activity.
 */
package com.velvezo.yt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rd.youtube.player.R;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.adapter.YoutubeChannelListAdapter;
import com.velvezo.yt.services.yt.ChannelInfo;
import com.velvezo.yt.services.yt.ChannelPage;
import com.velvezo.yt.services.yt.YoutubeService;
import com.velvezo.yt.webview.Html5Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class YoutubeChannelRankingActivity extends AppCompatActivity {
    private static final String TAG = "YoutubeChannelRankingActivity";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private YoutubeChannelListAdapter adapter;

    /**
     * country, language, categoryId and categoryName keep these defaults when the activity starts
     * without extras or a key is absent.
     */
    private String country = "US";
    private String language = "en";
    private long categoryId = 0;
    private String categoryName = "FOR YOU";

    /**
     * Empty before the first load, so the first request fetches page one; set from each response,
     * and null once the server reports no further page.
     */
    private String nextPageToken = "";

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void launch(Context ctx, String country, String lang, long categoryId, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("COUNTRY", country);
        bundle.putString("LANG", lang);
        bundle.putLong("CATEGORYID", categoryId);
        bundle.putString("CATEGORYNAME", categoryName);
        Intent intent = new Intent(ctx, YoutubeChannelRankingActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * Replaces the list with the new page, then, unless refresh is true, appends old ChannelInfo
     * rows whose id is not in that page. Example: shown [A, B, C] and new page [B, D] give [B, D,
     * A, C]. An empty or null page leaves the list unchanged.
     */
    private void mergeChannels(boolean refresh, List channels) {
        int size = channels == null ? 0 : channels.size();
        if (size > 0) {
            // Taken before setNewData so it refers to the rows shown before this page arrived.
            final List<ChannelInfo> values = adapter.getData();
            adapter.setNewData(channels);
            // With refresh true the new page simply replaces what was shown.
            if (refresh) {
                return;
            }

            // update new data
            Map<String, Integer> channelDict = new HashMap<>();
            // channelDict works as a set of the new page's ids; only its keys are checked.
            for (int i = 0; i < channels.size(); i++) {
                Object obj = channels.get(i);
                if (obj != null && obj instanceof ChannelInfo) {
                    ChannelInfo channel = (ChannelInfo) obj;
                    String channelId = channel.getId();
                    channelDict.put(channelId, 1);
                }
            }

            // keep previously shown channels that are not in the new page
            List appendChannels = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                Object obj = values.get(i);
                // Only ChannelInfo rows are kept from the old list. Rows of any other type are
                // dropped by the merge.
                if (obj != null && obj instanceof ChannelInfo) {
                    ChannelInfo channel = (ChannelInfo) obj;
                    String channelId = channel.getId();
                    // A channel present in both lists keeps its position from the new page and is
                    // not added a second time.
                    if (!channelDict.containsKey(channelId)) {
                        appendChannels.add(obj);
                    }
                }
            }

            if (!appendChannels.isEmpty()) {
                adapter.addData(appendChannels);
            }
        }
    }

    /**
     * merge true asks for the first page with an empty token and routes the result through
     * mergeChannels; merge false continues from nextPageToken and appends. noHistory is passed to
     * mergeChannels as its refresh flag.
     */
    private void loadChannels(final boolean merge, final boolean noHistory) {
        final long launchTime = AppConfig.getLaunchTime();
        final long requestTime = System.currentTimeMillis();
        String clientId = AppConfig.getClientId();
        YoutubeService.getService().channels_list(AppConfig.getDefaultCategoryId(), clientId, this.country, this.language, this.categoryId, this.categoryName, merge ? "" : this.nextPageToken, launchTime, requestTime, "......")
                .enqueue(new retrofit2.Callback<ChannelPage>() {
                    @Override
                    public void onFailure(Call<ChannelPage> call, Throwable t) {
                        // On failure the error text is shown and the footer is set to its failed
                        // state. Load-more is turned back on so the user can retry.
                        Toast.makeText(YoutubeChannelRankingActivity.this.getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        YoutubeChannelRankingActivity.this.adapter.loadMoreFail();
                        YoutubeChannelRankingActivity.this.adapter.setEnableLoadMore(true);
                        YoutubeChannelRankingActivity.this.swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(Call<ChannelPage> call, Response<ChannelPage> response) {
                        // The body can be null; onChannelsLoaded then fails load-more. Load-more is
                        // turned back on and the spinner stopped here either way.
                        YoutubeChannelRankingActivity.this.onChannelsLoaded(merge, noHistory, response.body());
                        YoutubeChannelRankingActivity.this.adapter.setEnableLoadMore(true);
                        YoutubeChannelRankingActivity.this.swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The returned token is stored before the rows are added, so the next load-more continues
     * after this page; after a refresh, paging restarts from the first page's token.
     */
    private void onChannelsLoaded(boolean mergeSource, boolean isNoHistory, ChannelPage res) {
        if (res == null) {
            this.adapter.loadMoreFail();
            return;
        }

        // update for next page
        this.nextPageToken = res.getNextPageToken();
        // update new channels
        List channels = res.getChannels();
        int size = channels == null ? 0 : channels.size();
        // An empty or missing channel list adds nothing, but the token and the footer state are
        // still updated.
        if (size > 0) {
            if (mergeSource) {
                mergeChannels(isNoHistory, channels);
            } else {
                this.adapter.addData(channels);
            }
        }

        // update pagination
        if (this.nextPageToken == null) {
            // A null token means no more pages, so the footer shows the end and load-more stops;
            // any other token, including an empty one, allows further loads.
            this.adapter.loadMoreEnd(false);
        } else {
            this.adapter.loadMoreComplete();
        }
    }

    private void refresh() {
        // Load-more is turned off so scrolling cannot start a second request while the refresh
        // runs. onResponse or onFailure turns it back on.
        this.adapter.setEnableLoadMore(false);
        loadChannels(true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_recycleview_list);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.country = bundle.getString("COUNTRY", "US");
            this.language = bundle.getString("LANG", "en");
            this.categoryId = bundle.getLong("CATEGORYID", 0);
            this.categoryName = bundle.getString("CATEGORYNAME", "FOR YOU");
        }

        this.adapter = new YoutubeChannelListAdapter();
        this.adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more starts when the list is scrolled to within 3 rows of its end.
        this.adapter.setPreLoadNumber(3);

        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Continues from nextPageToken and appends the next page below the current rows.
                loadChannels(false, false);
            }
        }, findViewById(R.id.rv_list));

        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChannelInfo channel = (ChannelInfo) YoutubeChannelRankingActivity.this.adapter.getItem(position);
                String href = channel.getUrl();
                // Falls back to the mobile channel URL built from the id when the row has no URL
                // or one that does not start with http, such as a relative path.
                if (href == null || href.isEmpty()) {
                    href = "https://m.youtube.com/channel/" + channel.getId();
                }
                if (!href.startsWith("http")) {
                    href = "https://m.youtube.com/channel/" + channel.getId();
                }
                Html5Activity.start(view.getContext(), href);
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // First load: nextPageToken is still empty, so page one is fetched and appended to the
        // empty adapter; noHistory has no effect on this non-merge path.
        loadChannels(false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
