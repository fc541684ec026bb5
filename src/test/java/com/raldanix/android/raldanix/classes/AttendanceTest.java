package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Job 29: attendance and recent leaves, applying for leave, the leave list. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
    }

    private static UserAttendance attendance(Activity home) throws Exception {
        Device.clickText(home, "Attendance");
        return (UserAttendance) Device.follow(home);
    }

    /** Opens the field's date picker and sets the date as a user would. */
    private static void pickDate(Activity form, int field, int year, int month, int day) {
        Device.click(form, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** The text of the snackbar shown last. */
    private static String snack(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView text = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void anAppliedLeaveShowsInTheLeaveListAndOnTheAttendanceScreen() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        UserAttendance screen = attendance(home);
        String shown = Device.screenText(screen);
        assertTrue(shown, shown.contains("Quantitative Aptitude") && shown.contains("90.0 %") && shown.contains("50.0 %")
                && shown.contains("Banking Morning Batch") && shown.contains("03-11-2026 - 04-11-2026") && shown.contains("Approved")
                && shown.contains("Rejected"));
        assertFalse(shown.contains("View more"));

        Device.click(screen, R.id.apply);
        TutorApplyLeave form = (TutorApplyLeave) Device.follow(screen);
        form.findViewById(11).performClick();
        form.findViewById(12).performClick();
        pickDate(form, R.id.from_date, 2026, 12, 21);
        pickDate(form, R.id.to_date, 2026, 12, 22);
        Device.type(form, R.id.reason, "Cousin's wedding");
        Device.click(form, R.id.submit_leave);
        assertTrue(form.isFinishing());
        LeaveStatus list = (LeaveStatus) Device.follow(form);
        String listed = Device.screenText(list);
        assertTrue(listed, listed.indexOf("21-12-2026 - 22-12-2026") < listed.indexOf("03-11-2026")
                && listed.contains("Pending") && listed.contains("Banking Morning Batch, Weekend Reasoning Batch"));

        screen = attendance(home);
        shown = Device.screenText(screen);
        assertTrue(shown, shown.contains("21-12-2026 - 22-12-2026") && shown.contains("Pending") && shown.contains("Dec"));
        assertFalse(shown, shown.contains("10-10-2026"));
        Device.clickText(screen, "View more");
        list = (LeaveStatus) Device.follow(screen);
        assertTrue(Device.screenText(list).contains("10-10-2026 - 10-10-2026"));
        Device.click(list, R.id.applyLeave);
        assertTrue(list.isFinishing() && Device.follow(list) instanceof TutorApplyLeave);
    }

    @Test
    public void theLeaveFormRefusesMissingOrWrongFieldsAndAnOverlappingLeave() throws Exception {
        UserAttendance screen = attendance(Device.login("asha", "asha@123"));
        Device.click(screen, R.id.apply);
        TutorApplyLeave form = (TutorApplyLeave) Device.follow(screen);
        Device.click(form, R.id.submit_leave);
        assertEquals("Select From Date", snack(form));
        pickDate(form, R.id.from_date, 2026, 11, 4);
        pickDate(form, R.id.to_date, 2026, 11, 2);
        Device.click(form, R.id.submit_leave);
        assertEquals("'To Date' can't be before 'From Date'", snack(form));
        pickDate(form, R.id.to_date, 2026, 11, 5);
        Device.click(form, R.id.submit_leave);
        assertEquals("Specify Reason", snack(form));
        Device.type(form, R.id.reason, "Medical check-up");
        Device.click(form, R.id.submit_leave);
        assertEquals("Please select batch", snack(form));

        form.findViewById(11).performClick();
        Device.click(form, R.id.submit_leave);
        assertEquals("You have already applied for leave from 03-11-2026 to 04-11-2026.", snack(form));
        assertFalse(form.isFinishing());
        assertTrue(server.store().posted("leave").isEmpty());
    }

    @Test
    public void aStudentWithNoRecordsSeesTheServersMessage() throws Exception {
        server.store().userByLogin("kiran").data.put("attendance", "1");
        UserAttendance screen = attendance(Device.login("kiran", "kiran@123"));
        TextView message = screen.findViewById(R.id.courses_no_itm_txt);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No attendance has been recorded for you yet.", message.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.scroll).getVisibility());
    }
}
