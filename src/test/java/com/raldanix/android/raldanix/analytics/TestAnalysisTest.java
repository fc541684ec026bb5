/*
 * Drives the analysis screen for past attempts through the UI. Each test logs in, opens Test
 * History, taps the download button in the row that matches a test name and attempt date, and
 * casts the screen that opens to GeneralAnalysis. Assertions read the flattened screen text, where
 * the expected strings join cell values with " | ", so each check pins both the values and their
 * order. The server returned in setUp is read afterwards for the requests the app sent and the
 * records it posted.
 */
package com.raldanix.android.raldanix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A test's analysis (score card and rating, sectional, time, comparison with the topper). */
@RunWith(RobolectricTestRunner.class)
public class TestAnalysisTest {
    /**
     * Kept from setUp so a test can inspect recorded requests and posted records, such as the
     * stored rating in the third test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the server's prepared users, tests and
        // attempts.
        server = Device.prepare();
    }

    /** Logs tara in and opens the analysis of the attempt on her test history list. */
    private static GeneralAnalysis openFromHistory(String testName, String date) throws Exception {
        Activity home = Device.login("tara", "tara@123");
        Device.clickText(home, "Test History");
        Activity history = Device.follow(home);
        // The row is matched on both the test name and its "Attempted on : " label, so two
        // attempts of the same test are told apart by their date.
        Device.clickInRow(history.findViewById(R.id.common_list), R.id.download_btn, testName, "Attempted on : " + date);
        // The cast throws ClassCastException if the download button opened any other screen, which
        // fails the test early.
        return (GeneralAnalysis) Device.follow(history);
    }

    private static Dialog ratingDialog() {
        // Robolectric keeps dismissed dialogs in this list, so the loop also checks isShowing and
        // looks for the rating bar to skip other dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.qual_rel) != null) return d;
        }
        // Null means no rating is being asked, which the second test relies on.
        return null;
    }

    @Test
    public void anAttemptFromHistoryShowsEveryPageFiguredFromIt() throws Exception {
        // An attempt that has not been rated opens the rating dialog on its own, on top of the
        // analysis.
        GeneralAnalysis analysis = openFromHistory("Banking Mock 1", "15 Oct 2026");
        Dialog rating = ratingDialog();
        assertNotNull("an unrated attempt asks for a rating", rating);
        ((RatingBar) rating.findViewById(R.id.qual_rel)).setRating(5);
        // A reason is chosen, and five stars need no comment, unlike the three-star case in the
        // third test.
        Device.clickText(analysis, "Great Questions");
        Device.clickText(analysis, "Submit");
        // A valid submit closes the dialog and confirms it with a toast.
        assertFalse(rating.isShowing());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());

        String brief = Device.screenText(analysis);
        // Worked check: 3.5 of 8 marks is 43.75%, and 66.67% accuracy is 2 correct out of the 3
        // attempted.
        assertTrue(brief, brief.contains("Score | 3.5/8") && brief.contains("Accuracy | 66.67%")
                && brief.contains("Percentage | 43.75%") && brief.contains("Attempted | 3")
                && brief.contains("Avg. time per question | 1 min 59 sec"));
        Device.clickText(analysis, "Sectional");
        String sections = Device.screenText(analysis);
        // Both sections sit in one row string, Reasoning before English, so reordering the
        // sections fails this check.
        assertTrue(sections, sections.contains("Reasoning | 1.5 | 2/2 | 1/1 | English | 2 | 1/2 | 1/0"));
        // The Time tab opens on the time-saver list together with the total time saved.
        Device.clickText(analysis, "Time");
        String time = Device.screenText(analysis);
        assertTrue(time, time.contains("Time saved: | 13 min 45 sec") && time.contains("3 | Synonyms | 20 sec"));
        Device.clickText(analysis, "Time taken");
        time = Device.screenText(analysis);
        // Switching to Time taken replaces the list, so Synonyms, listed before, must be gone.
        assertTrue(time, time.contains("2 | Coding-Decoding | 6 min 40 sec") && !time.contains("Synonyms"));
        Device.clickText(analysis, "Comparative");
        String topper = Device.screenText(analysis);
        // The comparison puts the attempt's percentile and score beside the topper's.
        assertTrue(topper, topper.contains("NAME | YOU | Kiran Das | Percentile | 50% | 100% | Score | 3.5/8 | 8/8"));
        Device.clickText(analysis, "Question-wise");
        // The expected path keeps its trailing space, so it must equal the recorded request
        // exactly.
        assertTrue(server.requests().contains("/app/exam_prep_app_upgraded/exam_prep.php/test_json "));
    }

    @Test
    public void aRatedSingleSectionAttemptAsksNoRatingAndAnEmptyTimeFilterSaysSo() throws Exception {
        GeneralAnalysis analysis = openFromHistory("Quant Practice 1", "10 Sep 2026");
        // This attempt is already rated, so no rating dialog appears.
        assertNull(ratingDialog());
        String brief = Device.screenText(analysis);
        // With one section there is no Sectional tab.
        assertTrue(brief, brief.contains("Score | 1.75/4") && !brief.contains("Sectional"));
        Device.clickText(analysis, "Time");
        Device.clickText(analysis, "Time taken");
        // An empty filter shows a message instead of an empty list.
        assertTrue(Device.screenText(analysis).contains("You did not take any time on any question"));
        Device.clickText(analysis, "Time saver");
        assertTrue(Device.screenText(analysis).contains("4 | Division | 10 sec"));
    }

    @Test
    public void theRatingNeedsStarsAReasonAndBelowFiveStarsAComment() throws Exception {
        GeneralAnalysis analysis = openFromHistory("Quant Revision 2", "20 Nov 2026");
        Dialog rating = ratingDialog();
        // Submit checks stars first, then a reason, then a comment when there are fewer than five
        // stars. Each failure shows a dialog that OK closes before the next step.
        Device.clickText(analysis, "Submit");
        assertTrue(Device.screenText(analysis).contains("Please Rate this Test"));
        Device.clickText(analysis, "OK");
        ((RatingBar) rating.findViewById(R.id.qual_rel)).setRating(3);
        Device.clickText(analysis, "Submit");
        assertTrue(Device.screenText(analysis).contains("Please select a reason."));
        Device.clickText(analysis, "OK");
        Device.clickText(analysis, "Errors in Questions");
        Device.clickText(analysis, "Submit");
        assertTrue(Device.screenText(analysis).contains("Suggestion field is mandatory."));
        Device.clickText(analysis, "OK");
        ((EditText) rating.findViewById(R.id.comment_test)).setText("Question 2 had two right options");
        Device.clickText(analysis, "Submit");
        assertFalse(rating.isShowing());
        // The first posted rating holds the attempt id, the star count and the chosen reason's id.
        JSONObject stored = server.store().posted("ratings").get(0);
        assertEquals("900504 3 14", stored.getString("ttakenid") + " " + stored.getInt("rating") + " " + stored.getString("feedback_id"));
    }

    @Test
    public void aPteAttemptGetsThePteCard() throws Exception {
        GeneralAnalysis analysis = openFromHistory("PTE Reading Practice", "20 Aug 2026");
        String card = Device.screenText(analysis);
        // A PTE attempt gets its own card, which reports the attempted count as "x out of y".
        assertTrue(card, card.contains("Attempted | 2 out of 3") && card.contains("Avg. time per question | 30 sec"));
    }
}
