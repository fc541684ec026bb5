/*
 * Stand-in for the ExoPlayer 1 DefaultAllocator (see com.google.android.exoplayer.ExoPlayer); it
 * allocates nothing.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
