/*
 * Stand-in for the ExoPlayer 1 DefaultUriDataSource (see com.google.android.exoplayer.ExoPlayer);
 * it opens nothing.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
    }
}
