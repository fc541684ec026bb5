/*
 * Checks the attendance screen, the leave form and the leave list end to end against the server's
 * data. The form's batch choices are clicked through the plain ids 11 and 12 rather than resource
 * ids. Dates are set with Device.pickDate and text with Device.type. The form reports problems one
 * snackbar at a time in a fixed order, and a refused form stays open and posts nothing.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Attendance and recent leaves, applying for leave, the leave list. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Lets a test check that a refused form posted no leave.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    private static UserAttendance attendance(Activity home) throws Exception {
        // Device.open opens the home entry with this label. The cast fails if it led anywhere but
        // UserAttendance.
        return (UserAttendance) Device.open(home, "Attendance");
    }

    @Test
    public void anAppliedLeaveShowsInTheLeaveListAndOnTheAttendanceScreen() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        UserAttendance screen = attendance(home);
        String shown = Device.screenText(screen);
        // Shows per-subject percentages, the batch, and recent leaves with their statuses.
        assertTrue(shown, shown.contains("Quantitative Aptitude") && shown.contains("90.0 %") && shown.contains("50.0 %")
                && shown.contains("Banking Morning Batch") && shown.contains("03-11-2026 - 04-11-2026") && shown.contains("Approved")
                && shown.contains("Rejected"));
        assertFalse(shown.contains("View more"));

        Device.click(screen, R.id.apply);
        TutorApplyLeave form = (TutorApplyLeave) Device.follow(screen);
        form.findViewById(11).performClick();
        form.findViewById(12).performClick();
        Device.pickDate(form.findViewById(R.id.from_date), 2026, 12, 21);
        Device.pickDate(form.findViewById(R.id.to_date), 2026, 12, 22);
        Device.type(form, R.id.reason, "Cousin's wedding");
        Device.click(form, R.id.submit_leave);
        // A valid submit finishes the form and opens the leave list.
        assertTrue(form.isFinishing());
        LeaveStatus list = (LeaveStatus) Device.follow(form);
        String listed = Device.screenText(list);
        // The new leave is listed before the older one and names both selected batches.
        assertTrue(listed, listed.indexOf("21-12-2026 - 22-12-2026") < listed.indexOf("03-11-2026")
                && listed.contains("Pending") && listed.contains("Banking Morning Batch, Weekend Reasoning Batch"));

        screen = attendance(home);
        shown = Device.screenText(screen);
        // Reopening attendance shows the new pending leave along with its month label.
        assertTrue(shown, shown.contains("21-12-2026 - 22-12-2026") && shown.contains("Pending") && shown.contains("Dec"));
        // With one more leave, the older October leave is no longer shown here and moves behind
        // View more.
        assertFalse(shown, shown.contains("10-10-2026"));
        Device.clickText(screen, "View more");
        list = (LeaveStatus) Device.follow(screen);
        assertTrue(Device.screenText(list).contains("10-10-2026 - 10-10-2026"));
        Device.click(list, R.id.applyLeave);
        // Applying from the list finishes the list and opens the form.
        assertTrue(list.isFinishing() && Device.follow(list) instanceof TutorApplyLeave);
    }

    @Test
    public void theLeaveFormRefusesMissingOrWrongFieldsAndAnOverlappingLeave() throws Exception {
        UserAttendance screen = attendance(Device.login("asha", "asha@123"));
        Device.click(screen, R.id.apply);
        TutorApplyLeave form = (TutorApplyLeave) Device.follow(screen);
        // The checks run in order: batch, from date, to date not before from date, reason, and no
        // overlap with an earlier leave.
        Device.click(form, R.id.submit_leave);
        assertEquals("Select Batch", Device.snackbar(form, "Select Batch"));
        form.findViewById(11).performClick();
        Device.click(form, R.id.submit_leave);
        assertEquals("Select From Date", Device.snackbar(form, "Select From Date"));
        Device.pickDate(form.findViewById(R.id.from_date), 2026, 11, 4);
        Device.pickDate(form.findViewById(R.id.to_date), 2026, 11, 2);
        Device.click(form, R.id.submit_leave);
        assertEquals("'To Date' can't be before 'From Date'", Device.snackbar(form, "'To Date' can't be before 'From Date'"));
        Device.pickDate(form.findViewById(R.id.to_date), 2026, 11, 5);
        Device.click(form, R.id.submit_leave);
        assertEquals("Specify Reason", Device.snackbar(form, "Specify Reason"));
        Device.type(form, R.id.reason, "Medical check-up");
        Device.click(form, R.id.submit_leave);
        // Worked case: the 4th to the 5th of November overlaps the earlier leave from the 3rd to
        // the 4th on the 4th, so the form refuses it.
        assertEquals("You have already applied for leave from 03-11-2026 to 04-11-2026.", Device.snackbar(form, "You have already applied for leave from 03-11-2026 to 04-11-2026."));
        assertFalse(form.isFinishing());
        // No leave reaches the server while validation fails.
        assertTrue(server.store().posted("leave").isEmpty());
    }

    @Test
    public void aStudentWithNoRecordsSeesTheServersMessage() throws Exception {
        // Changes this user's record on the server before login. The test then expects the
        // server's no-records message and a hidden scroll view.
        server.store().userByLogin("kiran").data.put("attendance", "1");
        UserAttendance screen = attendance(Device.login("kiran", "kiran@123"));
        TextView message = screen.findViewById(R.id.courses_no_itm_txt);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No attendance has been recorded for you yet.", message.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.scroll).getVisibility());
    }
}
