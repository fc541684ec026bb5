/*
 * The stand-in player behind ExoPlayer.Factory (see ExoPlayer): no decoding, no output. After
 * prepare it reports PREPARING, then READY with a nominal clip length; while READY and
 * playWhenReady the position advances with SystemClock.uptimeMillis, and at the end of the clip it
 * reports ENDED. Every callback is posted to the main looper.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    /** Length given to every prepared source, since nothing is decoded to learn the real one. */
    static final long NOMINAL_DURATION_MS = 5000;
    /** Time between prepare and READY, standing in for the first buffering. */
    private static final long PREPARE_DELAY_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int rendererCount;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** Position at clockStartMs; the position moves on from it while playing. */
    private long positionMs;
    private long clockStartMs;
    private boolean released;

    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            durationMs = NOMINAL_DURATION_MS;
            clockStartMs = SystemClock.uptimeMillis();
            setState(STATE_READY);
            scheduleEnd();
        }
    };

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            clockStartMs = SystemClock.uptimeMillis();
            setState(STATE_ENDED);
        }
    };

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (released)
            return;
        mainHandler.removeCallbacks(readyRunnable);
        mainHandler.removeCallbacks(endRunnable);
        if (renderers == null || renderers.length == 0) {
            final ExoPlaybackException error = new ExoPlaybackException("No renderers to prepare (" + rendererCount + " expected)");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners)
                        if (!released) l.onPlayerError(error);
                }
            });
            return;
        }
        positionMs = 0;
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        mainHandler.postDelayed(readyRunnable, PREPARE_DELAY_MS);
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady)
            return;
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyState();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners)
                    if (!released) l.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public void seekTo(long positionMs) {
        if (released)
            return;
        long max = durationMs == UNKNOWN_TIME ? Long.MAX_VALUE : durationMs;
        this.positionMs = Math.max(0, Math.min(positionMs, max));
        clockStartMs = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < durationMs)
            setState(STATE_READY);
        scheduleEnd();
    }

    @Override
    public void release() {
        released = true;
        mainHandler.removeCallbacks(readyRunnable);
        mainHandler.removeCallbacks(endRunnable);
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady && durationMs != UNKNOWN_TIME)
            return Math.min(durationMs, positionMs + (SystemClock.uptimeMillis() - clockStartMs));
        return positionMs;
    }

    /** While playing, arranges for ENDED when the rest of the clip has run; otherwise cancels it. */
    private void scheduleEnd() {
        mainHandler.removeCallbacks(endRunnable);
        if (!released && state == STATE_READY && playWhenReady && durationMs != UNKNOWN_TIME)
            mainHandler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
    }

    private void setState(int newState) {
        if (state == newState)
            return;
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int st = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners)
                    if (!released) l.onPlayerStateChanged(pwr, st);
            }
        });
    }
}
