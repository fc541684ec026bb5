/*
 * Mutable holder for one note row, filled by its setters. test_id, date, author_id and author_name
 * can be set but have no getter here, so readers of this class see only the name, the notes link
 * and locked. locked starts at 0 when never set, which is not the locked value 1.
 */
package com.raldanix.android.raldanix.new_category_design.bean;

/**
 * One PDF note of a topic from the notes_list reply. locked is 1 for a note the user cannot open.
 */
public class CategoryPdfHandler {

    private String test_id;
    private String test_name;
    private String date;
    private String notes_link;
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

    public String getNotes_link() {
        return notes_link;
    }

    public void setNotes_link(String notes_link) {
        this.notes_link = notes_link;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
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
