/*
 * Stand-in for the ExoPlayer 1 interface of data sources (see com.google.android.exoplayer.ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
