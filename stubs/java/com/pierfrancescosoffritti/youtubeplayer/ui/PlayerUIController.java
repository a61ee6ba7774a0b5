// Stand-in for the unserved YouTube player library: the controls of a player view
// (title, extra views, full-screen button and which parts are shown).
package com.pierfrancescosoffritti.youtubeplayer.ui;

import android.view.View;

public interface PlayerUIController {
    void showYouTubeButton(boolean show);

    void showFullscreenButton(boolean show);

    void showBufferingProgress(boolean show);

    void showPlayPauseButton(boolean show);

    void setCustomFullScreenButtonClickListener(View.OnClickListener listener);

    void setVideoTitle(String title);

    void addView(View view);

    void showUI(boolean show);
}
