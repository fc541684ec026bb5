/*
 * Stand-in for the ExoPlayer 1 API (com.google.android.exoplayer.ExoPlayer), which is not served
 * to this build. Only the members the app calls are here. Nothing is fetched or decoded: a
 * prepared source counts as a clip of NOMINAL_DURATION_MS that "plays" along the uptime clock, so
 * a screen sees the states it waits for (PREPARING, READY with a duration, ENDED at the end),
 * always delivered to its listeners on the main looper.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Returned by getDuration before the duration is known. */
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void release();

    long getDuration();

    long getCurrentPosition();
}
