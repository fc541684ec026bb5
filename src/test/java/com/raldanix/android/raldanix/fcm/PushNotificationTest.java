/*
 * Checks how MyFcmListenerService handles a new token and pushed data messages. A token is saved
 * in preferences, and a message for the logged-in user becomes a notification whose tap opens
 * NotificationsNew with that message's type, id and title. The helpers build a RemoteMessage with
 * a data payload and find a shown notification by its title through the shadow
 * NotificationManager. A message for another user is shown only if its type is "0".
 */
package com.raldanix.android.raldanix.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.classes.NotificationsNew;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message shows a notification; tapping it opens the notification in the list. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    private static RemoteMessage push(String userId, String type, String title) {
        // Uses "102" as the notification id when a test does not care about it.
        return push(userId, type, title, "102");
    }

    private static RemoteMessage push(String userId, String type, String title, String id) {
        // Everything is sent as data fields, so the service reads title, message, type, user id
        // and notification id from the data map. The to address only needs to be well formed.
        return new RemoteMessage.Builder(userId + "@gcm.googleapis.com").addData("title", title)
                .addData("message", "A new course has been assigned to you.").addData("type", type)
                .addData("user_id", userId).addData("notification_id", id).addData("save", "1").build();
    }

    private static Notification shown(String title) {
        // Scans every notification the shadow manager has recorded and returns the first with this
        // exact title, or null when none matches.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    @Test
    public void aPushShowsANotificationThatOpensItInTheList() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        // Robolectric creates and starts the service, so its callbacks can be called directly as
        // the platform would call them.
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onNewToken("fcm-token-1");
        // A new token is saved in preferences under fcm_token.
        assertEquals("fcm-token-1", SharedPrefManager.getPrefVal(service, "fcm_token"));
        service.onMessageReceived(push("5001", "5", "New course"));
        Notification n = shown("New course");
        assertEquals("A new course has been assigned to you.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent acts as tapping the notification.
        n.contentIntent.send();
        NotificationsNew list = (NotificationsNew) Device.follow(home);
        Intent opened = list.getIntent();
        // The opened list receives the push's type and notification id as extras. Its screen ends
        // with that message in a dialog offering Cancel and OK.
        assertEquals(5, opened.getIntExtra("type", 0));
        assertEquals("102", opened.getStringExtra("notification_id"));
        String screen = Device.screenText(list);
        assertTrue(screen, screen.endsWith("New course | X | A new course has been assigned to you. | Cancel | OK"));
    }

    /** Two pushes: the second notification opens the second one, not the first one's extras. */
    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        // Two messages with different ids and titles. The second notification must carry its own
        // extras, not the first one's.
        Activity home = Device.login("asha", "asha@123");
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(push("5001", "5", "New course", "102"));
        service.onMessageReceived(push("5001", "5", "Another course", "103"));
        assertTrue(shown("New course") != null);
        shown("Another course").contentIntent.send();
        Intent opened = ((NotificationsNew) Device.follow(home)).getIntent();
        assertEquals("103", opened.getStringExtra("notification_id"));
        assertEquals("Another course", opened.getStringExtra("title"));
    }

    @Test
    public void aPushForAnotherUserIsDroppedUnlessItIsAnUpdate() throws Exception {
        Device.login("asha", "asha@123");
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // User 5004 is not the logged-in user 5001, so the type-5 message is dropped. The type-0
        // update message is shown anyway.
        service.onMessageReceived(push("5004", "5", "For Kiran"));
        service.onMessageReceived(push("5004", "0", "Update the app"));
        assertEquals(null, shown("For Kiran"));
        assertTrue(shown("Update the app") != null);
    }
}
