/*
 * Exercises the SearchTests screen. This covers keyword search through the toolbar's SearchView,
 * sorting from the toolbar's sort item, a row's comments popup, opening a taken test's analysis,
 * downloading a test with its images, and loading results a page at a time. The helpers log in,
 * type a query or tap a toolbar item, and then call Device.settle so pending work finishes before
 * anything is asserted. The server's request log is counted against SEARCH to show how many
 * searches were sent. Its test bank is edited so that a download fails and is then retried.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Search tests by keyword, sort them, page through them, download one, read comments. */
@RunWith(RobolectricTestRunner.class)
public class SearchTestsTest {
    /**
     * Collections.frequency compares with equals, so this text, trailing space included, must
     * match entries of server.requests() exactly.
     */
    private static final String SEARCH = "/app/exam_prep_app_upgraded/exam_prep.php/search_test ";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    /**
     * Logs in and taps the home entry. The cast fails if the entry opens anything other than
     * SearchTests.
     */
    private static SearchTests searchScreen() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Search Tests");
        return (SearchTests) Device.follow(home);
    }

    /** Types the keyword into the search box and presses the search key. */
    public static void search(SearchTests screen, String keyword) {
        // The SearchView is the action view of the toolbar's action_search item, so the toolbar
        // menu must already be inflated when this runs.
        SearchView box = (SearchView) toolbarMenu(screen).findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as pressing the search key would.
        box.setQuery(keyword, true);
        Device.settle();
    }

    private static Menu toolbarMenu(SearchTests screen) {
        return ((Toolbar) screen.findViewById(R.id.search_toolbar)).getMenu();
    }

    /** Taps the toolbar's item. */
    private static void menu(SearchTests screen, int id) {
        // Runs the item's action as a tap on it would. Flags 0 means no special handling.
        toolbarMenu(screen).performIdentifierAction(id, 0);
        Device.settle();
    }

    @Test
    public void searchSortDownloadAndComments() throws Exception {
        SearchTests screen = searchScreen();
        search(screen, "practice");
        String shown = Device.screenText(screen);
        // Unsorted, results come in the server's order: the taken Reasoning test, offering
        // Analysis, comes before Quant Practice 1.
        assertTrue(shown, shown.contains("Search for : practice | Analysis | Reasoning Practice 2 | Q 2 ques | 05:00  min"
                + " | Comments: 1 | Quant Practice 1 | Q 4 ques | 10:00  min | Comments: 3"));
        menu(screen, R.id.action_sortby);
        Device.clickText(screen, "Name");
        shown = Device.screenText(screen);
        // Sorting by name puts "Quant…" before "Reasoning…", since Q sorts before R.
        assertTrue(shown, shown.contains("Search for : practice | Quant Practice 1 | Q 4 ques | 10:00  min | Comments: 3"
                + " | Analysis | Reasoning Practice 2"));

        Device.clickText(screen, "Comments: 3");
        shown = Device.screenText(screen);
        // The popup shows the test's rating and comment count, then each comment with its author,
        // date and time, and text.
        assertTrue(shown, shown.contains("Quant Practice 1 | Rating: | 4.2 | Comments: | 3 | Close | Asha Verma | Dec 02, 2026"
                + " | 20:15:00 | Please add more prime number questions. | Meera Iyer"));
        Device.clickText(screen, "Close");

        // On a taken test's row, action_btn2 starts GeneralAnalysis with the attempt id and
        // language as extras.
        Device.clickInRow(screen, R.id.action_btn2, "Reasoning Practice 2");
        Intent analysis = shadowOf(screen).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("900101", analysis.getStringExtra("ttakenId"));
        assertEquals(1, analysis.getIntExtra("lang", -1));

        // a new search lists only its own results; a test is downloaded with its images
        search(screen, "data interpretation");
        shown = Device.screenText(screen);
        // A new search replaces the list rather than adding to it, so no earlier "Practice" row
        // remains.
        assertTrue(shown, shown.contains("Search for : data interpretation | Data Interpretation Set 1") && !shown.contains("Practice"));
        // the server refuses the first download (the test is gone for now); the next one goes through
        JSONArray bank = server.store().arr("tests");
        Object set = null;
        // Walking from the end means a removal never shifts an index not yet visited.
        for (int i = bank.length() - 1; i >= 0; i--) {
            if (bank.getJSONObject(i).getString("test_id").equals("710")) set = bank.remove(i);
        }
        Device.clickInRow(screen, R.id.download, "Data Interpretation Set 1");
        // Waits until the failure toast appears, so the retry below starts after the first attempt
        // has ended.
        Device.waitUntil(() -> "Something went wrong. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        bank.put(set);
        Device.clickInRow(screen, R.id.download, "Data Interpretation Set 1");
        // A finished download ends with a dialog offering Save Test or Take Test.
        Device.waitUntil(() -> Device.screenText(screen).endsWith("Select option for the downloaded test. | Save Test | Take Test"));
        // The test's images are unpacked under the app's external path, in the test's own folder.
        assertTrue(new File(CommonUtilities.externalPath(screen) + "di/sales-chart.png").length() > 0);
        Device.clickText(screen, "Take Test");
        Activity info = Device.follow(screen);
        assertTrue(info instanceof TestInfo);
        assertTrue(Device.screenText(info).startsWith("Data Interpretation Set 1 | Questions: 2"));
    }

    @Test
    public void noKeywordNoMatchAndPagingToTheLastPage() throws Exception {
        SearchTests screen = searchScreen();
        // nothing is asked before a keyword is given, and a blank one is not sent
        search(screen, "   ");
        // A blank keyword only shows the prompt; the request count below proves no search was
        // sent.
        assertEquals("Search | Type a keyword above to search tests.", Device.screenText(screen));
        assertEquals(0, Collections.frequency(server.requests(), SEARCH));
        search(screen, "zebra");
        assertEquals("Search | No test found for zebra.", Device.screenText(screen));

        // 21 tests hold "arithmetic": the end of the list brings the second and last page, then no more
        search(screen, "arithmetic");
        RecyclerView list = screen.findViewById(R.id.search_list);
        // The first page holds 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        // Each pass scrolls to the current end and settles. The first pass loads the second page,
        // 20 + 1 = 21 rows. The second pass reaches the new end, and no further page is fetched.
        for (int pass = 0; pass < 2; pass++) {
            while (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            Device.settle();
        }
        assertEquals(21, list.getAdapter().getItemCount());
        // Three requests: "zebra", then "arithmetic" page one, then page two. The blank query sent
        // none, and the last pass asked for nothing more.
        assertEquals(3, Collections.frequency(server.requests(), SEARCH));
    }

    /** A sort chosen once the second page is listed lists the first page again, in the new order. */
    @Test
    public void sortingAfterTheSecondPageStartsAgainFromTheFirst() throws Exception {
        // Reaches the second page first, then sorts. The sort must discard the paging position and
        // start again from the first page.
        SearchTests screen = searchScreen();
        search(screen, "arithmetic");
        RecyclerView list = screen.findViewById(R.id.search_list);
        while (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
        Device.settle();
        assertEquals(21, list.getAdapter().getItemCount());
        menu(screen, R.id.action_sortby);
        // the user swipes back up while the new order loads
        Device.dialog().findViewById(R.id.name_layer).performClick();
        // Scrolling up while the sorted page loads must not trigger another page load or mix old
        // rows into the new list.
        list.scrollBy(0, -list.getHeight() / 2);
        Device.settle();
        String shown = Device.screenText(screen);
        // Only the first sorted page, 20 rows, is listed, and it begins with the first test by
        // name.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Search for : arithmetic | Arithmetic Drill 01 | Q 1 ques"));
    }

    @Test
    public void aDownloadWhoseImagesNeverComeStopsTryingAndIsOfferedAgain() throws Exception {
        SearchTests screen = searchScreen();
        search(screen, "data interpretation");
        // The .invalid top-level domain never resolves, so the image download for this test cannot
        // succeed.
        server.store().bank().test("710").put("test_images_link", "https://files.invalid/di-charts.zip");
        Device.clickInRow(screen, R.id.download, "Data Interpretation Set 1");
        // Polls until the row's download button is visible again, meaning the app has given up and
        // offers the download anew.
        Device.waitUntil(() -> Device.row(screen, "Data Interpretation Set 1").findViewById(R.id.download).getVisibility() == View.VISIBLE);
        // The progress indicator must be hidden once the app stops trying.
        assertEquals(View.GONE, Device.row(screen, "Data Interpretation Set 1").findViewById(R.id.download_progress).getVisibility());
    }
}
