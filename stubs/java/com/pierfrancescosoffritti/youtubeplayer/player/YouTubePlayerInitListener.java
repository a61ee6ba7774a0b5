// Stand-in for the unserved YouTube player library: receives the player once the
// player view is initialized.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
