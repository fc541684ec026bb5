package com.raldanix.android.raldanix.models;

/**
 * Attendance of the user in one course: the course name and the attended share in percent.
 */
public class CourseAttendanceBean {
    String courseName;
    double progress;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
