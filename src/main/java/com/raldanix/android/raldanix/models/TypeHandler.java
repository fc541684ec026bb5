package com.raldanix.android.raldanix.models;

/**
 * One entry of the assigned-content type dropdown (test_dropdown): its id and label.
 */
public class TypeHandler {
    int id;
    String type = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
