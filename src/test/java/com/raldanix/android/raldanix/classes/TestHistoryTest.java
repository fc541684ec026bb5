package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

/** Job 22: test history, paged and filtered, by type in tabs, and the filter screen. */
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
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 2000);
            Device.settle();
        }
        assertEquals(9, list.getAdapter().getItemCount());

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.category)).setSelection(1);
        Device.settle();
        ((Spinner) filter.findViewById(R.id.category2)).setSelection(1);
        Device.settle();
        Device.clickText(history, "Normal");
        Device.clickText(history, "Apply");
        String quant = Device.screenText(history);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(quant, quant.contains("Quant Revision 2") && !quant.contains("Remedial: Reasoning"));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.settle();
        filter = ShadowDialog.getLatestDialog();
        Device.pickDate(filter.findViewById(R.id.from_date), 2026, 11, 1);
        Device.pickDate(filter.findViewById(R.id.to_date), 2026, 9, 1);
        Device.clickText(history, "Apply");
        assertEquals("Can't select End date less than Start date.", ShadowToast.getTextOfLatestToast());
        Device.pickDate(filter.findViewById(R.id.to_date), 2026, 11, 30);
        Device.clickText(history, "Apply");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Device.screenText(history).contains("Quant Revision 2 | Attempted on : 20 Nov 2026 | Score : 2"));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Device.clickText(history, "Generated");
        Device.clickText(history, "Apply");
        assertTrue(Device.screenText(history).contains("No tests found."));
    }

    @Test
    public void historyByTypeHasATabPerTypeWhoseRowsOpenTheirAnalysis() throws Exception {
        TestHistoryTabList tabs = (TestHistoryTabList) open("tara", "Test History by Type");
        assertTrue(Device.screenText(tabs).contains("All Tests | Remedial Tests | Remedial: Reasoning"));
        Device.clickText(tabs, "Remedial Tests");
        RecyclerView remedial = tabs.mAdapter.getItem(1).getView().findViewById(R.id.common_list);
        assertEquals(1, remedial.getAdapter().getItemCount());
        Device.clickInRow(remedial, R.id.download_btn, "Remedial: Reasoning");
        GeneralAnalysis analysis = (GeneralAnalysis) Device.follow(tabs);
        assertTrue(Device.screenText(analysis).contains("Score | 3/3"));
    }

    @Test
    public void theFilterScreenWantsBothDatesAndReturnsTheFilter() throws Exception {
        TestHistoryFilter filter = (TestHistoryFilter) open("tara", "Test History Filters");
        Spinner course = filter.findViewById(R.id.category);
        assertEquals("All Banking Exams Engineering Entrance Management Entrance", course.getItemAtPosition(0) + " "
                + course.getItemAtPosition(1) + " " + course.getItemAtPosition(2) + " " + course.getItemAtPosition(3));
        course.setSelection(2);
        Device.clickText(filter, "Remedial");
        Device.pickDate(filter.findViewById(R.id.from_date), 2026, 10, 1);
        Device.clickText(filter, "Apply");
        assertTrue(Device.screenText(filter).contains("Please select End date"));
        Device.pickDate(filter.findViewById(R.id.to_date), 2026, 11, 30);
        Device.clickText(filter, "Apply");
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals("2 2 2026-10-01 2026-11-30", result.getIntExtra("test_type", -1) + " " + result.getStringExtra("category_id")
                + " " + result.getStringExtra("from_date") + " " + result.getStringExtra("to_date"));
    }
}
