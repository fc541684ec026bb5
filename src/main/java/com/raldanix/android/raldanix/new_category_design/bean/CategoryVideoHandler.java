/*
 * Mutable holder for one video row, filled by its setters. test_id, date and author_id can be set
 * but have no getter here, so readers see only the name, the link, author_name and locked. locked
 * starts at 0 when never set, which is not the locked value 1.
 */
package com.raldanix.android.raldanix.new_category_design.bean;

/**
 * One video of a topic from the video_list reply. author_name "YouTube" marks a YouTube link;
 * locked is 1 for a video the user cannot play.
 */
public class CategoryVideoHandler {

    private String test_id;
    private String test_name;
    private String date;
    private String video_link;
    private String author_id;
    private String author_name;
    private int locked;

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    /**
     * Returns null if no author name was set, and null never equals the "YouTube" marker.
     */
    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
