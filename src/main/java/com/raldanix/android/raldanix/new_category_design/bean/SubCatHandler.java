/*
 * Holds one sub-category entry as plain mutable fields with paired getters and setters and no
 * logic, and its string fields stay null and its int fields 0 until set.
 */
package com.raldanix.android.raldanix.new_category_design.bean;

public class SubCatHandler {

    private String sub_cat_name;
    /**
     * sub_cat_id is a String while sub_id is an int, and they are separate fields that nothing
     * here keeps in step.
     */
    private String sub_cat_id;
    private String display_type;
    private int sub_id;
    private int refer_id;
    /**
     * topic_list is kept as a single string, with no splitting or parsing.
     */
    private String topic_list;

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public String getSub_cat_id() {
        return sub_cat_id;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public int getRefer_id() {
        return refer_id;
    }

    public void setRefer_id(int refer_id) {
        this.refer_id = refer_id;
    }

    public String getTopic_list() {
        return topic_list;
    }

    public void setTopic_list(String topic_list) {
        this.topic_list = topic_list;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }
}
