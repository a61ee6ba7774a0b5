// Stand-in for the unserved YouTube player library: a listener with empty bodies,
// to override only the callbacks needed.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(int state) {
    }
}
