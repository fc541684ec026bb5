package com.raldanix.android.raldanix.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A list row opens the test's details, downloaded once and kept, then the test starts. */
@RunWith(RobolectricTestRunner.class)
public class TestInfoTest {
    private StandInServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
        home = Device.login("asha", "asha@123");
    }

    @Test
    public void theDetailsAreDownloadedOnceAndStartOpensTheTestInTheChosenLanguage() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Activity tests = TakeTestTest.testList(home, "Mains", "Mains Mock Series");
        // The download from the row has to come before "Take Test" on the same row.
        Device.clickInRow(tests, R.id.download, "Banking Mock 1");
        Device.clickInRow(tests, "Take Test", "Banking Mock 1");
        TestInfo info = (TestInfo) Device.follow(tests);
        String shown = Device.screenText(info);
        // The details for "Banking Mock 1" must show the question count, the maximum marks and
        // both section names.
        assertTrue(shown, shown.contains("Questions: 4") && shown.contains("Maximum marks: 8")
                && shown.contains("Reasoning") && shown.contains("English"));
        // The language choice is shown for this test.
        assertEquals(View.VISIBLE, info.findViewById(R.id.test_info_language).getVisibility());
        // Choosing Hindi must reach the test screen as `languageFlag` false and the page state's
        // language "hindi".
        info.findViewById(R.id.test_info_hindi).performClick();
        Device.click(info, R.id.test_info_start);
        Activity next = Device.follow(info);
        assertTrue(next instanceof TestPlatform);
        assertTrue(info.isFinishing());
        assertFalse(next.getIntent().getBooleanExtra("languageFlag", true));
        TestPage page = new TestPage((TestPlatform) next);
        assertEquals("hindi", page.state.getString("language"));

        DBHelper db = CommonUtilities.getDBObject(c);
        // The locally stored attempt id must equal the `ttaken_id` posted to the server, so both
        // sides name the same attempt.
        String ttaken = db.getValue("ttaken_table", "ttakenId", "test_id = '702' AND user_id = '5001'");
        assertEquals(String.valueOf(server.store().posted("ttaken").get(0).getInt("ttaken_id")), ttaken);
        assertEquals("Banking Mock 1", db.getValue("test_json", "test_name", "test_id = '702' AND user_id = '5001'"));
        // The count of `/test_json` requests so far is kept; an equal count after resuming shows
        // no second download.
        long downloads = server.requests().stream().filter(r -> r.contains("/test_json")).count();
        // paused, the test opens again from its row without a new download
        page.screen.onBackPressed();
        // The neutral button pauses the test, which is what puts "Resume" on the row.
        TakeTestTest.answer(page, DialogInterface.BUTTON_NEUTRAL);
        Device.returnTo(tests, page.screen);
        Device.clickInRow(tests, "Resume", "Banking Mock 1");
        assertTrue(Device.follow(tests) instanceof TestInfo);
        assertEquals(downloads, server.requests().stream().filter(r -> r.contains("/test_json")).count());
    }

    @Test
    public void aTestTheServerDoesNotHaveShowsItsMessageAndOffersRetry() throws Exception {
        // The category screen lists test 701 before the server drops it.
        Activity category = Device.open(home, "Banking Exams");
        // the server drops the listed free test before the user taps it
        JSONArray bank = server.store().arr("tests");
        // Removing from the end keeps the indices still to be visited unchanged.
        for (int i = bank.length() - 1; i >= 0; i--) {
            if (bank.getJSONObject(i).getString("test_id").equals("701")) bank.remove(i);
        }
        Device.clickInRow(category, "Take Test", "Quant Practice 1");
        TestInfo info = (TestInfo) Device.follow(category);
        String shown = Device.screenText(info);
        assertTrue(shown, shown.contains("This test is not available.") && shown.contains("Retry"));
        // On this screen the start button stands for Retry. The test does not come back, so
        // nothing starts and the details stay open.
        Device.click(info, R.id.test_info_start);
        assertTrue(Device.follow(info) == null && !info.isFinishing());
    }
}
