package com.raldanix.android.raldanix.models;

/**
 * One remedial test category (a tab of the remedial tests screen): its name and id.
 */
public class RemedialCategoryHandler {
    String category_name, category_id;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
