package com.raldanix.android.raldanix.tooltip;

/**
 * The tooltip package's switch: Utils logs only while dbg is set.
 */
public final class Tooltip {
    public static boolean dbg = false;

    private Tooltip() {
    }
}
