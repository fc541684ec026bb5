/*
 * Robolectric tests that start the app from the launcher and check which screen the start ends on.
 * The result depends on the stored login and on what the server's store holds. setUp keeps the
 * server from Device.prepare so that each test can change the store first. Those changes only
 * count if they are made before Device.startApp, which reads them during the start.
 */
package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.CodeVarificationActivity;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.classes.SelectMainCat;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The app start, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so tests can edit its store before starting the app.
        server = Device.prepare();
    }

    @Test
    public void withoutStoredLoginTheStartEndsOnTheLoginScreen() throws Exception {
        Activity screen = Device.startApp();
        // The class name is the failure message, so a wrong landing screen is named in the report.
        assertTrue(screen.getClass().getName(), screen instanceof LoginActivity);
        assertEquals("https://www.edu-portal.example",
                SharedPrefManager.getPrefVal(RuntimeEnvironment.getApplication(), "domain2"));
    }

    @Test
    public void aStoredLoginLogsInAgainAndOpensHome() throws Exception {
        Device.login("asha", "asha@123");
        // The centre name is changed on the server after login. Its appearing on the dashboard
        // shows that the start fetches the user's data again instead of reusing what the login
        // stored.
        server.store().userByLogin("asha").data.put("center_name", "Lake Road Centre");
        Activity screen = Device.startApp();
        assertTrue(screen.getClass().getName(), screen instanceof B2bDashboard);
        assertTrue(Device.screenText(screen), Device.screenText(screen).contains("Lake Road Centre"));
    }

    @Test
    public void aStoredLoginWithAChangedPasswordShowsTheServersMessage() throws Exception {
        Device.login("asha", "asha@123");
        // Changing the password on the server after login makes the stored credentials stale, so
        // the start's login attempt is refused.
        server.store().userByLogin("asha").data.put("password", "changed");
        Activity screen = Device.startApp();
        assertTrue(Device.screenText(screen), Device.screenText(screen).contains("Invalid username or password"));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws Exception {
        // With a version code of 2 on the server, the start stops on the splash screen with the
        // update dialog instead of moving on.
        server.store().obj("app").put("version_code", 2);
        Activity splash = Device.startApp();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(splash instanceof SplashScreen);
    }

    @Test
    public void anUnverifiedMobileNumberRoutesToVerification() throws Exception {
        // Device.login returns the screen the login ends on, which depends on the state of that
        // user's account on the server.
        assertTrue(Device.login("ravi", "ravi@123") instanceof CodeVarificationActivity);
    }

    @Test
    public void noCategoryYetRoutesToTheCategoryChoice() throws Exception {
        assertTrue(Device.login("neha", "neha@123") instanceof SelectMainCat);
    }
}
