/*
 * Plain holder for a topic name, a time string and two ints (queNo and saved), with a getter and
 * setter for each; nothing is validated, and unset fields read as null or 0.
 */
package com.raldanix.android.raldanix.models;

public class TimeAnalysisHandler {
    String topicNAme;
    String time;
    int queNo,saved;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTopicNAme() {
        return topicNAme;
    }

    public void setTopicNAme(String topicNAme) {
        this.topicNAme = topicNAme;
    }

    public int getQueNo() {
        return queNo;
    }

    public void setQueNo(int queNo) {
        this.queNo = queNo;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }
}
