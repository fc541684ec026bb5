/*
 * Holds one test's schedule, identifiers, name and status values as plain strings, each with a
 * getter and setter and no checks or conversion. Implementing Serializable lets an instance go
 * into an Intent extra or Bundle as one object.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

import java.io.Serializable;

public class WritingTestBean implements Serializable {

    /**
     * Schedule_day, Schedule_month and Test_taken_id start with a capital letter, so their setters
     * assign them without this; the lowercase parameter names differ in case and do not shadow the
     * fields.
     */
    private String Schedule_day;
    private String Schedule_month;
    private String Test_taken_id;
    private String test_id;
    private String test_name;
    private String product_id;
    /**
     * Status values are free strings; nothing here limits them to a fixed set.
     */
    private String test_status;
    private String upload_status;

    public String getSchedule_day() {
        return Schedule_day;
    }

    public void setSchedule_day(String schedule_day) {
        Schedule_day = schedule_day;
    }

    public String getSchedule_month() {
        return Schedule_month;
    }

    public void setSchedule_month(String schedule_month) {
        Schedule_month = schedule_month;
    }

    public String getTest_status() {
        return test_status;
    }

    public void setTest_status(String test_status) {
        this.test_status = test_status;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }

    public String getTest_taken_id() {
        return Test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        Test_taken_id = test_taken_id;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
