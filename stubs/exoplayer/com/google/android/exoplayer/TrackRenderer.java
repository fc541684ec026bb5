/*
 * Stand-in for the ExoPlayer 1 base class of renderers (see ExoPlayer); the stand-in player
 * renders nothing.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
