// Stand-in for the unserved YouTube player library: a player that plays nothing.
// A loaded video "plays" for VIDEO_LENGTH_MS on a main-thread clock, then ends;
// every state change is reported to the listeners.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Fakes playback with a main-thread timer and fetches no video: loadVideo reports BUFFERING and
 * then PLAYING at once, and cueVideo reports only VIDEO_CUED. The library's player instead plays
 * the real video from YouTube, and its states follow that playback.
 */
final class StandInYouTubePlayer implements YouTubePlayer {
    /**
     * Every video lasts this long here, whatever its id, whereas in the library the length is that
     * of the real video.
     */
    static final long VIDEO_LENGTH_MS = 30000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final Runnable endOfVideo = new Runnable() {
        @Override
        public void run() {
            playing = false;
            remainingMs = 0;
            report(PlayerConstants.ENDED);
        }
    };
    private String videoId;
    private long remainingMs;
    private long playStartedAt;
    private boolean playing;

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        stopClock();
        this.videoId = videoId;
        remainingMs = remainingFrom(startSeconds);
        report(PlayerConstants.BUFFERING);
        startClock();
        report(PlayerConstants.PLAYING);
    }

    @Override
    public void cueVideo(String videoId, float startSeconds) {
        stopClock();
        this.videoId = videoId;
        remainingMs = remainingFrom(startSeconds);
        report(PlayerConstants.VIDEO_CUED);
    }

    @Override
    public void play() {
        if (videoId == null || playing) {
            return;
        }
        if (remainingMs <= 0) {
            // An ended video starts again from the beginning.
            remainingMs = VIDEO_LENGTH_MS;
        }
        startClock();
        report(PlayerConstants.PLAYING);
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        stopClock();
        report(PlayerConstants.PAUSED);
    }

    @Override
    public boolean addListener(YouTubePlayerListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    String getVideoId() {
        return videoId;
    }

    void notifyReady() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }

    void release() {
        stopClock();
        listeners.clear();
    }

    private long remainingFrom(float startSeconds) {
        long startMs = (long) (startSeconds * 1000);
        return Math.max(0, Math.min(VIDEO_LENGTH_MS, VIDEO_LENGTH_MS - startMs));
    }

    private void startClock() {
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endOfVideo, remainingMs);
    }

    private void stopClock() {
        handler.removeCallbacks(endOfVideo);
        if (playing) {
            remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - playStartedAt));
            playing = false;
        }
    }

    private void report(int state) {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(state);
        }
    }
}
