// Stand-in for the unserved YouTube player library: told when the player is ready
// and of each state change (codes in PlayerConstants).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);
}
