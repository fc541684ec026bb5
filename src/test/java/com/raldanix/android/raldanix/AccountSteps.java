package com.raldanix.android.raldanix;

import android.view.View;
import android.widget.SearchView;

import org.robolectric.shadows.ShadowLog;

/** Steps that several tests of the account screens take: the country picker, texted codes. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** In the open country picker: types the country's name into its search box and taps its row. */
    public static void pickCountry(String name) {
        View picker = Device.dialog();
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery(name, false);
        Device.settle();
        Device.clickText(picker, name);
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
