/*
 * Walks from the home screen into an assigned course's SubCourses screen. There each topic row
 * offers Videos, Tests and Notes counts that expand into lists. Each item is checked by the Intent
 * it starts: file videos go to VideoPlayerExo, YouTube videos go out by data URL, framed videos go
 * to WebViewClass2, app tests go to TestInfo or GeneralAnalysis, web tests go to
 * TestPlatformWebView, and notes are saved under the user's folder and then viewed as a PDF.
 * Started intents are read from the course screen's Robolectric shadow, so earlier entries must be
 * drained before reading a later one.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Assigned courses, their sub-course tabs and a topic's videos, tests and notes. */
@RunWith(RobolectricTestRunner.class)
public class AssignedCoursesTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    /**
     * Shared login-and-open path for tests that do not check the course list itself.
     */
    private static SubCourses openCourse(String user, String password, String course) throws Exception {
        Activity home = Device.login(user, password);
        Device.clickText(home, "Assigned Courses");
        Activity courses = Device.follow(home);
        Device.clickText(courses, course);
        return (SubCourses) Device.follow(courses);
    }

    @Test
    public void anAssignedCourseOpensItsTopicsVideosTestsAndNotes() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Assigned Courses");
        Activity courses = Device.follow(home);
        String list = Device.screenText(courses);
        // The list shows each course's date range and marks upcoming and expired ones.
        assertTrue(list, list.contains("Banking Foundation | 01 Jan 2026 - 31 Dec 2099") && list.contains("Upcoming")
                && list.contains("Banking Crash Course 2025") && list.contains("Expired"));
        Device.clickText(courses, "Banking Foundation");
        SubCourses course = (SubCourses) Device.follow(courses);
        String topics = Device.screenText(course);
        assertTrue(topics, topics.contains("Quantitative Aptitude") && topics.contains("Reasoning")
                && topics.contains("Percentages | Videos (2) | Tests (2) | Notes (1)"));

        Device.clickText(course, "Videos (2)");
        Device.clickText(course, "Percentages in ten minutes");
        // peek leaves the intent queued, so follow below can still start the player.
        Intent video = shadowOf(course).peekNextStartedActivity();
        assertEquals("https://www.edu-portal.example/files/courses-percentages.mp4", video.getStringExtra("link"));
        assertEquals(VideoPlayerExo.class.getName(), Device.follow(course).getClass().getName());

        Device.clickText(course, "Tests (2)");
        assertTrue(Device.screenText(course).contains("Reasoning Practice 2 | Ques: 2 | Time: 5 min(s) | Analysis"));
        // The Take Test button in the Percentages Drill row opens TestInfo with btn set to
        // "Start".
        Device.clickInRow(course, "Take Test", "Percentages Drill");
        TestInfo info = (TestInfo) Device.follow(course);
        assertEquals("Start", info.getIntent().getStringExtra("btn"));
        // TestInfo fills in the test's details later, so the test waits for the title to appear.
        Device.waitUntil(() -> Device.screenText(info).contains("Percentages Drill"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        // Empties the started-activity queue, so the next intent read is the one the note tap
        // starts.
        while (shadowOf(course).getNextStartedActivity() != null) {
            // the screens started so far are behind
        }
        Device.clickText(course, "Notes (1)");
        Device.clickText(course, "Percentages: formulas and examples");
        // The PDF viewer starts only after the note is downloaded, so the test waits for the
        // intent.
        Device.waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(course).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The saved note must exist under the user's folder and must not be empty.
        assertTrue(new java.io.File(CommonUtilities.getPath(course, "5001", "") + "/51_courses-percentages.pdf").length() > 0);
    }

    @Test
    public void lockedCoursesAndEmptyTopicsOfferNothing() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Assigned Courses");
        Activity courses = Device.follow(home);
        Device.clickText(courses, "Interview Preparation");
        Device.clickText(courses, "Banking Crash Course 2025");
        // Tapping the expired course starts no screen, so follow returns null.
        assertNull(Device.follow(courses));

        Device.clickText(courses, "Banking Foundation");
        SubCourses course = (SubCourses) Device.follow(courses);
        // Number System has no content, so all three count links are hidden.
        View empty = Device.row(course, "Number System");
        for (int id : new int[]{R.id.videos_count, R.id.tests_count, R.id.notes_count}) {
            assertEquals(View.GONE, empty.findViewById(id).getVisibility());
        }
        ((TabLayout) course.findViewById(R.id.courses_tab_layout)).getTabAt(1).select();
        // Selecting the second tab loads that sub-course's topics. settle lets the load finish
        // before the screen is read.
        Device.settle();
        String reasoning = Device.screenText(course);
        assertTrue(reasoning, reasoning.contains("Coding-Decoding | Videos (1) | Tests (2)"));
    }

    @Test
    public void eachKindOfVideoAndTestOpensItsOwnScreen() throws Exception {
        SubCourses course = openCourse("asha", "asha@123", "Banking Foundation");
        Device.clickText(course, "Videos (2)");
        Device.clickText(course, "Percentage shortcuts");
        Intent youtube = shadowOf(course).getNextStartedActivity();
        // A YouTube video starts an intent that carries the URL as its data, not as a "link"
        // extra.
        assertEquals("https://www.youtube.com/watch?v=pc7Rq2wA1Zs", youtube.getDataString());

        Device.clickText(course, "Tests (2)");
        Device.clickInRow(course, "Analysis", "Reasoning Practice 2");
        Intent analysis = shadowOf(course).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        // Analysis passes the attempt's id and the test's main category name.
        assertEquals("900101", analysis.getStringExtra("ttakenId"));
        assertEquals("Banking Exams", analysis.getStringExtra("main_cat_name"));

        // a paused attempt at 402 is resumed with its test-taken id and the test's category
        CommonUtilities.getDBObject(course).insertTtaken("5001", "402", "900777");
        // The test inserts both a test-taken id and a resume_test row for the same user and test
        // before it expects the Resume button.
        CommonUtilities.getDBObject(course).insertInTableViaArray("resume_test", new String[]{"user_id", "test_id", "language"},
                new String[]{"5001", "402", "English"});
        Device.clickText(course, "Tests (2)");
        Device.clickInRow(course, "Resume", "Percentages Drill");
        Intent resume = shadowOf(course).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), resume.getComponent().getClassName());
        assertEquals("Resume", resume.getStringExtra("btn"));
        // Resume carries the paused attempt's id, not a new one.
        assertEquals("900777", resume.getStringExtra("ttakenId"));
        assertEquals("Banking Exams", resume.getStringExtra("main_cat_name"));

        ((TabLayout) course.findViewById(R.id.courses_tab_layout)).getTabAt(1).select();
        Device.settle();
        Device.clickText(course, "Videos (1)");
        Device.clickText(course, "Coding-decoding class");
        Intent frame = shadowOf(course).getNextStartedActivity();
        // A framed video opens WebViewClass2 with the frame page as its link.
        assertEquals(WebViewClass2.class.getName(), frame.getComponent().getClassName());
        assertEquals("https://www.edu-portal.example/files/courses-video_frame-3121.html", frame.getStringExtra("link"));
        // The Tests link is picked by the Coding-Decoding row because other topics show the same
        // label.
        Device.clickInRow(course, "Tests (2)", "Coding-Decoding");
        Device.clickInRow(course, "Analysis", "Banking Web Mock");
        Intent web = shadowOf(course).getNextStartedActivity();
        assertEquals(TestPlatformWebView.class.getName(), web.getComponent().getClassName());
        // A web test opens TestPlatformWebView with the test id in the page's query.
        assertEquals("https://www.edu-portal.example/app/test_platform/html.php?test_id=405", web.getStringExtra("link"));
    }
}
