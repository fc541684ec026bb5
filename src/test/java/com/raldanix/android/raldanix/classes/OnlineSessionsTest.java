/*
 * Checks the online sessions screen with its past and upcoming fragments, both listing rows in a
 * recycler with the same id. A past row offers a recording button that opens the recording's
 * address, while another past row has that button disabled. Upcoming rows show a countdown timer,
 * and join is enabled for the session about to start but not for one more than a day away.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Online sessions, past with their recordings and upcoming with the countdown and join. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSessionsTest {
    @Before
    public void setUp() throws Exception {
        // No server field is kept, since this test reads nothing from the store.
        Device.prepare();
    }

    @Test
    public void pastSessionsOfferTheRecordingAndUpcomingOnesCountDownAndJoin() throws Exception {
        B2bDashboard home = (B2bDashboard) Device.login("asha", "asha@123");
        Device.clickText(home, "Online Sessions");
        OnlineSessiosActivity screen = (OnlineSessiosActivity) Device.follow(home);

        RecyclerView past = screen.pastSessionsfragment.getView().findViewById(R.id.rec_pastSession);
        // Device.row finds the row containing the title; the btn_joinNow id serves both watching
        // and joining.
        Button recording = Device.row(past, "Number series").findViewById(R.id.btn_joinNow);
        assertEquals("Watch Recording", recording.getText().toString());
        assertFalse(((Button) Device.row(past, "Blood relations").findViewById(R.id.btn_joinNow)).isEnabled());
        recording.performClick();
        assertEquals("https://www.edu-portal.example/files/recording-303.mp4",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // Choosing the tab shows the upcoming fragment, whose view must exist before its list is
        // read.
        Device.clickText(screen, "Upcoming Sessions");
        RecyclerView upcoming = screen.upcomingSessionsfragment.getView().findViewById(R.id.rec_pastSession);
        View live = Device.row(upcoming, "Simplification shortcuts");
        View later = Device.row(upcoming, "Seating arrangement puzzles");
        String liveTimer = ((TextView) live.findViewById(R.id.tv_timer)).getText().toString();
        String laterTimer = ((TextView) later.findViewById(R.id.tv_timer)).getText().toString();
        // The timer counts down to the start, so minutes between 40 and 50 are accepted instead of
        // a value that depends on when the test runs.
        assertTrue(liveTimer, liveTimer.matches("00:(4\\d|50):\\d\\d"));
        // Over a day away the timer prints days first, here 1day and 03 hours with minutes between
        // 20 and 30.
        assertTrue(laterTimer, laterTimer.matches("1day 03:(2\\d|30):\\d\\d"));
        assertFalse(later.findViewById(R.id.btn_joinNow).isEnabled());
        // performClick returns true because the join button has a click listener, which starts a
        // view intent for the live address.
        assertTrue(live.findViewById(R.id.btn_joinNow).performClick());
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://www.edu-portal.example/live/301", join.getDataString());
    }
}
