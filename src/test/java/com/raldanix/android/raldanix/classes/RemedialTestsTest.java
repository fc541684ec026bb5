/*
 * Drives the remedial-tests flow for a logged-in user. It lists remedial tests under each exam
 * category, expands a test's weak topics, switches category and starts a test, which must open
 * TestInfo. It then reaches a taken remedial test's own analysis through Test History, and checks
 * the message shown to a user with nothing to practise. The expected strings list the screen's
 * texts in display order, joined by " | ", so they also fix the order of what is shown.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.analytics.GeneralAnalysisRemedial;
import com.raldanix.android.raldanix.testplatform.TestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Remedial tests by category, taking one, and the analysis of one taken. */
@RunWith(RobolectricTestRunner.class)
public class RemedialTestsTest {
    /**
     * Kept so the last test can change a user's stored home_menu value before logging in.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    @Test
    public void weakSubjectsByCategoryGiveARemedialTestToTake() throws Exception {
        Activity home = Device.login("tara", "tara@123");
        Device.clickText(home, "Remedial Tests");
        Activity remedial = Device.follow(home);
        String banking = Device.screenText(remedial);
        // The banking list must hold the Quantitative Aptitude and English remedials but not
        // Reasoning. The second test shows Reasoning as a remedial this user has already taken.
        assertTrue(banking, banking.contains("Banking Exams | Engineering Entrance | Remedial: Quantitative Aptitude"
                + " | Time: 2 min(s) | Ques: 2 | Take Test") && banking.contains("Remedial: English")
                && !banking.contains("Remedial: Reasoning"));
        // The same list view is reused when the category changes, so this reference still works
        // after the switch below.
        RecyclerView list = remedial.findViewById(R.id.exam_level);
        // Taps the weak_topics button in the row whose text contains the title. The topics expand
        // in place, numbered in order.
        Device.clickInRow(list, R.id.weak_topics, "Remedial: Quantitative Aptitude");
        assertTrue(Device.screenText(remedial).contains("1) Division | 2) Ratio"));

        Device.clickText(remedial, "Engineering Entrance");
        String engineering = Device.screenText(remedial);
        assertTrue(engineering, engineering.contains("Remedial: Physics") && engineering.contains("Remedial: Chemistry"));

        // The take_test button in the row leads to TestInfo, whose text must carry that remedial's
        // title.
        Device.clickInRow(list, R.id.take_test, "Remedial: Quantitative Aptitude");
        Activity info = Device.follow(remedial);
        assertTrue(info instanceof TestInfo);
        assertTrue(Device.screenText(info).contains("Remedial: Quantitative Aptitude"));
    }

    @Test
    public void aTakenSuggestionOpensItsOwnAnalysisWithTheTopper() throws Exception {
        Activity home = Device.login("tara", "tara@123");
        Device.clickText(home, "Test History");
        Activity history = Device.follow(home);
        Device.clickInRow(history.findViewById(R.id.common_list), R.id.download_btn, "Reasoning Practice 2");
        // The download_btn of a history row opens GeneralAnalysis for that attempt.
        GeneralAnalysis analysis = (GeneralAnalysis) Device.follow(history);
        Device.clickText(analysis, "Skip");
        String brief = Device.screenText(analysis);
        // The brief view lists the remedial suggested from this attempt, with its time and
        // question count, and an Analysis button in place of Take Test.
        assertTrue(brief, brief.contains("Remedial: Reasoning | Time: 3 min(s) | Ques: 3 | Analysis"));
        Device.clickText(analysis, "Analysis");
        // Because the suggestion has been taken, Analysis opens GeneralAnalysisRemedial rather
        // than a test.
        GeneralAnalysisRemedial taken = (GeneralAnalysisRemedial) Device.follow(analysis);
        Device.clickText(taken, "Skip");
        assertTrue(Device.screenText(taken).contains("Score | 3/3"));
        Device.clickText(taken, "Comparative");
        String topper = Device.screenText(taken);
        // In the comparative tab, the user and the topper are the same person, so both columns
        // show 100% percentile and 3/3.
        assertTrue(topper, topper.contains("NAME | YOU | Tara Menon | Percentile | 100% | 100% | Score | 3/3 | 3/3"));
    }

    @Test
    public void aUserWithNothingToPractiseIsToldSo() throws Exception {
        // Changed before login so the login response carries the new value. With it, this user's
        // remedial screen has nothing to list.
        server.store().userByLogin("kiran").data.put("home_menu", 1);
        Activity home = Device.login("kiran", "kiran@123");
        Device.clickText(home, "Remedial Tests");
        Activity remedial = Device.follow(home);
        assertTrue(Device.screenText(remedial).contains("No remedial tests yet. Take a test first."));
    }
}
