package com.raldanix.android.raldanix.models;

/**
 * One leave record of the user as read from the leave_record reply: batch, dates, status text and
 * its value (0 pending, 1 approved, 2 rejected, which picks the row colour) and the month label.
 * Strings start empty and statusVal 0, because LeaveStatus sets only the keys the reply has.
 */
public class LeaveStatusBean {
    String fromdate = "", todate = "", status = "", reason = "", batch_name = "", monthName = "";
    int statusVal;

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }

    public int getStatusVal() {
        return statusVal;
    }

    public void setStatusVal(int statusVal) {
        this.statusVal = statusVal;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
