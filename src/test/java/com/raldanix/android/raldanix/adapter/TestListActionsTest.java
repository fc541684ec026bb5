/*
 * Checks the buttons of a product's test list, reached from home through Exam Levels and Prelims.
 * An attempted test offers Analysis, which starts GeneralAnalysis with the attempt and test ids. A
 * download fetches a test and its images, after which the test shows Take Test and opens TestInfo.
 * A solutions product starts BookSolution with the question ids. Stored tests are capped at five,
 * so a sixth download asks which one to remove first. A test whose image archive cannot be fetched
 * is offered for download again.
 */
package com.raldanix.android.raldanix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.classes.BookSolution;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The actions of a product's test list: take, analysis, solutions, offline downloads. */
@RunWith(RobolectricTestRunner.class)
public class TestListActionsTest {
    /**
     * Cached for the whole test, so a second product() call starts from the same sub-category
     * screen instead of logging in again.
     */
    private Activity subCategories;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    /** Home, Exam Levels, Prelims, then the product's test list. */
    private Activity product(String name) throws Exception {
        // Only the first call logs in and walks down to the Prelims sub-categories.
        if (subCategories == null) {
            Activity home = Device.login("asha", "asha@123");
            Device.clickText(home, "Exam Levels");
            Activity levels = Device.follow(home);
            Device.clickText(levels, "Prelims");
            subCategories = Device.follow(levels);
        }
        Device.clickText(subCategories, name);
        return Device.follow(subCategories);
    }

    private static String button(Activity tests, String test) {
        // Returns the text of the row's action button, or "" when the button is hidden or gone, so
        // a missing button and an empty label compare the same.
        TextView b = Device.row(tests, test).findViewById(R.id.action_btn2);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static void download(Activity tests, String test) {
        // Presses the download icon in the row whose text matches the test name.
        Device.clickInRow(tests, R.id.download, test);
    }

    @Test
    public void fiveOfflineTestsAtMostTheOldMayBeRemoved() throws Exception {
        Activity tests = product("Quant Sectional Tests");
        download(tests, "Data Interpretation Set 1");
        // The chart path is built from CommonUtilities.externalPath; waiting for it to exist lets
        // the first download finish before more are started.
        File chart = new File(CommonUtilities.externalPath(tests) + "di/sales-chart.png");
        Device.waitUntil(chart::exists);
        // the second set shares the first one's images, which are stored already
        download(tests, "Data Interpretation Set 2");
        download(tests, "Number Series Drill");
        assertEquals("Take Test", button(tests, "Data Interpretation Set 2"));
        assertEquals("Take Test", button(tests, "Number Series Drill"));
        download(tests, "Simplification Drill");
        // This is the fifth stored test: the two Data Interpretation sets, the Number Series and
        // Simplification drills, and Quant Practice 1.
        download(tests, "Quant Practice 1");

        // a sixth asks which stored test to remove first
        download(tests, "Profit and Loss Drill");
        String shown = Device.screenText(tests);
        // The removal list is expected at the end of the screen text, in download order, with
        // entries joined by " | ".
        assertTrue(shown, shown.endsWith("Select Test to Remove | X | Data Interpretation Set 1 | Data Interpretation Set 2"
                + " | Number Series Drill | Simplification Drill | Quant Practice 1"));
        Device.clickText(tests, "Data Interpretation Set 1");
        // The test is picked and its row's remove control pressed; the sixth download is then
        // retried.
        Device.clickInRow(tests, R.id.remove_tests, "Data Interpretation Set 1");
        download(tests, "Profit and Loss Drill");
        assertEquals("Take Test", button(tests, "Profit and Loss Drill"));
        // A removed test loses its action button and gets its download icon back.
        assertEquals("", button(tests, "Data Interpretation Set 1"));
        assertEquals(View.VISIBLE, Device.row(tests, "Data Interpretation Set 1").findViewById(R.id.download).getVisibility());
    }

    @Test
    public void takeAnalysisSolutionsAndADownloadWithImages() throws Exception {
        Activity tests = product("Quant Sectional Tests");
        // Reasoning Practice 2 is expected to be already attempted, so its button reads Analysis
        // and starts GeneralAnalysis with the attempt id and test id as extras.
        assertEquals("Analysis", button(tests, "Reasoning Practice 2"));
        Device.clickInRow(tests, R.id.action_btn2, "Reasoning Practice 2");
        Intent analysis = shadowOf(tests).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("900101", analysis.getStringExtra("ttakenId"));
        assertEquals("703", analysis.getStringExtra("test_id"));

        // downloaded with its images, the test is taken offline
        assertEquals("", button(tests, "Data Interpretation Set 1"));
        download(tests, "Data Interpretation Set 1");
        File chart = new File(CommonUtilities.externalPath(tests) + "di/sales-chart.png");
        // Waits for a non-empty chart file, not just for the file to exist, before the test is
        // treated as stored.
        Device.waitUntil(() -> chart.length() > 0);
        assertEquals("Take Test", button(tests, "Data Interpretation Set 1"));
        Device.clickInRow(tests, R.id.action_btn2, "Data Interpretation Set 1");
        Activity info = Device.follow(tests);
        assertTrue(info instanceof TestInfo);
        // TestInfo text starts with the title and question count of the stored test, here 2.
        assertTrue(Device.screenText(info).startsWith("Data Interpretation Set 1 | Questions: 2"));

        // The cached sub-category screen is reused, so no second login happens.
        Activity solutions = product("Solved Papers");
        assertEquals("View Solution", button(solutions, "Quant Practice 1 - Solutions"));
        Device.clickInRow(solutions, R.id.action_btn2, "Quant Practice 1 - Solutions");
        Intent solution = shadowOf(solutions).getNextStartedActivity();
        assertEquals(BookSolution.class.getName(), solution.getComponent().getClassName());
        // The solution screen gets the test's question ids joined by commas.
        assertEquals("70101,70102,70103,70104", solution.getStringExtra("data"));
    }

    @Test
    public void aTestWhoseImagesDoNotComeIsOfferedForDownloadAgain() throws Exception {
        Activity tests = product("Quant Sectional Tests");
        // The test's image link is pointed at the reserved .invalid domain, which cannot resolve,
        // so the image download fails.
        server.store().bank().test("710").put("test_images_link", "https://files.invalid/di-charts.zip");
        download(tests, "Data Interpretation Set 1");
        // Waits for the failure toast; the test must then show no action button and a visible
        // download icon again.
        Device.waitUntil(() -> "Something went wrong. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", button(tests, "Data Interpretation Set 1"));
        assertEquals(View.VISIBLE, Device.row(tests, "Data Interpretation Set 1").findViewById(R.id.download).getVisibility());
    }
}
