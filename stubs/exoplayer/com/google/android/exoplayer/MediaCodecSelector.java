/*
 * Stand-in for the ExoPlayer 1 decoder selector (see ExoPlayer); nothing is decoded, so DEFAULT
 * is only a marker.
 */
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
