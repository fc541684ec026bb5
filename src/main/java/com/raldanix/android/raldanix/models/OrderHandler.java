package com.raldanix.android.raldanix.models;

/**
 * One pack chosen for purchase (from a category banner); a list of these is stored as JSON with
 * Gson under the "selectedPacks" preference.
 */
public class OrderHandler {
    private String id;
    private String name;
    private String ddate;
    private int price;
    private String group_id;
    private String month;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
