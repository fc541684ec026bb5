package com.raldanix.android.raldanix.models;

/**
 * One online session: topic, date and time as display text, the meeting or recording link, and
 * the window in which it can be joined (activateFrom to activateTo, epoch seconds).
 */
public class SessionHandler {
    String topic, date, time, link;
    int activateFrom, activateTo;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getActivateFrom() {
        return activateFrom;
    }

    public void setActivateFrom(int activateFrom) {
        this.activateFrom = activateFrom;
    }

    public int getActivateTo() {
        return activateTo;
    }

    public void setActivateTo(int activateTo) {
        this.activateTo = activateTo;
    }
}
