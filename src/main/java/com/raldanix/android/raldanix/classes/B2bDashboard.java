package com.raldanix.android.raldanix.classes;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.database.DBHelper;

/**
 * The home screen of a B2B user (user_type 0). Work in progress: filled in by the home issue.
 */
public class B2bDashboard extends AppCompatActivity {
    public static DBHelper dbhelper;
}
