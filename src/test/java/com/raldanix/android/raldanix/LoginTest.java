package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Token;

/** Log in with user name and password, and the token check the replies pass. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @Test
    public void theRightPasswordOpensHomeAndStoresTheProfile() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        assertTrue(home.getClass().getName(), home instanceof B2bDashboard);
        Context c = RuntimeEnvironment.getApplication();
        // The returned profile is expected under these pref keys: name, beta_id and user_name.
        assertEquals("Asha Verma", SharedPrefManager.getPrefVal(c, "name"));
        assertEquals("5001", SharedPrefManager.getPrefVal(c, "beta_id"));
        assertEquals("asha", SharedPrefManager.getPrefVal(c, "user_name"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity screen = Device.login("asha", "nope");
        assertTrue(screen instanceof LoginActivity);
        assertTrue(Device.screenText(screen), Device.screenText(screen).contains("Invalid username or password"));
        // A key that was never written reads as an empty string, so a failed login must leave
        // beta_id unset.
        assertEquals("", SharedPrefManager.getPrefVal(RuntimeEnvironment.getApplication(), "beta_id"));
    }

    /** A classroom user (user_type 1) is told something went wrong, and the loader goes away. */
    @Test
    public void aClassroomUserIsNotLeftOnTheLoader() throws Exception {
        Activity screen = Device.login("meera", "meera@123");
        assertTrue(screen instanceof LoginActivity);
        // getLatestDialog assumes the login showed a dialog; the assertion then requires that it
        // is no longer showing.
        assertTrue("the loader is still up", !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong. Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTokenCheckAcceptsTheStandInsHeaderAndRefusesAnother() {
        Context c = RuntimeEnvironment.getApplication();
        // isValidEnc reads these prefs, so they are set by hand first.
        SharedPrefManager.setPrefVal(c, "user_name", "asha");
        SharedPrefManager.setPrefVal(c, "beta_id", "5001");
        // Keys built from either the stored beta_id or the stored user name pass; one built from a
        // different id is refused.
        assertTrue(CommonUtilities.isValidEnc(c, Token.encKey("5001")));
        assertTrue(CommonUtilities.isValidEnc(c, Token.encKey("asha")));
        assertTrue(!CommonUtilities.isValidEnc(c, Token.encKey("5002")));
        // With an empty argument, getToken is expected to return the key built from beta_id.
        assertEquals(Token.encKey("5001"), CommonUtilities.getToken(c, ""));
    }
}
