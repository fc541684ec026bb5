package com.raldanix.android.raldanix.models;

/**
 * One sub-course of an assigned course (a tab of SubCourses): its name and id.
 */
public class SubCoursesHandler {
    String sub_course_name = "";
    String sub_course_id = "";

    public String getSub_course_name() {
        return sub_course_name;
    }

    public void setSub_course_name(String sub_course_name) {
        this.sub_course_name = sub_course_name;
    }

    public String getSub_course_id() {
        return sub_course_id;
    }

    public void setSub_course_id(String sub_course_id) {
        this.sub_course_id = sub_course_id;
    }
}
