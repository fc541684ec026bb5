/*
 * Stand-in for the ExoPlayer 1 interface of media sources (see ExoPlayer); the stand-in reads
 * nothing from it.
 */
package com.google.android.exoplayer;

public interface SampleSource {
}
