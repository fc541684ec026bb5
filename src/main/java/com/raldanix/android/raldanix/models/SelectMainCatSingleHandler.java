package com.raldanix.android.raldanix.models;

/**
 * One main category offered for enrolment: its name as shown and the id sent as cat_id.
 */
public class SelectMainCatSingleHandler {
    String cat_name, id;

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
