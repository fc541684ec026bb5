/*
 * Checks the home screens reached after login: the entries each login's flags allow, the unread
 * count behind the bell, and logout returning to the login screen with the stored user name
 * cleared. It also checks that a user whose type is changed in the server's store lands on the
 * classroom home after a relaunch.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldanix.android.raldanix.classes.B2bDashboard;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

/** The home screens, their entries, the bell and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void homeShowsTheEntriesTheLoginFlagsAllow() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        String all = Device.screenText(home);
        assertTrue(all, all.contains("Asha Verma") && all.contains("GK Updates") && all.contains("Vocabulary")
                && all.contains("Attendance") && all.contains("Exam Levels") && all.contains("Banking Exams"));
        // Logging out through the menu first lets the second login start from the login screen.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        String few = Device.screenText(Device.login("kiran", "kiran@123"));
        // The second login sees a reduced set of entries, Feedback among them.
        assertTrue(few, few.contains("Kiran Das") && few.contains("Feedback"));
        assertFalse(few, few.contains("GK Updates") || few.contains("Vocabulary") || few.contains("Attendance")
                || few.contains("Exam Levels") || few.contains("Assigned Courses"));
    }

    @Test
    public void theBellCountsUnreadNotificationsAndLogoutReturnsToLogin() throws Exception {
        B2bDashboard home = (B2bDashboard) Device.login("asha", "asha@123");
        // unread holds the count of unread notifications as a string.
        assertEquals("3", home.unread);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        Activity next = Device.follow(home);
        assertTrue(next instanceof LoginActivity);
        // Logout sets user_name in shared preferences to an empty string.
        assertEquals("", SharedPrefManager.getPrefVal(RuntimeEnvironment.getApplication(), "user_name"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aClassroomUserGetsTheClassroomHome() throws Exception {
        Device.login("asha", "asha@123");
        // The type changes after the first login, so the relaunch by startApp routes to
        // ClassroomDashboard.
        server.store().userByLogin("asha").data.put("user_type", 1);
        Activity home = Device.reach(Device.startApp(), ClassroomDashboard.class);
        assertTrue(Device.screenText(home).contains("Asha Verma"));
        // The classroom home sets its static database helper once started.
        assertTrue(ClassroomDashboard.dbhelper != null);
    }
}
