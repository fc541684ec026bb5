package com.raldanix.android.raldanix.models;

/**
 * One tab of the test history screen: the name shown on the tab and the type, which is the
 * action its page asks the server for.
 */
public class TestHistoryTabHandler {
    String name, type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
