package com.raldanix.android.raldanix.classes;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.database.DBHelper;

/**
 * The home screen of a classroom user (user_type 1). Work in progress: filled in by the home issue.
 */
public class ClassroomDashboard extends AppCompatActivity {
    public static DBHelper dbhelper;
}
