package com.raldanix.android.raldanix.models;

/**
 * One batch of the user (numeric id as text, and name), offered as a checkbox on the leave form.
 */
public class FeedbackBatchBean {
    String id, name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
