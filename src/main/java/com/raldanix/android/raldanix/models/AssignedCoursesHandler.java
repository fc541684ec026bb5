/*
 * Plain data holder filled through its setters, one per course row. Nothing is validated or
 * converted here.
 */
package com.raldanix.android.raldanix.models;

/**
 * One course assigned to the user, as listed by the get_course service. status: 0 = open,
 * 1 = upcoming, 2 = expired.
 */
public class AssignedCoursesHandler {
    /**
     * Every string field starts as "", so a field that is never set reads as empty rather than
     * null; a setter can still store null.
     */
    String course_id = "";
    String client_id = "";
    String cat_id = "";
    String course_name = "";
    String allow_type = "";
    String date = "";
    /**
     * Never set, status stays 0, which the class comment lists as open.
     */
    int status;

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getAllow_type() {
        return allow_type;
    }

    public void setAllow_type(String allow_type) {
        this.allow_type = allow_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
