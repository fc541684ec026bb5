package com.raldanix.android.raldanix.models;

/**
 * One heading of the GK updates reply (its id and title). Set on a GkUpdatesHandler, it marks that
 * entry as a header row in the GK lists.
 */
public class GKUpdateCategoryHeader {
    String id, title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
