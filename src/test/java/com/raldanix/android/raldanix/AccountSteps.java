package com.raldanix.android.raldanix;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Steps that several tests of the account screens take: list rows, dialogs, the country picker, texted codes. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** The dialog shown last (the picker, a number dialog). */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog is up");
        return d.getWindow().getDecorView();
    }

    /** Taps the row (the nearest clickable view) that shows the text under root, and settles. */
    public static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError(text + " is not shown");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Device.settle();
    }

    /** Whether the text (a label, a snack bar's message) is shown under root. */
    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** In the open country picker: types the country's name into its search box and taps its row. */
    public static void pickCountry(String name) {
        View picker = dialog();
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery(name, false);
        Device.settle();
        tapText(picker, name);
    }

    /** Types into a field of a dialog and taps its button, as a user would. */
    public static void typeAndTap(View dialog, int field, String text, int button) {
        ((EditText) dialog.findViewById(field)).setText(text);
        if (!dialog.findViewById(button).performClick()) throw new AssertionError("nothing handled the tap");
        Device.settle();
    }

    /** The last code that Firebase (the firebase-auth stand-in) texted to the number. */
    public static String firebaseCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStandIn")) {
            if (item.msg.startsWith("SMS to " + phone + ": verification code ")) code = item.msg.substring(item.msg.length() - 6);
        }
        if (code == null) throw new AssertionError("no code was texted to " + phone);
        return code;
    }

    /** Another code of the same length. */
    public static String wrong(String code) {
        return code.startsWith("1") ? code.replaceFirst("1", "2") : "1" + code.substring(1);
    }
}
