package com.raldanix.android.raldanix.models;

/**
 * One row of the GK updates lists: either a heading row (hearderdataobject set) or a post with its
 * id, title, date, logo URL and the title of the heading it belongs to. hearderdataobject stays
 * null for post rows, which is how the adapters tell the two apart.
 */
public class GkUpdatesHandler {
    GKUpdateCategoryHeader hearderdataobject;
    String headername, id, title, date, logo;

    public GKUpdateCategoryHeader getHearderdataobject() {
        return hearderdataobject;
    }

    public void setHearderdataobject(GKUpdateCategoryHeader hearderdataobject) {
        this.hearderdataobject = hearderdataobject;
    }

    public String getHeadername() {
        return headername;
    }

    public void setHeadername(String headername) {
        this.headername = headername;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
