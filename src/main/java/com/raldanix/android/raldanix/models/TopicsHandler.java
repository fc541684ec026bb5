/*
 * Plain holder of five Strings, each with a getter and setter, with no logic tying them together.
 */
package com.raldanix.android.raldanix.models;

public class TopicsHandler {
    /**
     * The three counts are held as text, so sorting or arithmetic on them needs parsing first, and
     * any field not yet set reads as null.
     */
    String topic_name,topic_id,test_count,video_count,note_count;

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getTest_count() {
        return test_count;
    }

    public void setTest_count(String test_count) {
        this.test_count = test_count;
    }

    public String getVideo_count() {
        return video_count;
    }

    public void setVideo_count(String video_count) {
        this.video_count = video_count;
    }

    public String getNote_count() {
        return note_count;
    }

    public void setNote_count(String note_count) {
        this.note_count = note_count;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }
}
