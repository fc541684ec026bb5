package com.raldanix.android.raldanix.classes;

import com.raldanix.android.raldanix.database.DBHelper;

/**
 * The home screen of a classroom user (user_type 1): the same home as B2bDashboard, with its own
 * database handle.
 */
public class ClassroomDashboard extends B2bDashboard {
    public static DBHelper dbhelper;

    @Override
    protected void openDatabase() {
        dbhelper = new DBHelper(this);
        dbhelper.open();
    }
}
