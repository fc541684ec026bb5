/*
 * Robolectric tests of the rating screen that follows a submitted test. Each test gets a
 * `StandInServer` from `Device.prepare`, logs in as user 5001 and reaches `RateTest` through
 * `TakeTestTest.takeAndSubmit` on test 701. It then checks three things: what the screen posts to
 * the server's "ratings" store, what it writes to the local `test_info` table, and which screen it
 * starts next.
 */
package com.raldanix.android.raldanix.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** After the submit the user rates the test, then its analysis opens. */
@RunWith(RobolectricTestRunner.class)
public class RateTestTest {
    private StandInServer server;
    private DBHelper db;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so each test can read the ratings the screen posted to it.
        server = Device.prepare();
        home = Device.login("asha", "asha@123");
        // The loop body is empty because the condition itself pops each queued intent. This drains
        // the screens the login started, so later next-started-activity checks see only what the
        // rating screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the log in opened are behind
        }
        db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theRatingIsSentAndTheAnalysisOfTheAttemptOpens() throws Exception {
        // The picks "BACD" answer all four questions; the cast holds because submitting opens
        // `RateTest`.
        RateTest rate = (RateTest) TakeTestTest.takeAndSubmit(TakeTestTest.testList(home, "Prelims", "Quant Sectional Tests"), "Quant Practice 1", "BACD");
        assertTrue(Device.screenText(rate).contains("Quant Practice 1"));
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(4);
        assertTrue(Device.screenText(rate).contains("Good"));
        Device.type(rate, R.id.comment_test, "Clear questions");
        Device.click(rate, R.id.save_rating);

        // The attempt id is read back from the local table, because both the posted rating and the
        // analysis intent must carry that same id.
        String ttaken = db.getValue("ttaken_table", "ttakenId", "test_id = '701' AND user_id = '5001'");
        JSONObject sent = server.store().posted("ratings").get(0);
        // Joining the five posted fields into one string checks them in a single assert, and a
        // failure shows every value at once.
        assertEquals("5001 701 " + ttaken + " 4 Clear questions", sent.getString("user_id") + " " + sent.getString("test_id")
                + " " + sent.getString("ttakenid") + " " + sent.getInt("rating") + " " + sent.getString("comment"));
        // The local rating is kept as the float text "4.0", not "4".
        assertEquals("4.0", db.getValue("test_info", "rating", "test_id = '701'"));
        Intent next = shadowOf(rate).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), next.getComponent().getClassName());
        assertEquals("701 " + ttaken + " 1", next.getStringExtra("test_id") + " " + next.getStringExtra("ttakenId")
                + " " + next.getStringExtra("main_cat_id"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void noStarsAreRefusedFewStarsWithoutAReasonAskFirstAndSkipKeepsNoRating() throws Exception {
        // "B   " answers only the first question; each space leaves one of the other three
        // unanswered.
        RateTest rate = (RateTest) TakeTestTest.takeAndSubmit(TakeTestTest.testList(home, "Prelims", "Quant Sectional Tests"), "Quant Practice 1", "B   ");
        // Back is pressed before any rating; the `isFinishing` check below shows it does not leave
        // the screen.
        rate.onBackPressed();
        Device.click(rate, R.id.save_rating);
        assertTrue(Device.screenText(rate).contains("Please rate this test to continue"));
        ShadowDialog.getLatestDialog().dismiss();
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(2);
        Device.click(rate, R.id.save_rating);
        assertTrue(Device.screenText(rate).contains("Are You sure you want to submit without feedback?"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(server.store().posted("ratings").isEmpty());
        assertNull(shadowOf(rate).getNextStartedActivity());
        assertFalse(rate.isFinishing());

        // Skip stores "NA" as the local rating and still opens the analysis, with no post.
        Device.click(rate, R.id.skip_rating);
        assertEquals("NA", db.getValue("test_info", "rating", "test_id = '701'"));
        assertEquals(GeneralAnalysis.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.store().posted("ratings").isEmpty());
    }
}
