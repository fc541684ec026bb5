/*
 * Stand-in for the ExoPlayer 1 transfer listener interface (see com.google.android.exoplayer.ExoPlayer);
 * the stand-in transfers nothing, so it has no callbacks.
 */
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
