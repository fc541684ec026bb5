package com.raldanix.android.raldanix.models;

/**
 * Attendance of one month: the month's name and the percentage as display text (text, because
 * MonthlyAttendanceAdapter hands it straight to setText).
 */
public class MonthlyAttendanceHandler {
    String month_name, percentage;

    public String getMonth_name() {
        return month_name;
    }

    public String getPercentage() {
        return percentage;
    }
}
