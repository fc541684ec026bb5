/*
 * Drives the feedback screens through the Device helper against a server prepared fresh for each
 * test. The screens covered are the faculty rating reached from the classroom home, the app
 * rating, general feedback and the message to the CEO office. Each test logs in, opens a screen by
 * its menu text, fills fields, presses submit and reads the toast, snackbar or thank-you text
 * back. The refusal test also checks that no refused attempt reached the server's posted feedback
 * or CEO message lists.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Faculty feedback, general feedback, the app rating and the message to the CEO. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * The server whose store the tests edit after logging in and whose posted records they
     * inspect; it is replaced in every setUp.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each starts from the same server data and login state.
        server = Device.prepare();
    }

    /**
     * Sets the star value directly on the ratingbar view, an id shared by the three screens rated
     * here.
     */
    private static void rate(Activity a, float stars) {
        ((RatingBar) a.findViewById(R.id.ratingbar)).setRating(stars);
    }

    @Test
    public void aClassroomStudentRatesAFacultyMemberOfTheChosenBatch() throws Exception {
        Device.login("asha", "asha@123");
        // Changing user_type after login and then relaunching with startApp makes the launch route
        // to the classroom home, which reach waits for.
        server.store().userByLogin("asha").data.put("user_type", 1);
        Activity home = Device.reach(Device.startApp(), ClassroomDashboard.class);
        FacultyActivity screen = (FacultyActivity) Device.open(home, "Rate Your Faculty");
        // The batch spinner has three entries; selecting index 2 and then 1 shows the faculty list
        // is rebuilt per batch, since the other batch's member must disappear.
        assertEquals(3, screen.batches.getCount());
        screen.batches.setSelection(2);
        // settle lets the selection listener and its load finish before the screen text is read.
        Device.settle();
        assertTrue(Device.screenText(screen).contains("Prakash Joshi"));
        screen.batches.setSelection(1);
        Device.settle();
        LinearLayout faculty = screen.findViewById(R.id.faculty_list);
        String shown = Device.screenText(screen);
        assertTrue(shown, shown.contains("Anil Rao") && shown.contains("Sunita Menon") && !shown.contains("Prakash Joshi"));
        // The chosen batch yields four child views, though only two names are checked.
        assertEquals(4, faculty.getChildCount());

        Device.clickText(screen, "Anil Rao");
        FacultyFeedback rating = (FacultyFeedback) Device.follow(screen);
        assertTrue(Device.screenText(rating).contains("Anil Rao"));
        Device.type(rating, R.id.description, "Clear explanations");
        Device.click(rating, R.id.submit);
        // With a description but zero stars the submit is refused by toast.
        assertEquals("Please provide the star rating.", ShadowToast.getTextOfLatestToast());
        rate(rating, 4);
        Device.click(rating, R.id.submit);
        // The shown average, 4.3 over 3 ratings, differs from the 4 stars given here, so the
        // screen prints the figure the server returns rather than this rating alone.
        assertTrue(Device.screenText(rating), Device.screenText(rating).contains("Thank you. Anil Rao is rated 4.3 from 3 ratings."));
        // A successful send clears the description field.
        assertEquals("", ((EditText) rating.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void theAppRatingGeneralFeedbackAndTheMessageToTheCeoAreSent() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        FeedbackFormNew appRating = (FeedbackFormNew) Device.open(home, "Feedback");
        rate(appRating, 5);
        assertTrue(Device.screenText(appRating).contains("Great"));
        Device.click(appRating, R.id.submit_rating);
        assertTrue(Device.screenText(appRating), Device.screenText(appRating).contains("Thanks for your feedback"));
        // The thank-you is shown in the dialog held by CommonUtilities.dialog; its positive button
        // closes the app rating screen.
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
        assertTrue(appRating.isFinishing());

        FeedbackForm general = (FeedbackForm) Device.open(home, "Write Feedback");
        rate(general, 3);
        Device.type(general, R.id.cfe_subject, "Study room");
        Device.type(general, R.id.cfe_description, "Please keep the study room open on Sundays.");
        Device.click(general, R.id.submitFeedback);
        assertTrue(Device.screenText(general).contains("Thank you, your feedback has been recorded."));
        assertEquals("", ((EditText) general.findViewById(R.id.cfe_subject)).getText().toString());

        MessageToCEO ceo = (MessageToCEO) Device.open(home, "Message to CEO");
        Device.type(ceo, R.id.subject, "Library timings");
        Device.type(ceo, R.id.suggesstion, "Could the library stay open until 9 pm?");
        Device.click(ceo, R.id.ceo_submit);
        // The reply carries the message number, 1 here, as the first CEO message the fresh server
        // stores.
        assertTrue(Device.screenText(ceo).contains("Your message (no. 1) has reached the CEO's office."));
        assertEquals("", ((EditText) ceo.findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void theFeedbackScreensRefuseAMissingRatingOrText() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        FeedbackFormNew appRating = (FeedbackFormNew) Device.open(home, "Feedback");
        Device.click(appRating, R.id.submit_rating);
        // The app rating screen reports problems by snackbar, while the other two screens use
        // toasts.
        assertEquals("Please provide the star rating.", Device.snackbar(appRating, "Please provide the star rating."));
        rate(appRating, 2);
        Device.click(appRating, R.id.submit_rating);
        // Once stars are given, the next rule checked is that suggestion text is present.
        assertEquals("Please write your suggestion", Device.snackbar(appRating, "Please write your suggestion"));

        FeedbackForm general = (FeedbackForm) Device.open(home, "Write Feedback");
        Device.click(general, R.id.submitFeedback);
        assertEquals("Please provide the star rating.", ShadowToast.getTextOfLatestToast());
        rate(general, 4);
        // A subject made only of spaces counts as empty.
        Device.type(general, R.id.cfe_subject, "   ");
        Device.click(general, R.id.submitFeedback);
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());

        MessageToCEO ceo = (MessageToCEO) Device.open(home, "Message to CEO");
        Device.click(ceo, R.id.ceo_submit);
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());
        Device.type(ceo, R.id.subject, "Fees");
        Device.click(ceo, R.id.ceo_submit);
        assertEquals("Please write a few words to describe your views.", ShadowToast.getTextOfLatestToast());
        // Refused submits leave the app rating screen open, unlike the successful send in the
        // other test.
        assertFalse(appRating.isFinishing());
        assertTrue(server.store().posted("feedback").isEmpty() && server.store().posted("message_ceo").isEmpty());
    }
}
