package com.raldanix.android.raldanix;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Finds what a user sees by its text, as the user does: a shown text, the list row that holds
 * it and a view of that row; taps them and lets the app settle.
 */
public final class Rows {
    private Rows() {
    }

    /** The root of what is on top: the latest dialog when it shows, else the activity's window. */
    public static View top(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getWindow() != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** The first shown text view whose text is the given one. */
    public static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = text(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown text on the top screen, scrolling a long list through as a user would to find it. */
    public static View find(Activity a, String text) {
        View v = text(top(a), text);
        RecyclerView list = v == null ? scrollable(top(a)) : null;
        if (list != null) {
            while (list.canScrollVertically(-1)) list.scrollBy(0, -list.getHeight() / 2);
            while ((v = text(top(a), text)) == null && list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            Device.settle();
        }
        return v;
    }

    private static RecyclerView scrollable(View root) {
        if (root instanceof RecyclerView && (root.canScrollVertically(1) || root.canScrollVertically(-1))) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView found = scrollable(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a child of a RecyclerView or ListView) that shows the text on the top screen. */
    public static View row(Activity a, String text) {
        return row(find(a, text), text);
    }

    private static View row(View v, String text) {
        if (v == null) throw new AssertionError("\"" + text + "\" is not shown");
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) {
            if (!(v.getParent() instanceof View)) throw new AssertionError("\"" + text + "\" is in no list row");
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the text on the top screen as a finger would: the first of it and its parents that takes the tap. */
    public static void tap(Activity a, String text) {
        View v = find(a, text);
        if (v == null) throw new AssertionError("\"" + text + "\" is not shown on " + Device.screenText(a));
        while (!v.performClick()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getFirstVisiblePosition() + list.indexOfChild(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (!(v.getParent() instanceof View) || v.getParent() instanceof RecyclerView) {
                throw new AssertionError("nothing handled the tap on \"" + text + "\"");
            }
            v = (View) v.getParent();
        }
        Device.settle();
    }

    /** Taps the view with the id in the list row that shows the text. */
    public static void tapIn(Activity a, String rowText, int id) {
        View v = row(a, rowText).findViewById(id);
        if (!v.performClick()) throw new AssertionError("nothing handled the tap in \"" + rowText + "\"");
        Device.settle();
    }
}
