/*
 * Robolectric tests of book codes entered on the home screen's code screens. They check the
 * details tiles a code unlocks and what each tile starts, and scanning a code instead of typing
 * it. They also check the local format checks, the server's refusals, and how a solution code
 * routes to analysis, a test or a web page. Started screens are checked either by following them
 * with Device or by reading the intents the shadow application recorded, which nextStarted takes
 * one at a time.
 */
package com.raldanix.android.raldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.barCodeScanDetail.BarcodeDetails;
import com.raldanix.android.raldanix.barcodemodule.BarcodeBook;
import com.raldanix.android.raldanix.barcodemodule.SimpleScannerActivity;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.testplatform.TestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A book code typed or scanned, checked by the server, and what it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class BookCodeTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in order, and a start never read stays queued for a later call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTypedCodeShowsWhatItUnlocksAndAScannedOneItsVideo() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Book Code");
        BarcodeBook book = Device.reach(home, BarcodeBook.class);
        Device.type(book, R.id.ed_test_id, "QB-701");
        Device.click(book, R.id.btn_search_sol);
        Activity details = Device.follow(book);
        String tiles = Device.screenText(details);
        assertTrue(tiles, tiles.contains("Quant Made Easy: Practice Set 1") && tiles.contains("Book Solution")
                && tiles.contains("Test") && tiles.contains("Audio") && tiles.contains("Writing Sheets"));
        // The writing sheets tile shows a checking message on the same screen instead of opening
        // anything.
        Device.click(details, R.id.writing_sheets_layer);
        assertTrue(Device.screenText(details).contains("Your writing sheets for this set are being checked"));
        Device.click(details, R.id.take_test_layer);
        Intent test = nextStarted();
        assertEquals(TestInfo.class.getName(), test.getComponent().getClassName());
        // The test_id extra carries the digits after the hyphen: "QB-701" gives "701".
        assertEquals("701", test.getStringExtra("test_id"));

        Device.click(book, R.id.layout_barcodescan);
        // Scanning needs an answer to a permission request before the scanner screen starts.
        assertTrue(Device.answerPermissions(book));
        Activity scanner = Device.follow(book);
        assertTrue(scanner instanceof SimpleScannerActivity);
        // The scanner screen accepts a typed code in its field, which lets the test scan without a
        // camera image.
        Device.type(scanner, R.id.scan_code, "VD-21");
        Device.click(scanner, R.id.scan_done);
        Device.returnTo(book, scanner);
        // A video-only code starts the player directly with the code's video link, and its details
        // screen finishes instead of showing tiles.
        Activity video = Device.reach(book, BarcodeDetails.class);
        Intent player = nextStarted();
        assertEquals(VideoPlayerExo.class.getName(), player.getComponent().getClassName());
        assertEquals("https://www.edu-portal.example/files/book-intro.mp4", player.getStringExtra("video_link"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void badUnknownTakenAndEmptyCodesAreRefused() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Book Code");
        BarcodeBook book = Device.reach(home, BarcodeBook.class);
        Device.click(book, R.id.btn_search_sol);
        // An empty field is refused by a toast before any request is made.
        assertEquals("Please enter Test Code.", ShadowToast.getTextOfLatestToast());
        // A code without its hyphen and a run of eleven digits both fail the format check. The
        // message appears on the book screen, and no screen is started.
        for (String bad : new String[]{"QB701", "12345678901"}) {
            Device.type(book, R.id.ed_test_id, bad);
            Device.click(book, R.id.btn_search_sol);
            assertTrue(bad, Device.screenText(book).contains("Please enter valid Test Id."));
            assertEquals(null, Device.follow(book));
        }
        // An unknown code and a code already registered to another account are both refused, each
        // in a dialog on the details screen, and OK closes that screen.
        String[][] cases = {{"ZZ-999", "Invalid test code"}, {"QB-702", "already registered to another account"}};
        for (String[] c : cases) {
            Device.type(book, R.id.ed_test_id, c[0]);
            Device.click(book, R.id.btn_search_sol);
            Activity details = Device.follow(book);
            assertTrue(Device.screenText(details), Device.screenText(details).contains(c[1]));
            Device.press("OK");
            assertTrue(details.isFinishing());
        }
        Device.type(book, R.id.ed_test_id, "NEW-5");
        Device.click(book, R.id.btn_search_sol);
        Activity details = Device.follow(book);
        assertTrue(Device.screenText(details).contains("The material of this code is not published yet."));
        // For an unpublished code the tiles' container is kept hidden, so only the message shows.
        assertTrue(details.findViewById(R.id.content_layer).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aSolutionCodeLeadsStraightToTheAnalysisTheTestOrTheWebPageOfItsTest() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Scan Solution Code");
        // This BarcodeBook is the solution-code screen in test_solution, a different class from
        // the one used for book codes.
        Activity scan = Device.reach(home, com.raldanix.android.raldanix.test_solution.BarcodeBook.class);
        // Each pair gives a solution code and the screen it should start. The entry shows a bare
        // test number goes to analysis, a test code goes to its test, and a web-test code goes to
        // its page.
        String[][] routes = {{"703", GeneralAnalysis.class.getName()}, {"QB-701", TestInfo.class.getName()},
                {"PH-801", WebLinkNew.class.getName()}};
        for (String[] r : routes) {
            Device.type(scan, R.id.ed_test_id, r[0]);
            Device.click(scan, R.id.btn_search_sol);
            // The code is the failure message, so a wrong route names the code that took it.
            assertEquals(r[0], r[1], nextStarted().getComponent().getClassName());
        }
        Device.type(scan, R.id.ed_test_id, "LS-302");
        Device.click(scan, R.id.btn_search_sol);
        // In this test no section of LS-302 has been heard, so its solution stays locked and
        // nothing is started.
        assertTrue(Device.screenText(scan).contains("Listen to every audio section of this code to unlock the book solution."));
        assertEquals(null, Device.follow(scan));
    }

    /** A test-only code whose test the user already took keeps its tiles open. */
    @Test
    public void aTakenTestOnlyCodeKeepsItsTiles() throws Exception {
        // A different user, one who has already taken test 703, is logged in.
        Activity home = Device.login("tara", "tara@123");
        Device.clickText(home, "Book Code");
        BarcodeBook book = Device.reach(home, BarcodeBook.class);
        Device.type(book, R.id.ed_test_id, "703");
        Device.click(book, R.id.btn_search_sol);
        Activity details = Device.follow(book);
        // The details screen stays open, so the taken test does not close the code.
        assertFalse(details.isFinishing());
        String tiles = Device.screenText(details);
        assertTrue(tiles, tiles.contains("Reasoning Practice 2") && tiles.contains("Test") && tiles.contains("Book Solution"));
    }
}
