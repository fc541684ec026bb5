/*
 * Checks under Robolectric that the home screen's "Post a Doubt" entry opens a PostDoubtWebView,
 * which hands the signed-in doubt page to an outside browser and finishes, and that the same
 * screen stays open with a message once the server stops accepting the saved password. Each test
 * starts from Device.prepare. The second test uses the returned StandInServer to change a stored
 * password between login and the tap.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;
import standin.Token;

/** Post a doubt opens the doubt page through the auto-login link. */
@RunWith(RobolectricTestRunner.class)
public class PostDoubtTest {
    /**
     * Set fresh before each test. Tests edit its store to change what the server answers after the
     * app has logged in.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void postADoubtOpensTheSignedInDoubtPageInTheBrowser() throws Exception {
        // the log in stores show_doubt, which shows the entry right away
        Activity home = Device.login("asha", "asha@123");
        // Device.follow returns the activity this tap starts, so the cast below fails if any other
        // screen opens.
        Device.clickText(home, "Post a Doubt");
        PostDoubtWebView screen = (PostDoubtWebView) Device.follow(home);
        // The screen does not load the page itself; it starts a view intent, read here from the
        // shadow's queue of started activities.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("com.android.chrome", browser.getPackage());
        // The key is Token.encKey of "user id:password", so the link depends on the password the
        // user logged in with.
        assertEquals("https://www.edu-portal.example/doubts/ask?user_id=5001&key=" + Token.encKey("5001:asha@123"),
                browser.getDataString());
        // Once the browser is started, the screen finishes itself, so the user does not return to
        // an empty page.
        assertTrue(screen.isFinishing());
        // the next user, without the flag, gets no entry
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // After logout, a user whose stored data lacks the flag sees no entry, so the entry
        // follows the current login rather than the previous one.
        assertFalse(Device.screenText(Device.login("kiran", "kiran@123")).contains("Post a Doubt"));
    }

    @Test
    public void credentialsTheServerNoLongerAcceptsShowItsMessage() throws Exception {
        Device.login("asha", "asha@123");
        // The app is restarted, and Device.reach moves on from the start screen to the dashboard
        // using the login already saved.
        Activity home = Device.reach(Device.startApp(), B2bDashboard.class);
        // This changes only the server's copy, so the password the app saved no longer matches.
        server.store().userByLogin("asha").data.put("password", "changed@elsewhere");
        Device.clickText(home, "Post a Doubt");
        PostDoubtWebView screen = (PostDoubtWebView) Device.follow(home);
        // Unlike the success case, the screen stays open and puts the server's refusal text in
        // something_wrong_txt.
        assertFalse(screen.isFinishing());
        assertEquals("Please log in again to post a doubt.", ((TextView) screen.findViewById(R.id.something_wrong_txt)).getText().toString());
    }
}
