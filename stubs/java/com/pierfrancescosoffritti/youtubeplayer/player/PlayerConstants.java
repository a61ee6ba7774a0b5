// Stand-in for the unserved YouTube player library: the player state codes passed
// to YouTubePlayerListener.onStateChange.
package com.pierfrancescosoffritti.youtubeplayer.player;

public final class PlayerConstants {
    public static final int UNSTARTED = -1;
    public static final int ENDED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
    public static final int BUFFERING = 3;
    public static final int VIDEO_CUED = 5;

    private PlayerConstants() {
    }
}
