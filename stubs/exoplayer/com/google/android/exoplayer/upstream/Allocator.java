/*
 * Stand-in for the ExoPlayer 1 buffer allocator interface (see com.google.android.exoplayer.ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
