/*
 * Stand-in for the ExoPlayer 1 audio renderer (see ExoPlayer); it plays nothing.
 */
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
    }
}
