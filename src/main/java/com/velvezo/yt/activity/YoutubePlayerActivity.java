/*
 * Plays one video in an embedded YouTube player above a paged, pull-to-refresh list of related
 * videos, and shows that video's title, counts and channel avatar. A caller starts it through
 * start. The extras chosen there pick the first video and the country, language and category that
 * each list request sends. onCreate reads them, builds the player and the list, and asks for the
 * first page. currentVideo, currentIndex and previousIndex are shared state: each switch (list
 * tap, new intent, auto-advance after a video ends) sets them and then calls playCurrentVideo,
 * which refreshes the info panel, redraws the highlighted rows and loads or cues the video. The
 * like, dislike, favorite and share buttons change the shown counts locally and report the action
 * through video_behavior, as does each playback start, and the results of those reports are
 * ignored.
 */
package com.velvezo.yt.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;
import com.rd.youtube.player.R;
import com.velvezo.yt.AppConfig;
import com.velvezo.yt.ToastPopup;
import com.velvezo.yt.adapter.YoutubeVideoListAdapterSmall;
import com.velvezo.yt.services.yt.Category;
import com.velvezo.yt.services.yt.VideoItem;
import com.velvezo.yt.services.yt.VideoPage;
import com.velvezo.yt.services.yt.YoutubeService;
import com.velvezo.yt.utils.CommonUtils;
import com.velvezo.yt.webview.Html5Activity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YoutubePlayerActivity extends AppCompatActivity {
    /**
     * Packs the video and the list filters into extras under the keys FEED, COUNTRY, LANG,
     * CATEGORYID and CATEGORYNAME, which onCreate and onNewIntent read back with the fallbacks US,
     * en, 0 and FOR YOU.
     */
    public static void start(Context context, String targetCountry, String targetLanguage, long targetCategoryId, String targetCategoryName, VideoItem targetVideo){
        Bundle data = new Bundle();

        data.putParcelable("FEED", targetVideo);

        data.putString("COUNTRY", targetCountry);
        data.putString("LANG", targetLanguage);
        data.putLong("CATEGORYID", targetCategoryId);
        data.putString("CATEGORYNAME", targetCategoryName);

        Intent intent = new Intent(context, YoutubePlayerActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    private TextView titleText ;
    private TextView annotationText ;
    private LinearLayout infoLayout;
    private TextView viewsText ;
    private TextView likesText ;
    private TextView dislikesText ;
    private TextView favoriteText ;
    private TextView subsText ;
    private ImageView avatarView;

    /**
     * The video playing or waiting for the player; it is null when no FEED extra arrived, and then
     * showVideoInfo and playCurrentVideo do nothing.
     */
    private VideoItem currentVideo;
    private RecyclerView recyclerView ;
    private SwipeRefreshLayout swipeLayout;

    private YoutubeVideoListAdapterSmall videoAdapter;
    private YouTubePlayerView playerView;
    /**
     * Stays null until playerView.initialize hands over the player, so onPause and onResume check
     * it before use.
     */
    private YouTubePlayer youTubePlayer;
    private PlayerUIController playerUiController;

    /**
     * Created at most once by initPlayer, only on API N and above when the device has the
     * picture-in-picture feature; onPause also requires it to be non-null before pausing on those
     * versions.
     */
    ImageView pipButton = null;

    /**
     * Pops a "+1" or "-1" label over the tapped reaction button.
     */
    ToastPopup actionTracker;
    /**
     * Categories keyed by category id, used to name a video's category when the video carries only
     * its id; the list adapter gets the same map.
     */
    private HashMap<String, Category> cachedDataMap;

    /**
     * Adapter positions of the row played before and the row playing now; -1 means no known row,
     * as for a video that came in by intent. playCurrentVideo redraws both, and the end-of-video
     * handler plays currentIndex + 1.
     */
    private int previousIndex=-1;
    private int currentIndex=-1;
    /**
     * These defaults match the fallbacks used when reading the extras in onCreate and onNewIntent.
     */
    private String country = "US";
    private String language = "en";
    private long categoryId = 0;
    private String categoryName = "FOR YOU";

    /**
     * Paging cursor from the last successful page; it starts empty, scroll paging sends it back,
     * and a null value from the server marks the last page.
     */
    private String nextPageToken = "";

    /**
     * Toggle state of the three reaction buttons for the video on screen; resetReactionIcons
     * clears all three each time showVideoInfo shows a video.
     */
    private boolean liked = false;
    private boolean disliked = false;
    private boolean favorited = false;

    /**
     * Created on the main thread, so the delayed auto-advance runs there; onDestroy removes its
     * pending tasks.
     */
    private final Handler handler = new Handler();

    /**
     * Fills the info panel for video and makes it visible; resetting the reactions first keeps
     * like, dislike and favorite state from carrying over from the previous video.
     */
    private void showVideoInfo(VideoItem video) {
        if (video ==null)return;
        infoLayout.setVisibility(View.VISIBLE);
        resetReactionIcons();

        String imageUrl = video.getAvatarUrl();
        // Picasso shows the default user image while loading and when the avatar URL fails to
        // load.
        Picasso.get().load(imageUrl).placeholder(R.mipmap.img_user).error(R.mipmap.img_user).into(avatarView);

        viewsText.setText(video.getViewCount());
        likesText.setText(video.getLikeCount());
        dislikesText.setText(video.getDislikeCount());
        favoriteText.setText(video.getFavoriteCount());
        subsText.setText(video.getSubscriberCount());

        String videoTitle = video.getTitle();
        titleText.setText(videoTitle);

        // When the video has no category name, its category id is looked up in cachedDataMap; with
        // no match the category part is left out of the annotation.
        String category = video.getCategoryName();
        if(category==null || category.isEmpty()) {
            String categoryId = video.getCategoryId();
            Object categoryInfo = cachedDataMap.get(categoryId);
            if (categoryInfo != null && categoryInfo instanceof Category) {
                category = ((Category) categoryInfo).getName();
            }
        }

        // Joins the non-empty parts with a middle dot: views "1.2M views", category "Music" and
        // published "3 days ago" give "1.2M views · Music · 3 days ago"; with no views label the
        // text begins with the separator.
        String annotation = "";
        String views = video.getViewsLabel();
        String publishedAt = video.getPublishedAt();
        if(views!=null && !views.isEmpty()) {
            annotation += views;
        }
        if(category!=null && !category.isEmpty()) {
            annotation += " \u00b7 " +  category;
        }
        if(publishedAt!=null && !publishedAt.isEmpty()) {
            annotation += " \u00b7 " +  publishedAt;
        }
        annotationText.setText(annotation);

        // Channel id and URL are captured here, so a click opens the channel of the video shown
        // when the panel was filled; an empty URL falls back to a mobile channel page built from
        // the id.
        final String user = video.getChannelId();
        final String targetUrl = video.getChannelUrl();
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = targetUrl;
                if(url==null || url.isEmpty()) {
                    url = "https://m.youtube.com/channel/" + user;
                }
                Html5Activity.start(view.getContext(), url);
            }
        });
    }

    // 将row数据追加到list
    private void appendVideos(boolean isFirstPage, List row) {
        // Puts the new page row at the head of the list and keeps the earlier items after it,
        // dropping any whose video id also occurs in row. feed is fetched before setNewData;
        // provided setNewData swaps in row rather than refilling the same list, old items A, B, C
        // with row C, D give C, D, A, B. A null or empty row leaves the list as it is.
        int cols = row == null ? 0 : row.size();
        if(cols<=0) {
            return;
        }

        List<VideoItem> feed = videoAdapter.getData();

        videoAdapter.setNewData(row);
        // On a first page, row simply replaces the list and no old items are kept.
        if(isFirstPage==true) {
            return;
        }

        //数据去重
        HashMap<String, Integer> exists = new HashMap<>();
        // Ids of the new page; entries that are not VideoItem are skipped in both passes, so they
        // are neither used as keys nor added back.
        for(int i=0;i<row.size(); ++i) {
            Object info = row.get(i);
            if(info == null || !(info instanceof VideoItem)) {
                continue;
            }
            exists.put(((VideoItem) info).getVideoId(), 1);
        }

        List appendix = new ArrayList();
        for(int i=0;i<feed.size(); ++i) {
            Object info = feed.get(i);
            if(info == null || !(info instanceof  VideoItem)) {
                continue;
            }
            if(exists.containsKey(((VideoItem) info).getVideoId())) {
                continue;
            }

            appendix.add(info);
        }

        if(!appendix.isEmpty()) {
            videoAdapter.addData(appendix);
        }
    }

    /**
     * Requests one page for the current country, language and category and passes the body to
     * handleVideoResponse. loadMore is true only from onRefresh: that call sends an empty page
     * token and takes the merge path in appendVideos. The first load and scroll paging pass false
     * and send nextPageToken, whose first value is also empty.
     */
    private void loadVideos(boolean loadMore, boolean isFirstPage) {
        long launchTime = AppConfig.getLaunchTime();
        long time = System.currentTimeMillis();
        String deviceId = AppConfig.getClientId();
        String adId = "......";
        YoutubeService.IYoutube youTubeService = YoutubeService.getService();
        Call<VideoPage> call = youTubeService.videos_list(AppConfig.getDefaultCategoryId(), deviceId, country, language, categoryId, categoryName, loadMore ? "" : nextPageToken, launchTime, time, adId);
        // Retrofit's enqueue runs the request off the main thread and, on Android, delivers both
        // callbacks on the main thread, so they can touch the adapter and views directly.
        call.enqueue(new Callback<VideoPage>() {
            @Override
            public void onResponse(Call<VideoPage> call, Response<VideoPage> response) {
                handleVideoResponse(loadMore, isFirstPage, response.body());
                // Load-more is re-enabled and the refresh spinner is stopped on success and on
                // failure alike, undoing what onRefresh switched off.
                videoAdapter.setEnableLoadMore(true);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<VideoPage> call, Throwable t) {
                // A network or conversion failure shows its message and marks the pending
                // load-more as failed, leaving the list unchanged.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                videoAdapter.loadMoreFail();
                videoAdapter.setEnableLoadMore(true);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void handleVideoResponse(boolean loadMore, boolean isFirstPage, VideoPage response) {
        // A null body leaves the list as it is and fails load-more; onResponse still re-enables
        // load-more and stops the refresh spinner.
        if(response==null) {
            videoAdapter.loadMoreFail();
            return;
        }

        // The token is stored before the list changes, also after a refresh, so the next scroll
        // page continues from the page just loaded.
        nextPageToken = response.getNextPageToken();
        Log.d(TAG, "finish one request ");
        List<VideoItem> feed = videoAdapter.getData();
        List<VideoItem> row = response.getVideos();
        int cols = row == null ? 0 : row.size();

        // A refresh merges through appendVideos; the first load and scroll pages are appended at
        // the end as they come, without removing duplicates.
        if(cols>0) {
            if(loadMore==true) {
                appendVideos(isFirstPage, row);
            } else {
                videoAdapter.addData(row);
            }
        } else {
            if(feed.isEmpty()) {
                //查询为空
                videoAdapter.getEmptyView();
            }
        }

        // A null token ends paging through loadMoreEnd; any other value, empty included, marks
        // this page complete so that scrolling can request another.
        if( nextPageToken == null ) {
            videoAdapter.loadMoreEnd(false);
        } else {
            videoAdapter.loadMoreComplete();
        }
    }

    private void prepareState() {

    }

    /**
     * Switches the screen to currentVideo: it refreshes the info panel, moves the playing
     * highlight, then loads the video into player and reports the start. Callers set currentVideo
     * and the two indexes before calling.
     */
    private void playCurrentVideo(YouTubePlayer player) {
        if(currentVideo == null) {
            return;
        }

        //更新信息
        showVideoInfo(currentVideo);

        videoAdapter.setPlayingId(currentVideo.getVideoId());

        // When the old position is known, only the old and new rows are redrawn; with
        // previousIndex -1 the whole list is redrawn, so no stale highlight is left on an unknown
        // row.
        if(previousIndex >= 0) {
            videoAdapter.notifyItemChanged(previousIndex);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        if(currentIndex >=0) {
            videoAdapter.notifyItemChanged(currentIndex);
        }

        // With no player yet, initPlayer builds one; its onReady listener calls this method again
        // with the ready player, which then loads currentVideo.
        if(player==null) {
            initPlayer();
            return;
        }

        String videoId = currentVideo.getVideoId();
        String videoTitle = currentVideo.getTitle();
        playerUiController.setVideoTitle(videoTitle);
        // Only a resumed activity starts playback with loadVideo. Otherwise cueVideo prepares the
        // video at 0 s without playing it, as when onNewIntent runs before onResume; onResume then
        // calls play.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            player.loadVideo(videoId , 0);
        } else {
            player.cueVideo(videoId , 0);
        }

        // Reports the playback start of this video with action 10000; both callbacks are empty, so
        // the result is ignored.
        YoutubeService.IYoutube youTubeService = YoutubeService.getService();
        Call<Object> call2 = youTubeService.video_behavior(AppConfig.getDefaultCategoryId(), AppConfig.getClientId(), AppConfig.getLaunchTime(), System.currentTimeMillis(), "-_-", currentVideo.getVideoId(), 10000);
        call2.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    /**
     * Restores the unselected like, dislike and favorite icons and clears their flags, so the next
     * tap on each button counts as +1.
     */
    private void resetReactionIcons() {
        ((ImageView)findViewById(R.id.ibVideoDislikes)).setImageResource(R.drawable.icon_dislike);
        ((ImageView)findViewById(R.id.ibVideoLikes)).setImageResource(R.drawable.icon_like);
        ((ImageView)findViewById(R.id.ibVideoFavorite)).setImageResource(R.drawable.icon_favorite);
        liked = false;
        disliked = false;
        favorited = false;
    }

    /**
     * Sets up playerView's controls and starts its initialization. The player arrives later in the
     * initialize callback, which stores it in youTubePlayer and attaches the listener that plays
     * currentVideo once ready and advances when a video ends.
     */
    private void initPlayer() {
        playerView = findViewById(R.id.youtube_player);

        // Registering the view as a lifecycle observer passes the activity's lifecycle events on
        // to it.
        getLifecycle().addObserver(playerView);
        playerUiController = playerView.getPlayerUIController();
        playerUiController.showYouTubeButton(true);
        playerUiController.showFullscreenButton(true);
        playerUiController.showBufferingProgress(true);
        playerUiController.showPlayPauseButton(true);

        // The fullscreen button toggles between the two modes; onBackPressed and the exit from
        // picture-in-picture use the same exitFullScreen.
        playerUiController.setCustomFullScreenButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playerView.isFullScreen()) {
                    playerView.exitFullScreen();
                } else {
                    playerView.enterFullScreen();
                }
            }
        });

        if(currentVideo != null) {
            String videoTitle = currentVideo.getTitle();
            playerUiController.setVideoTitle(videoTitle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                // The null check keeps the button from being added twice when initPlayer runs
                // again from playCurrentVideo.
                if(pipButton == null) {
                    pipButton = new ImageView(this);
                    pipButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_picture_in_picture_24dp));
                    pipButton.setOnClickListener(view -> {
                        enterPictureInPictureMode();
                    });
                    playerUiController.addView(pipButton);
                }
            }
        }

        playerView.initialize(player -> {
            youTubePlayer = player;
            player.addListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady() {
                    playCurrentVideo(player);
                }

                @Override
                public void onStateChange(int state) {
                    super.onStateChange(state);
                    // Only ENDED acts; the other states go to the base listener and are otherwise
                    // ignored.
                    switch(state) {
                        case PlayerConstants.UNSTARTED:
                        case PlayerConstants.VIDEO_CUED:
                        case PlayerConstants.PLAYING:
                        case PlayerConstants.PAUSED:
                        case PlayerConstants.BUFFERING:
                            break;
                        case PlayerConstants.ENDED:
                            // The next row is played only if one exists. With currentIndex 4 and
                            // six rows, row 5 is announced and then played. With currentIndex -1,
                            // as for a video from an intent, row 0 comes next. On the last row
                            // playback just stops.
                            if(currentIndex+1<videoAdapter.getData().size()) {
                                VideoItem temp = (VideoItem) videoAdapter.getItem(currentIndex + 1);
                                Toast.makeText(getApplicationContext(), "PLAY NEXT: " + temp.getTitle(), Toast.LENGTH_LONG).show();
                                final int nextIndex = currentIndex + 1;
                                // The index moves only when the delayed task runs, so a tap during
                                // the 3 s wait is overwritten when it fires: the announced item
                                // plays, and the tapped row (previousIndex) is redrawn.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        previousIndex = currentIndex;
                                        currentIndex = nextIndex;
                                        currentVideo = temp;
                                        playCurrentVideo(youTubePlayer);
                                        recyclerView.scrollToPosition(currentIndex);
                                    }
                                }, 3000);  // 3000 msec: play next after about 3 seconds
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }, true);
    }

    private void onRefresh() {
        // Load-more is off while a refresh runs, so a scroll page cannot start a second request at
        // the same time; onResponse or onFailure turns it on again.
        videoAdapter.setEnableLoadMore(false);
        // Passing true sends an empty page token and routes the page through appendVideos, which
        // places it ahead of the items kept.
        loadVideos(true, false);
    }

    /**
     * Toggles the dislike on the current video. It changes the shown count by one through
     * CommonUtils.addToFormattedNumber, swaps the icon, pops +1 or -1 over the button and reports
     * the action. view must be the dislike ImageView, since it is cast and given the icon.
     */
    public void ibVideoDislikesClick(View view) {
        String formattedNumberText = dislikesText.getText().toString();
        long delta = disliked ? -1 : 1;
        String newNumber = CommonUtils.addToFormattedNumber(formattedNumberText, delta);
        dislikesText.setText(newNumber);

        // Action 10003 is sent when a dislike is withdrawn and 10004 when one is added; the like
        // handler uses 10001 and 10002, favorite uses 10005 and 10006, and share uses 10008.
        int action = 10003;
        if(disliked) {
            ((ImageView)view).setImageResource(R.drawable.icon_dislike);
            actionTracker.setText("-1");
            actionTracker.showAt(view);
        } else {
            ((ImageView)view).setImageResource(R.drawable.icon_dislike_select);
            actionTracker.setText("+1");
            actionTracker.showAt(view);
            action = 10004;
        }

        disliked = !disliked;

        // Like and dislike exclude each other: disliking while liked also takes one off the like
        // count and resets its icon, so 120 likes becomes 119. No separate action is reported for
        // the like removed.
        if(liked) {
            liked = false;
            formattedNumberText = likesText.getText().toString();
            newNumber = CommonUtils.addToFormattedNumber(formattedNumberText, -1);
            likesText.setText(newNumber);
            ((ImageView)findViewById(R.id.ibVideoLikes)).setImageResource(R.drawable.icon_like);
        }

        // The counts and icons change even with no currentVideo; only the report needs one.
        if(currentVideo != null) {
            YoutubeService.IYoutube youTubeService = YoutubeService.getService();
            Call<Object> call2 = youTubeService.video_behavior(AppConfig.getDefaultCategoryId(), AppConfig.getClientId(), AppConfig.getLaunchTime(), System.currentTimeMillis(), "-_-", currentVideo.getVideoId(), action);
            call2.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        }

    }

    /**
     * Same toggle as the dislike handler, applied to favorites; it never changes the like or
     * dislike state.
     */
    public void ibVideoFavoriteClick(View view) {
        String formattedNumberText = favoriteText.getText().toString();
        long delta = favorited ? -1 : 1;
        String newNumber = CommonUtils.addToFormattedNumber(formattedNumberText, delta);
        favoriteText.setText(newNumber);

        int action = 10005;
        if(favorited) {
            ((ImageView)view).setImageResource(R.drawable.icon_favorite);
            actionTracker.setText("-1");
            actionTracker.showAt(view);
        } else {
            ((ImageView)view).setImageResource(R.drawable.icon_favorite_select);
            actionTracker.setText("+1");
            actionTracker.showAt(view);
            action = 10006;
        }

        favorited = !favorited;

        if(currentVideo != null) {
            YoutubeService.IYoutube youTubeService = YoutubeService.getService();
            Call<Object> call2 = youTubeService.video_behavior(AppConfig.getDefaultCategoryId(), AppConfig.getClientId(), AppConfig.getLaunchTime(), System.currentTimeMillis(), "-_-", currentVideo.getVideoId(), action);
            call2.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Mirrors ibVideoDislikesClick: toggles the like, and adding a like while disliked removes the
     * dislike and takes one off its count.
     */
    public void ibVideoLikesClick(View view) {
        String formattedNumberText = likesText.getText().toString();
        long delta = liked ? -1 : 1;
        String newNumber = CommonUtils.addToFormattedNumber(formattedNumberText, delta);
        likesText.setText(newNumber);

        int action = 10001;
        if(liked) {
            ((ImageView)view).setImageResource(R.drawable.icon_like);
            actionTracker.setText("-1");
            actionTracker.showAt(view);
        } else {
            ((ImageView)view).setImageResource(R.drawable.icon_like_select);
            actionTracker.setText("+1");
            actionTracker.showAt(view);
            action = 10002;
        }

        liked = !liked;

        if(disliked) {
            disliked = false;
            formattedNumberText = dislikesText.getText().toString();
            newNumber = CommonUtils.addToFormattedNumber(formattedNumberText, -1);
            dislikesText.setText(newNumber);
            ((ImageView)findViewById(R.id.ibVideoDislikes)).setImageResource(R.drawable.icon_dislike);
        }

        if(currentVideo != null) {
            YoutubeService.IYoutube youTubeService = YoutubeService.getService();
            Call<Object> call2 = youTubeService.video_behavior(AppConfig.getDefaultCategoryId(), AppConfig.getClientId(), AppConfig.getLaunchTime(), System.currentTimeMillis(), "-_-", currentVideo.getVideoId(), action);
            call2.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Shares the title, the video's page URL and the app's store URL as plain text through a
     * chooser, then reports action 10008; with no currentVideo nothing happens.
     */
    public void ibVideoShareClick(View view) {
        if(currentVideo == null) {
            return;
        }

        String url = currentVideo.getUrl();
        // A video without its own URL is shared as a mobile watch URL built from its id.
        if(url==null || url.isEmpty()) {
            url = "https://m.youtube.com/watch?v=" + currentVideo.getVideoId();
        }

        String shareBody = currentVideo.getTitle() + "  " + url + "  " + "FROM " + AppConfig.getStoreUrl();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TopTubePlayer Videos Share");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(sharingIntent, "SHARE TO"));

        if(currentVideo != null) {
            YoutubeService.IYoutube youTubeService = YoutubeService.getService();
            Call<Object> call2 = youTubeService.video_behavior(AppConfig.getDefaultCategoryId(), AppConfig.getClientId(), AppConfig.getLaunchTime(), System.currentTimeMillis(), "-_-", currentVideo.getVideoId(), 10008);
            call2.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        }
    }

    //当按下返回键的时候，如果全屏，则会执行缩小，否则退出页面
    @Override
    public void onBackPressed() {
        if(playerView!=null && playerView.isFullScreen()) {
            playerView.exitFullScreen();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Builds the screen in a fixed order: window flags and layout, then the views and category
     * map, then the extras that pick the first video, then the player and info panel, and last the
     * list, its listeners and the first page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, which is why these
        // two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_youtube_player);

        prepareState();

        titleText = findViewById(R.id.tvVideoTitle);
        annotationText = findViewById(R.id.tvVideoAnnotation);
        infoLayout = findViewById(R.id.layout_video_infos);
        viewsText = findViewById(R.id.tvVideoViews);
        likesText = findViewById(R.id.tvVideoLikes);
        dislikesText = findViewById(R.id.tvVideoDislikes);
        favoriteText = findViewById(R.id.tvVideoFavorite);
        subsText = findViewById(R.id.tvChannelSubs);
        avatarView = findViewById(R.id.channelAvatar);

        actionTracker = new ToastPopup(this);

        // Loaded before showVideoInfo and the adapter below, since both read it.
        cachedDataMap = CommonUtils.getCategories();

        // 获取传进来的值
        Bundle data = getIntent().getExtras();
        // With no extras, the field defaults stay and currentVideo stays null.
        if( data != null ) {
            currentVideo = data.getParcelable("FEED");
            currentIndex = -1;
            previousIndex = -1;

            country = data.getString("COUNTRY", "US");
            language = data.getString("LANG", "en");
            categoryId = data.getLong("CATEGORYID", 0);
            categoryName = data.getString("CATEGORYNAME", "FOR YOU");
        }

        // Runs after the extras are read because it sets the player title from currentVideo. Its
        // ready callback calls playCurrentVideo, which uses videoAdapter, so that callback must
        // not fire before the adapter is created below.
        initPlayer();

        // 显示video信息
        showVideoInfo(currentVideo);

        videoAdapter = new YoutubeVideoListAdapterSmall(cachedDataMap);
        recyclerView = findViewById( R.id.rv_list );
        recyclerView.setAdapter( videoAdapter );
        recyclerView.setLayoutManager( new LinearLayoutManager(getApplicationContext()));

        videoAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Asks the adapter to request the next page a few rows before the end of the list is
        // reached.
        videoAdapter.setPreLoadNumber(3);

        videoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Scroll paging passes false: nextPageToken is sent and the page is appended.
                loadVideos(false, false);
            }
        }, recyclerView);

        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoItem selectedVideo = (VideoItem) videoAdapter.getItem(position);
                // Tapping the row already playing replays it from 0 s unless the lifecycle state
                // is STARTED, and records its position.
                if(selectedVideo.getVideoId().equals(currentVideo.getVideoId())) {
                    //播放视频
                    if (getLifecycle().getCurrentState() != Lifecycle.State.STARTED) {
                        currentVideo = selectedVideo;
                        previousIndex = currentIndex;
                        currentIndex = position;
                        playCurrentVideo(youTubePlayer);
                    }

                    return;
                }

                // Rows without a URL play in the embedded player. Rows with one open in
                // Html5Activity instead, and a URL not starting with http is replaced by a watch
                // URL built from the video id.
                String targetUrl = selectedVideo.getUrl();
                if(targetUrl == null || targetUrl.isEmpty()) {
                    currentVideo = selectedVideo;
                    previousIndex = currentIndex;
                    currentIndex = position;
                    playCurrentVideo(youTubePlayer);
                    return;
                }

                if(!targetUrl.startsWith("http")) {
                    targetUrl = "https://m.youtube.com/watch?v=" + selectedVideo.getVideoId();
                }
                Html5Activity.start(getApplicationContext(), targetUrl);
            }
        } );

        // Shows or hides the info panel when the list starts to move, judged by dy from the last
        // onScrolled call. At the top, or after an upward step of 30 px or more, the panel shows;
        // a step under 10 px leaves it as it is; larger downward steps hide it. So dy 25 hides, dy
        // 5 keeps and dy -40 shows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            private int scrollY=0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://滑动停止
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://开始滑动
                    case RecyclerView.SCROLL_STATE_SETTLING://开始Fling 释放手指之前还在滑动
                    {
                        if (!recyclerView.canScrollVertically(-1) || scrollY <= -30) {
                            infoLayout.setVisibility(View.VISIBLE);
                            break;
                        }

                        if (scrollY < 10) {
                            break;
                        }
                        infoLayout.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest step is kept, not a running total.
                scrollY = dy;
            }
        });

        //为swipeRefreshLayout设置刷新监听事件
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                YoutubePlayerActivity.this.onRefresh();
            }
        });

        // First load: it sends the empty initial token and appends the page to the still empty
        // list.
        loadVideos(false, true);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Drops a pending auto-advance so it cannot call playCurrentVideo after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // The new FEED is played only if its id differs from the current video's. Its row is
        // unknown, so currentIndex becomes -1, and the old row, now in previousIndex, is redrawn.
        // The new country, language and category apply only to later list requests; the list on
        // screen is not reloaded.
        Bundle data = newIntent.getExtras();
        if( data != null ) {
            VideoItem newVideo = data.getParcelable("FEED");
            if(!newVideo.getVideoId().equals(currentVideo.getVideoId())) {
                currentVideo = newVideo;
                previousIndex = currentIndex;
                currentIndex = -1;

                country = data.getString("COUNTRY", "US");
                language = data.getString("LANG", "en");
                categoryId = data.getLong("CATEGORYID", 0);
                categoryName = data.getString("CATEGORYNAME", "FOR YOU");

                playCurrentVideo(youTubePlayer);
            }
        }

        prepareState();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause unless playback continues in picture-in-picture mode
        if( youTubePlayer != null && (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || (
                        getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                                && pipButton!=null
                                && !isInPictureInPictureMode()
                )
        )
                ) {
            youTubePlayer.pause();
        }

    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration config) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, config);

        // Entering picture-in-picture switches the player to full screen; leaving it restores the
        // normal size and shows the player controls again.
        if (isInPictureInPictureMode) {
            playerView.enterFullScreen();
        } else {
            playerView.exitFullScreen();
            playerUiController.showUI(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes playback paused in onPause, and starts a video that playCurrentVideo only cued
        // while the activity was not resumed.
        if( youTubePlayer != null ) {
            youTubePlayer.play();
        }

    }

    /**
     * Log tag used by handleVideoResponse.
     */
    private static final String TAG = YoutubePlayerActivity.class.getSimpleName();

}
