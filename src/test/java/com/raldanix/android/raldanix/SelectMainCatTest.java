/*
 * Checks the main-category step for a user who has none. Submitting with nothing picked gives a
 * toast. Picking "Engineering Entrance" opens B2bDashboard, sets the cat_assigned and main_cat_id
 * prefs, and stores the choice in the server's user record. Logging out through the menu and
 * logging in again must then go straight to home.
 */
package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.SelectMainCat;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A user without a main category picks one and enrols; home opens, now and at the next log in. */
@RunWith(RobolectricTestRunner.class)
public class SelectMainCatTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void aPickedCategoryIsEnrolledAndHomeOpensNowAndAtTheNextLogin() throws Exception {
        SelectMainCat choice = (SelectMainCat) Device.login("neha", "neha@123");
        Device.click(choice, R.id.submit);
        // Submitting with nothing selected must stay on the screen with this toast.
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());

        Device.clickText(choice, "Engineering Entrance");
        Device.click(choice, R.id.submit);
        Activity home = Device.follow(choice);
        assertTrue(String.valueOf(home), home instanceof B2bDashboard);
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(1, SharedPrefManager.getIntPrefVal(c, "cat_assigned"));
        // The picked category's id is expected both in prefs and in the server record.
        assertEquals("2", SharedPrefManager.getPrefVal(c, "main_cat_id"));
        assertEquals("2", server.store().userByLogin("neha").str("main_cat_id"));

        // Logout is triggered through the options menu handler with a fake menu item, then the
        // next login must skip the category choice.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertTrue(Device.login("neha", "neha@123") instanceof B2bDashboard);
    }
}
