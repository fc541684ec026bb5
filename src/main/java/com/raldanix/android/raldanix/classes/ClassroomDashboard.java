package com.raldanix.android.raldanix.classes;

import com.raldanix.android.raldanix.database.DBHelper;

/**
 * The home screen of a classroom user (user_type 1): the same home as B2bDashboard, with its own
 * database handle.
 */
public class ClassroomDashboard extends B2bDashboard {
    public static DBHelper dbhelper;
    private DBHelper openedHelper;

    @Override
    protected void openDatabase() {
        if (dbhelper != null) {
            dbhelper.close();
        }
        dbhelper = new DBHelper(this);
        dbhelper.open();
        openedHelper = dbhelper;
    }

    @Override
    protected void onDestroy() {
        if (openedHelper != null && dbhelper == openedHelper) {
            dbhelper.close();
            dbhelper = null;
        }
        openedHelper = null;
        super.onDestroy();
    }
}
