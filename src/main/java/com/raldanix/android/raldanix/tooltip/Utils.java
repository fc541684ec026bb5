/*
 * Static helpers for the tooltip package: they find the Activity behind a Context, log only while
 * Tooltip.dbg is set, compare two objects when either may be null, and test whether one rectangle
 * contains another within a margin.
 */
package com.raldanix.android.raldanix.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.Log;

final class Utils {

    private Utils() {

    }

    /**
     * Unwraps recursively, passing each ContextWrapper's getBaseContext back in until an Activity
     * appears. A null context, or a chain that ends in a Context that is neither, yields null, so
     * callers must handle null.
     */
    static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * When Tooltip.dbg is false it returns before String.format runs. Any priority outside the
     * five listed falls to verbose output.
     */
    static void log(String tag, int priority, String message, Object... args) {
        if (!Tooltip.dbg)
            return;

        switch (priority) {
            case Log.DEBUG:
                Log.d(tag, String.format(message, args));
                break;
            case Log.ERROR:
                Log.e(tag, String.format(message, args));
                break;
            case Log.INFO:
                Log.i(tag, String.format(message, args));
                break;
            case Log.VERBOSE:
                Log.v(tag, String.format(message, args));
                break;
            case Log.WARN:
                Log.w(tag, String.format(message, args));
                break;
            default:
                Log.v(tag, String.format(message, args));
                break;
        }
    }

    /**
     * A null first argument equals only null; otherwise ob1.equals decides.
     */
    static boolean equals(Object ob1, Object obj2) {
        if (ob1 == null) {
            return obj2 == null;
        }

        return ob1.equals(obj2);
    }

    /**
     * Inner is shrunk by tolerance on every side before the test, so it may stick out by up to
     * tolerance pixels. For example, inner (0,0,100,100) with tolerance 5 is tested as
     * (5,5,95,95), which fits in an outer of exactly (5,5,95,95).
     */
    static boolean rectContainsRectWithTolerance(Rect outter, Rect inner, int tolerance) {
        return outter.contains(
                inner.left + tolerance,
                inner.top + tolerance,
                inner.right - tolerance,
                inner.bottom - tolerance
        );
    }
}
