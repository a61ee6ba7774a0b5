// Stand-in for the unserved YouTube player library: the player view's controls,
// a title TextView, a bar of extra views and a plain "Full screen" button.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

final class StandInPlayerUIController implements PlayerUIController {
    private final YouTubePlayerView playerView;
    private final LinearLayout controls;
    private final TextView titleView;
    private final LinearLayout extraViews;
    private final Button fullScreenButton;
    private View.OnClickListener customFullScreenListener;
    private boolean showYouTubeButton = true;
    private boolean showBufferingProgress = true;
    private boolean showPlayPauseButton = true;

    StandInPlayerUIController(YouTubePlayerView playerView) {
        this.playerView = playerView;
        Context context = playerView.getContext();
        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.BLACK);
        extraViews = new LinearLayout(context);
        extraViews.setOrientation(LinearLayout.HORIZONTAL);
        fullScreenButton = new Button(context);
        fullScreenButton.setText("Full screen");
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullScreenClick(v);
            }
        });
        controls.addView(titleView);
        controls.addView(extraViews);
        controls.addView(fullScreenButton);
        playerView.addView(controls, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void onFullScreenClick(View v) {
        if (customFullScreenListener != null) {
            customFullScreenListener.onClick(v);
        } else if (playerView.isFullScreen()) {
            playerView.exitFullScreen();
        } else {
            playerView.enterFullScreen();
        }
    }

    @Override
    public void showYouTubeButton(boolean show) {
        // Only stores the flag, which nothing in this stub reads, so no button is shown or hidden;
        // the library's default controller sets its YouTube button's visibility here.
        showYouTubeButton = show;
    }

    @Override
    public void showFullscreenButton(boolean show) {
        fullScreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showBufferingProgress(boolean show) {
        showBufferingProgress = show;
    }

    @Override
    public void showPlayPauseButton(boolean show) {
        showPlayPauseButton = show;
    }

    @Override
    public void setCustomFullScreenButtonClickListener(View.OnClickListener listener) {
        customFullScreenListener = listener;
    }

    @Override
    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void addView(View view) {
        extraViews.addView(view);
    }

    @Override
    public void showUI(boolean show) {
        controls.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
