/*
 * Tests the notifications behind the bell and the saved list. bell opens the server list from the
 * home menu, and confirm presses the positive button of the dialog an opened notification raises,
 * returning what it started. Opening a notification shows its text, acts by its type and lowers
 * the unread count. The list asks for a further page when scrolled to the end, and asks again once
 * when the network returns. The saved list is filled by sending messages straight to the FCM
 * listener service and supports delete and clear all, each confirmed by dialog.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.fcm.MyFcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

/** The notifications of the bell, read and acted on by type; the saved (local) list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    private static NotificationsNew bell(Activity home) throws Exception {
        // Opens the notifications screen through the home menu's notification item.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        return (NotificationsNew) Device.follow(home);
    }

    /** Presses the dialog's positive button; the screen it starts, or null. */
    private static Intent confirm(Activity screen) {
        yes();
        // getNextStartedActivity takes the oldest started intent not yet read, so earlier intents
        // must be drained first, as the paging test does.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void yes() {
        // Device.dialog returns the dialog now shown; positive is its confirm button.
        Device.click(Device.dialog(), R.id.positive);
    }

    @Test
    public void theBellListsNotificationsAndReadingOneActsOnItAndLowersTheCount() throws Exception {
        B2bDashboard home = (B2bDashboard) Device.login("asha", "asha@123");
        assertEquals("3", home.unread);
        NotificationsNew list = bell(home);
        String shown = Device.screenText(list);
        // The list keeps the server's order of these three notifications.
        assertTrue(shown, shown.indexOf("Results") < shown.indexOf("New course") && shown.indexOf("New course") < shown.indexOf("Welcome"));
        Device.clickText(list, "New course");
        // Clicking a row shows its title and message.
        assertTrue(Device.screenText(list).contains("New course | A new course has been assigned to you."));
        // Confirming the course notification opens AssignedCourses.
        assertEquals(AssignedCourses.class.getName(), confirm(list).getComponent().getClassName());
        list.onBackPressed();
        B2bDashboard back = (B2bDashboard) Device.follow(list);
        // Back returns a new dashboard whose count has dropped from 3 to 2 after one notification
        // was read.
        assertEquals("2", back.unread);
    }

    @Test
    public void eachTypeActsOnItsOwnAndTheListPages() throws Exception {
        Activity home = Device.login("kiran", "kiran@123");
        NotificationsNew screen = bell(home);
        ListView list = screen.findViewById(R.id.common_list);
        // Selecting the last row triggers the load of the next page.
        list.setSelection(list.getCount() - 1);
        Device.settle();
        assertEquals(9, list.getCount());
        // Nine rows from two list requests: the first page and one more.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("get_all_notification")).count());
        // Empties the queue of started intents so each confirm below sees only what its own dialog
        // started.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the screens started before this one are behind
        }

        Device.clickText(screen, "App update available");
        // Both update notices open the store page for the app's package.
        assertEquals("market://details?id=com.raldanix.android.raldanix", confirm(screen).getDataString());
        Device.clickText(screen, "Please update the app");
        assertEquals("market://details?id=com.raldanix.android.raldanix", confirm(screen).getDataString());
        Device.clickText(screen, "Holiday notice");
        // A plain notice starts nothing when confirmed.
        assertNull(confirm(screen));
        Device.clickText(screen, "Exam calendar");
        Intent page = confirm(screen);
        assertEquals(NotificationWebView.class.getName(), page.getComponent().getClassName());
        // The page address carries an id and the user id of the login.
        assertEquals("https://www.edu-portal.example/files/courses-calendar.html?id=7&user_id=5004", page.getStringExtra("url"));
        Device.clickText(screen, "Rate your faculty");
        // The faculty rating notice opens FeedbackForm.
        assertEquals(FeedbackForm.class.getName(), confirm(screen).getComponent().getClassName());
        Device.clickText(screen, "Course assigned");
        assertEquals(AssignedCourses.class.getName(), confirm(screen).getComponent().getClassName());
        Device.clickText(screen, "Tests assigned");
        assertEquals(MyAssignedTests.class.getName(), confirm(screen).getComponent().getClassName());
        Device.clickText(screen, "Live mock test");
        Intent test = confirm(screen);
        assertEquals(TestPlatformWebView.class.getName(), test.getComponent().getClassName());
        assertEquals("https://www.edu-portal.example/app/test_platform/html.php?test_id=702", test.getStringExtra("link"));
        // Live mock tests pass get_auto_login 1 along with the link.
        assertEquals(1, test.getIntExtra("get_auto_login", 0));

        // a notification already read opens from the list without asking the server again
        long asked = server.requests().stream().filter(r -> r.contains("get_notification_detail")).count();
        Device.clickText(screen, "Holiday notice");
        assertTrue(Device.screenText(screen).contains("Holiday notice | The centre is closed on 25 December."));
        assertEquals(asked, server.requests().stream().filter(r -> r.contains("get_notification_detail")).count());
    }

    @Test
    public void aPageMissedOfflineIsAskedForOnceOnTheRetry() throws Exception {
        NotificationsNew screen = bell(Device.login("kiran", "kiran@123"));
        ListView list = screen.findViewById(R.id.common_list);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the page load at the end of the list does not go out, and the
        // screen offers no_network.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.setSelection(list.getCount() - 1);
        Device.settle();
        // The saved network is restored before the retry so it can reach the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        Device.click(screen, R.id.no_network);
        Device.settle();
        assertEquals(9, list.getCount());
        // Still only two list requests in all: the offline attempt sent none and the retry exactly
        // one.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("get_all_notification")).count());
    }

    @Test
    public void savedNotificationsAreShownDeletedAndCleared() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        // Starting the service directly lets messages be delivered through onMessageReceived.
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("5001@gcm.googleapis.com").addData("title", "Results")
                .addData("message", "Your mock test result is out.").addData("type", "3").addData("user_id", "5001")
                .addData("notification_id", "103").addData("save", "1").build());
        Thread.sleep(1100); // a saved row is deleted by its time, kept to the second
        service.onMessageReceived(new RemoteMessage.Builder("5001@gcm.googleapis.com").addData("title", "Welcome")
                .addData("message", "Welcome to your classroom app.").addData("type", "1").addData("user_id", "5001")
                .addData("notification_id", "101").addData("save", "1").build());
        Device.clickText(home, "Saved Notifications");
        Notifications saved = (Notifications) Device.follow(home);
        assertTrue(Device.screenText(saved).contains("Results | Your mock test result is out."));
        Device.clickText(saved, "Results");
        // A saved notification of type 3 opens FeedbackForm once confirmed.
        assertEquals(FeedbackForm.class.getName(), confirm(saved).getComponent().getClassName());

        // A long press opens a menu with Delete and Clear all, each confirmed by yes.
        Device.longClick(saved, "Welcome");
        Device.clickText(saved, "Delete");
        yes();
        // Deleting restarts the saved screen, so the test follows to the new one.
        Notifications after = (Notifications) Device.follow(saved);
        String left = Device.screenText(after);
        assertTrue(left, left.contains("Results") && !left.contains("Welcome"));

        Device.longClick(after, "Results");
        Device.clickText(after, "Clear all");
        yes();
        // Clear all removes every saved row, and the restarted screen shows the empty message.
        assertTrue(Device.screenText(Device.follow(after)).contains("Sorry, no notifications as of now."));
    }
}
