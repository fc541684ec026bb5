/*
 * Robolectric tests that take a test end to end: answering, marking, moving between questions,
 * pausing, resuming and submitting. The page's script does not run here, so every tap that asks
 * the page for something is followed by `TestPage.run`, which carries out the script call the
 * screen made. The static helpers `testList`, `open`, `takeAndSubmit` and `answer` are also used
 * by the rating and details tests to reach a running test. Results are checked in the local tables
 * `test_info`, `test_details` and `resume_test`.
 */
package com.raldanix.android.raldanix.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.SearchTests;
import com.raldanix.android.raldanix.classes.SearchTestsTest;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Take a test: answer, mark, move, leave, resume where the user left, submit. */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {
    private DBHelper db;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        home = Device.login("asha", "asha@123");
        db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
    }

    /** Home, Exam Levels, the level, then the list of tests of one of its products. */
    public static Activity testList(Activity home, String level, String product) throws Exception {
        Activity levels = Device.open(home, "Exam Levels");
        return Device.open(Device.open(levels, level), product);
    }

    /** Taps the button (Take Test, Resume) in the test's list row, then Start (or Resume) on the test's details. */
    static TestPage open(Activity list, String name, String button) throws Exception {
        // The row is found by the test's name and the button by its text; `follow` returns the
        // screen that the click started.
        Device.clickInRow(list, button, name);
        TestInfo info = (TestInfo) Device.follow(list);
        Device.click(info, R.id.test_info_start);
        return new TestPage((TestPlatform) Device.follow(info));
    }

    /** Downloads the test from its row, takes it picking one option per question (' ' skips it) and submits; returns the next screen. */
    public static Activity takeAndSubmit(Activity list, String name, String picks) throws Exception {
        // The test is downloaded from its row first, so that "Take Test" opens its details.
        Device.clickInRow(list, R.id.download, name);
        TestPage page = open(list, name, "Take Test");
        // Next is tapped after every pick except the last, so the loop ends on the last question.
        // For "BACD" the steps are B, Next, A, Next, C, Next, D.
        for (int i = 0; i < picks.length(); i++) {
            if (picks.charAt(i) != ' ') page.pick(picks.charAt(i));
            if (i < picks.length() - 1) tap(page, R.id.test_next);
        }
        // Back opens the leave dialog, and its positive button submits the test.
        page.screen.onBackPressed();
        answer(page, DialogInterface.BUTTON_POSITIVE);
        return Device.follow(page.screen);
    }

    /** Answers the leave dialog (Back, or Next on the last question): Submit, Pause or Cancel. */
    static void answer(TestPage page, int button) throws Exception {
        ((AlertDialog) page.test.finishAlert).getButton(button).performClick();
        // `settle` runs the screen's queued work before `page.run` carries out the script call the
        // button made, such as `submitTest(false)` or `pauseTest()`.
        Device.settle();
        page.run();
    }

    /** The display draws the screen for a second, so the drawer's slide runs. */
    static void frames(Activity a) {
        // A 1x1 bitmap is enough, because drawing the decor view is what advances the drawer's
        // animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms come to 960 ms of main-looper time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static void tap(TestPage page, int id) throws Exception {
        // `run` must follow the click, or the page would never act on the `nextQuestion()` or
        // `toggleMark()` the screen evaluated.
        Device.click(page.screen, id);
        page.run();
    }

    @Test
    public void answerMarkLeaveResumeAndSubmit() throws Exception {
        Activity tests = testList(home, "Prelims", "Quant Sectional Tests");
        Device.clickInRow(tests, R.id.download, "Quant Practice 1");
        TestPage page = open(tests, "Quant Practice 1", "Take Test");
        // The screen's text is the assertion message, so a failure shows what was on screen.
        assertTrue(Device.screenText(page.screen), Device.screenText(page.screen).contains("Question 1 of 4"));
        page.pick('B');
        // These 12 seconds reappear as `times[0]` after resuming and as the time of row 70101.
        page.stay(12);
        tap(page, R.id.test_next);
        page.pick('A');
        // Marking question 2 gives the resumed marks `[false,true,false,false]`.
        tap(page, R.id.test_mark);
        page.stay(5);
        // This leaves the page on question 3, which is the resumed position 2 (zero-based).
        tap(page, R.id.test_next);
        page.screen.onBackPressed();
        // The neutral button pauses: the state is kept in `resume_test` and the screen finishes.
        answer(page, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(page.screen.isFinishing());

        Device.returnTo(tests, page.screen);
        TestPage again = open(tests, "Quant Practice 1", "Resume");
        assertEquals(2, again.state.getInt("position"));
        assertEquals("[\"B\",\"A\",\"u\",\"u\"]", again.state.getJSONArray("answers").toString());
        assertEquals("[false,true,false,false]", again.state.getJSONArray("marks").toString());
        assertEquals(12, again.state.getJSONArray("times").getInt(0));
        assertTrue(Device.screenText(again.screen).contains("Question 3 of 4"));
        again.pick('C');
        tap(again, R.id.test_next);
        assertEquals("Submit", again.test.next.getText().toString());
        // A plain click, not `tap`, because Next on the last question opens the leave dialog
        // instead of asking the page to move.
        Device.click(again.screen, R.id.test_next);
        answer(again, DialogInterface.BUTTON_POSITIVE);

        Activity rate = Device.follow(again.screen);
        assertTrue(rate instanceof RateTest);
        assertTrue(again.screen.isFinishing());
        Cursor c = db.getRows("SELECT score, totalscore, attempted, correct, test_attempted FROM test_info WHERE test_id = '701'", null);
        assertTrue(c.moveToFirst());
        // Two correct answers and one wrong one give 1.75 out of 4, which fits 2 x 1 minus 0.25
        // for the wrong answer.
        assertEquals("1.75 4 3 2 Y", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getString(4));
        c.close();
        c = db.getRows("SELECT question_id, answer_given, result, time FROM test_details WHERE test_id = '701' ORDER BY id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0)).append(':').append(c.getString(1)).append(':').append(c.getInt(2)).append(':').append(c.getInt(3)).append(' ');
        c.close();
        // Rows 70101 and 70103 hold result 1 and make up the two correct answers. Row 70102 is
        // answered with result 2, and the untouched question is "u" with result 0. Question 3
        // shows time 0 because no `stay` ran on it.
        assertEquals("70101:B:1:12 70102:A:2:5 70103:C:1:0 70104:u:0:0 ", rows.toString());
        // Submitting removes the paused state, so Resume would not offer this attempt again.
        assertEquals(0, db.getFullCount("resume_test", "test_id = '701'"));
    }

    @Test
    public void eachAnswerTypeIsScoredWithItsSectionsMarksAndAClearedAnswerCountsAsUnanswered() throws Exception {
        // a test of the category that no list of levels holds: found by its name
        SearchTests search = (SearchTests) Device.open(home, "Search Tests");
        // The search is run with "mixed" so that the test's row shows up.
        SearchTestsTest.search(search, "mixed");
        Device.clickInRow(search, R.id.download, "Mixed Answers Test");
        Device.press("Take Test");
        TestInfo info = (TestInfo) Device.follow(search);
        Device.click(info, R.id.test_info_start);
        TestPage page = new TestPage((TestPlatform) Device.follow(info));
        // The test is sectional, so the page refuses Back or a jump into another section.
        assertTrue(page.state.getBoolean("sectional"));
        assertEquals(600, page.state.getInt("totalTime"));
        // The scribble pad opens the end drawer; `frames` lets its slide finish before the check.
        Device.click(page.screen, R.id.test_scribble_pad);
        frames(page.screen);
        assertTrue(page.screen.drawer.isDrawerOpen(GravityCompat.END));
        // With the drawer open, Back only closes it and must not open the leave dialog.
        page.screen.onBackPressed();
        frames(page.screen);
        assertTrue(!page.screen.drawer.isDrawerOpen(GravityCompat.END) && !page.test.finishAlert.isShowing());
        // Typed into the grid cells, "2", "." and "5" are read back as the answer "2.5".
        Device.type(page.screen, R.id.test_grid_cell1, "2");
        Device.type(page.screen, R.id.test_grid_cell2, ".");
        Device.type(page.screen, R.id.test_grid_cell3, "5");
        tap(page, R.id.test_next);
        // The fraction fields give the answer "6^8".
        Device.type(page.screen, R.id.test_fraction_num, "6");
        Device.type(page.screen, R.id.test_fraction_den, "8");
        tap(page, R.id.test_next);
        // Tapping A twice takes the pick back, so this question ends as "u" and is neither
        // attempted nor scored.
        page.pick('A');
        page.pick('A');
        tap(page, R.id.test_next);
        // Picks on a multi-answer question are sorted, so C then A is stored as "A^C".
        page.pick('C');
        page.pick('A');
        tap(page, R.id.test_next);
        // The menu opens the question tracker, which must list both section names before it is
        // dismissed.
        Device.click(page.screen, R.id.test_menu);
        String tracker = Device.screenText(page.screen);
        assertTrue(tracker, tracker.contains("Numbers") && tracker.contains("Words"));
        ShadowDialog.getLatestDialog().dismiss();
        Device.type(page.screen, R.id.test_descriptive_ans, "Photosynthesis");
        // A click opens the leave dialog on the last question; the descriptive text is taken from
        // the screen's own copy on submit.
        Device.click(page.screen, R.id.test_next);
        answer(page, DialogInterface.BUTTON_POSITIVE);

        Cursor c = db.getRows("SELECT score, totalscore, attempted, correct FROM test_info WHERE test_id = '601'", null);
        assertTrue(c.moveToFirst());
        // The figures fit 2 marks per question in section 11 and 1 in section 12. That gives 3x2 +
        // 2x1 = 8 in total, and 2x2 + 2x1 = 6 scored for the four correct answers.
        assertEquals("6 8 4 4", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
        c.close();
        c = db.getRows("SELECT answer_given, result, section_no FROM test_details WHERE test_id = '601' ORDER BY id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0)).append(':').append(c.getInt(1)).append(':').append(c.getInt(2)).append(' ');
        c.close();
        // The `section_no` column holds the section ids 11 and 12, not their positions.
        assertEquals("2.5:1:11 6^8:1:11 u:0:11 A^C:1:12 Photosynthesis:1:12 ", rows.toString());
    }
}
