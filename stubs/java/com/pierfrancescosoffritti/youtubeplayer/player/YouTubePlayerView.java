// Stand-in for the unserved YouTube player library: a player view that cannot reach
// YouTube; it hands out a stand-in player, shows the title and controls, toggles a
// full-screen height and follows the owner's lifecycle (pause on stop, release on destroy).
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

/**
 * Never loads anything from the network: initialize only posts onInitSuccess and onReady to the
 * view's message queue and ignores handleNetworkEvents. The library's view first loads the YouTube
 * player, and full-screen here does no more than swap the view's height.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final StandInYouTubePlayer player = new StandInYouTubePlayer();
    private final StandInPlayerUIController uiController;
    private boolean fullScreen;
    private boolean released;
    private int heightBeforeFullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        uiController = new StandInPlayerUIController(this);
    }

    public PlayerUIController getPlayerUIController() {
        return uiController;
    }

    public void initialize(final YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                listener.onInitSuccess(player);
                player.notifyReady();
            }
        });
    }

    /** The id of the video last loaded or cued, or null. */
    public String getVideoId() {
        return player.getVideoId();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enterFullScreen() {
        if (fullScreen) {
            return;
        }
        fullScreen = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            heightBeforeFullScreen = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = heightBeforeFullScreen;
            setLayoutParams(params);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        released = true;
        player.release();
    }
}
