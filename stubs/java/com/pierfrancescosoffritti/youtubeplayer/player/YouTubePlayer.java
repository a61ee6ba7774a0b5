// Stand-in for the unserved YouTube player library: the player handed out once a
// player view is initialized; it reports state changes to its listeners.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    boolean addListener(YouTubePlayerListener listener);
}
