/*
 * Stand-in for the ExoPlayer 1 video renderer (see ExoPlayer); it draws nothing.
 */
package com.google.android.exoplayer;

import android.content.Context;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode) {
    }
}
