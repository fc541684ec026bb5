package com.raldanix.android.raldanix.testplatform;

import android.content.Context;
import android.content.Intent;

import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/**
 * The intent a test list row (adapter.TestListAdapterNew, "Take Test" / "Resume") starts TestInfo
 * with. The lists themselves are served by other parts of the stand-in; this builds the same
 * intent from the same local tables.
 */
final class ListRow {
    private ListRow() {
    }

    static Intent tap(String testId, String testName, int isMock, int lang) {
        Context c = RuntimeEnvironment.getApplication();
        DBHelper db = CommonUtilities.getDBObject(c);
        String user = SharedPrefManager.getPrefVal(c, "user_id");
        Intent i = new Intent(c, TestInfo.class);
        i.putExtra("test_id", testId);
        i.putExtra("isMock", isMock);
        i.putExtra("lang", lang);
        if (db.getFullCount("resume_test", "test_id like '" + testId + "' AND user_id = '" + user + "'") <= 0) {
            return i.putExtra("btn", "Start");
        }
        String langs = db.getValue("resume_test", "language", "test_id like '" + testId + "' AND user_id = '" + user + "'");
        i.putExtra("ttakenId", db.getValue("ttaken_table", "ttakenId", "test_id = '" + testId + "' AND user_id = '" + user + "'"));
        i.putExtra("btn", "Resume");
        i.putExtra("testattempted", "");
        i.putExtra("languageFlag", langs.equalsIgnoreCase("english"));
        i.putExtra("boolFlag", true);
        i.putExtra("no_entry_in_database", false);
        i.putExtra("test_name", testName);
        i.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
        return i;
    }
}
