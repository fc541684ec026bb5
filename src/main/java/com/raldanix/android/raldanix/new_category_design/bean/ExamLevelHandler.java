/*
 * Holds one exam level as plain mutable fields, with a getter and setter each and no logic. The id
 * is an int, while the two names, free_tests and sub_cat are strings stored and returned
 * unchanged.
 */
package com.raldanix.android.raldanix.new_category_design.bean;

public class ExamLevelHandler {

    private String exam_level_name;
    private int exam_level_id;
    private String free_tests;
    private String sub_cat;
    /**
     * The Hindi name is a separate field, so setting either name never updates the other, and an
     * unset one stays null.
     */
    private String exam_level_name_hindi;

    public String getExam_level_name() {
        return exam_level_name;
    }

    public void setExam_level_name(String exam_level_name) {
        this.exam_level_name = exam_level_name;
    }

    public String getExam_level_name_hindi() {
        return exam_level_name_hindi;
    }

    public void setExam_level_name_hindi(String exam_level_name_hindi) {
        this.exam_level_name_hindi = exam_level_name_hindi;
    }

    public int getExam_level_id() {
        return exam_level_id;
    }

    public void setExam_level_id(int exam_level_id) {
        this.exam_level_id = exam_level_id;
    }

    public String getFree_tests() {
        return free_tests;
    }

    public void setFree_tests(String free_tests) {
        this.free_tests = free_tests;
    }

    public String getSub_cat() {
        return sub_cat;
    }

    public void setSub_cat(String sub_cat) {
        this.sub_cat = sub_cat;
    }
}
