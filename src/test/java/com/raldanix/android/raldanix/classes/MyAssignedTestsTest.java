/*
 * Tests the assigned tests list, which loads pages from the server as it scrolls, and what each
 * row's button opens. Take Test opens the test info screen, Analysis opens the analysis screen or
 * a web test, Resume continues a saved attempt, and expired or upcoming rows are disabled. The
 * open helper logs in and follows the home entry, keeping the home activity so a test can reopen
 * the list later. pagesAsked counts the server's my_assign_tests requests.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** My assigned tests, page by page: start, resume, analysis, web tests. */
@RunWith(RobolectricTestRunner.class)
public class MyAssignedTestsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    /**
     * Kept in a field so a test can click the home entry again after the list is open.
     */
    private Activity home;

    private MyAssignedTests open(String user, String password) throws Exception {
        home = Device.login(user, password);
        Device.clickText(home, "My Assigned Tests");
        return (MyAssignedTests) Device.follow(home);
    }

    private long pagesAsked() {
        // Requests are recorded as text ending in the action name, so this counts only the list's
        // page loads.
        return server.requests().stream().filter(r -> r.endsWith(" my_assign_tests")).count();
    }

    @Test
    public void anAssignedTestIsStartedFromTheList() throws Exception {
        MyAssignedTests tests = open("asha", "asha@123");
        String shown = Device.screenText(tests);
        // Each row reads title, date, duration, question count and button label, joined by the
        // screen helper.
        assertTrue(shown, shown.contains("Percentages Drill | 14 Dec 2026 | Time: 5 min(s) | Ques: 2 | Take Test"));
        Device.clickInRow(tests, "Take Test", "Percentages Drill");
        TestInfo info = (TestInfo) Device.follow(tests);
        // Take Test passes btn Start and the test id to the info screen.
        assertEquals("Start", info.getIntent().getStringExtra("btn"));
        assertEquals("402", info.getIntent().getStringExtra("test_id"));
        // The info screen fills its details after it opens, so the test waits for the title
        // instead of reading at once.
        Device.waitUntil(() -> Device.screenText(info).contains("Percentages Drill"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        MyAssignedTests tests = open("asha", "asha@123");
        // The first page holds six tests and costs one request.
        assertEquals(6, MyAssignedTests.test_list.getAdapter().getItemCount());
        assertEquals(1, pagesAsked());
        MyAssignedTests.test_list.scrollBy(0, 5000);
        Device.settle();
        // Scrolling to the end loads a second page of two more, eight in all.
        assertEquals(8, MyAssignedTests.test_list.getAdapter().getItemCount());
        MyAssignedTests.test_list.scrollBy(0, 5000);
        Device.settle();
        assertTrue(Device.screenText(tests).contains("Vocabulary Drill"));
        assertEquals(2, pagesAsked());
        // A second scroll to the end adds no rows and asks for no third page, since the second
        // page was the last.
        assertEquals(8, MyAssignedTests.test_list.getAdapter().getItemCount());
    }

    @Test
    public void eachStateOfAnAssignedTestOpensItsOwnScreen() throws Exception {
        // A taken record and a resume_test row stored locally for the same user and test make that
        // test's row offer Resume with the stored taken id.
        CommonUtilities.getDBObject(RuntimeEnvironment.getApplication()).insertTtaken("5001", "403", "900778");
        CommonUtilities.getDBObject(RuntimeEnvironment.getApplication()).insertInTableViaArray("resume_test",
                new String[]{"user_id", "test_id", "language"}, new String[]{"5001", "403", "English"});
        MyAssignedTests tests = open("asha", "asha@123");
        Device.clickInRow(tests, "Analysis", "Reasoning Practice 2");
        Intent analysis = shadowOf(tests).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        // The taken id and category name passed to the analysis come from the server's row.
        assertEquals("900101", analysis.getStringExtra("ttakenId"));
        assertEquals("Banking Exams", analysis.getStringExtra("main_cat_name"));

        Device.clickInRow(tests, "Analysis", "Banking Web Mock");
        Intent web = shadowOf(tests).getNextStartedActivity();
        assertEquals(TestPlatformWebView.class.getName(), web.getComponent().getClassName());
        // A web test opens in the test platform web view with the test's link.
        assertEquals("https://www.edu-portal.example/app/test_platform/html.php?test_id=405", web.getStringExtra("link"));

        // Scrolling brings the expired, upcoming and resume rows into view.
        MyAssignedTests.test_list.scrollBy(0, 400);
        Device.settle();
        assertFalse(Device.find(tests, "Expired").isEnabled());
        assertFalse(Device.find(tests, "Upcoming").isEnabled());
        Device.clickInRow(tests, "Resume", "Syllogism Drill");
        Intent resume = shadowOf(tests).getNextStartedActivity();
        assertEquals("Resume", resume.getStringExtra("btn"));
        assertEquals("900778", resume.getStringExtra("ttakenId"));

        // Emptying assigned_tests in the store and opening the list again shows the empty message.
        server.store().obj("courses").put("assigned_tests", new JSONArray());
        Device.clickText(home, "My Assigned Tests");
        Activity none = Device.follow(home);
        assertTrue(Device.screenText(none).contains("No test has been assigned to you yet."));
    }
}
