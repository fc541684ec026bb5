/*
 * Checks the Test History list and the tabbed history by type for a user with nine attempts. The
 * list loads five rows, then more on scrolling, until all nine are shown. Through the filter
 * dialog, it narrows the list by course, sub-course, test type and date range, and rejects a range
 * that ends before it starts. A cancelled filter must not affect later pages. In the tabbed
 * screen, each type has its own fragment and list, whose rows open that attempt's analysis.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test history, paged and filtered, and by type in tabs. */
@RunWith(RobolectricTestRunner.class)
public class TestHistoryTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    private static Activity open(String user, String entry) throws Exception {
        return Device.open(Device.login(user, user + "@123"), entry);
    }

    @Test
    public void historyPagesToTheLastPageAndFiltersByCourseTypeAndDates() throws Exception {
        Activity history = open("tara", "Test History");
        RecyclerView list = history.findViewById(R.id.common_list);
        assertTrue(Device.screenText(history).contains("Remedial: Reasoning | Attempted on : 08 Dec 2026 | Score : 3 | Remedial"));
        // The first page holds five of the user's nine attempts.
        assertEquals(5, list.getAdapter().getItemCount());
        // Four scrolls of 2000 pixels, each followed by settle, page in the remaining four rows.
        // Further scrolling adds nothing, as the total is nine.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 2000);
            Device.settle();
        }
        assertEquals(9, list.getAdapter().getItemCount());

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.category)).setSelection(1);
        // Each spinner selection is settled before the next step, so any loading it starts has
        // finished.
        Device.settle();
        ((Spinner) filter.findViewById(R.id.category2)).setSelection(1);
        Device.settle();
        Device.clickText(history, "Normal");
        Device.clickText(history, "Apply");
        String quant = Device.screenText(history);
        // With course, sub-course and the Normal type chosen, three rows remain, and the remedial
        // attempt is gone.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(quant, quant.contains("Quant Revision 2") && !quant.contains("Remedial: Reasoning"));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.settle();
        filter = ShadowDialog.getLatestDialog();
        // An end date before the start date is refused with a toast, and the list is left as it
        // was.
        Device.pickDate(filter.findViewById(R.id.from_date), 2026, 11, 1);
        Device.pickDate(filter.findViewById(R.id.to_date), 2026, 9, 1);
        Device.clickText(history, "Apply");
        assertEquals("Can't select End date less than Start date.", ShadowToast.getTextOfLatestToast());
        // After the end date is moved past the start, the range holds exactly one of the three
        // filtered rows.
        Device.pickDate(filter.findViewById(R.id.to_date), 2026, 11, 30);
        Device.clickText(history, "Apply");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Device.screenText(history).contains("Quant Revision 2 | Attempted on : 20 Nov 2026 | Score : 2"));

        // The dialog reopens with the earlier choices. Switching the type to Generated leaves no
        // matching rows, so the empty message shows.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.clickText(history, "Generated");
        Device.clickText(history, "Apply");
        assertTrue(Device.screenText(history).contains("No tests found."));
    }

    /** A type picked and then cancelled in the filter is not used for the next page. */
    @Test
    public void aCancelledFilterLeavesTheNextPageUnfiltered() throws Exception {
        // The filter and paging both go through the same request for the next page, so a type left
        // over from a cancelled dialog would narrow it.
        Activity history = open("tara", "Test History");
        RecyclerView list = history.findViewById(R.id.common_list);
        assertEquals(5, list.getAdapter().getItemCount());
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.settle();
        Device.clickText(history, "Remedial");
        Device.clickText(history, "Cancel");
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 2000);
            Device.settle();
        }
        // Nine rows means the later pages were fetched without the Remedial type that was picked
        // and then cancelled.
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void historyByTypeHasATabPerTypeWhoseRowsOpenTheirAnalysis() throws Exception {
        // The first tab, All Tests, shows every type, including the remedial attempt.
        TestHistoryTabList tabs = (TestHistoryTabList) open("tara", "Test History by Type");
        assertTrue(Device.screenText(tabs).contains("All Tests | Remedial Tests | Remedial: Reasoning"));
        Device.clickText(tabs, "Remedial Tests");
        // mAdapter.getItem(1) is the second tab's fragment. Its own common_list holds only
        // remedial attempts, one for this user.
        RecyclerView remedial = tabs.mAdapter.getItem(1).getView().findViewById(R.id.common_list);
        assertEquals(1, remedial.getAdapter().getItemCount());
        // download_btn in the row opens GeneralAnalysis for that attempt.
        Device.clickInRow(remedial, R.id.download_btn, "Remedial: Reasoning");
        GeneralAnalysis analysis = (GeneralAnalysis) Device.follow(tabs);
        assertTrue(Device.screenText(analysis).contains("Score | 3/3"));
    }
}
