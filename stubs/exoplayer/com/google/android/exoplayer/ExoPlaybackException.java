/*
 * Stand-in for the ExoPlayer 1 class of the same name (see ExoPlayer): the error a player reports
 * to its listeners.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
