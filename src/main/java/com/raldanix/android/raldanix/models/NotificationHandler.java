/*
 * Holds one notification as eight text fields, each with a getter and a setter that pass the value
 * through unchanged. Every field starts as "", so a notification filled from partial data returns
 * empty strings rather than null.
 */
package com.raldanix.android.raldanix.models;

/**
 * One notification row. date is the raw server or stored date (also the local delete key),
 * displayDate its readable form; type is the notification type as text ("0".."7"); read_status
 * "0" = unread, "1" = read.
 */
public class NotificationHandler {
    /**
     * Because of these "" defaults, a comparison on a getter's result, such as read_status against
     * "0", works even if that setter never ran.
     */
    String title = "";
    String message = "";
    String url = "";
    String date = "";
    String displayDate = "";
    String notification_id = "";
    String type = "";
    String read_status = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * date and displayDate are separate fields: setting one never changes the other, so a caller
     * that reformats the date must set both.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }
}
