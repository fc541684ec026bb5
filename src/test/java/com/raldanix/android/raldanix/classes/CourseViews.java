package com.raldanix.android.raldanix.classes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldanix.android.raldanix.Device;

import org.robolectric.shadows.ShadowDialog;

/** Finds the views a user sees by their text (in the dialog on top, else the screen) and taps them. */
final class CourseViews {
    private CourseViews() {
    }

    static View find(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("\"" + text + "\" is not shown: " + Device.screenText(a));
        return v;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(Activity a, String text) {
        tap(find(a, text));
    }

    /** Taps the button showing button in the row (or dialog) that shows row. */
    static void tapIn(Activity a, String row, String button) {
        View v = find(a, row);
        while (find(v, button) == null) {
            if (!(v.getParent() instanceof View)) throw new AssertionError("no \"" + button + "\" by \"" + row + "\"");
            v = (View) v.getParent();
        }
        tap(find(v, button));
    }

    /** Clicks the view, or the nearest one around it that reacts to clicks or is a list item. */
    static void tap(View v) {
        View child = v;
        while (!child.hasOnClickListeners()) {
            ViewParent p = child.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                Device.settle();
                return;
            }
            if (!(p instanceof View)) throw new AssertionError("nothing reacts to a tap on " + v);
            child = (View) p;
        }
        child.performClick();
        Device.settle();
    }

    /** A long press on the list row showing the text. */
    static void longTap(Activity a, String text) {
        View child = find(a, text);
        while (!(child.getParent() instanceof AdapterView)) child = (View) child.getParent();
        child.performLongClick();
        Device.settle();
    }
}
