/*
 * Holds one assigned-test row as plain fields, each with a getter and a setter that read or write
 * the field directly with no checks or conversion, so a getter returns exactly what its setter was
 * last given. The string fields start as "" and the int fields as 0, so a row on which some
 * setters are never called still yields empty text or zero rather than null.
 */
package com.raldanix.android.raldanix.models;

/**
 * One row of the assigned-tests list (my_assign_tests). handle 0 means the test opens in the
 * web platform; tTakenId "0" means not attempted yet; dwnload_tests is 1 when the report PDF is
 * already on disk; visibility 0 marks a row without an attempt.
 */
public class MyAssignedTestsHandler {
    /**
     * Every text field starts as "", so equals, isEmpty or a comparison with "0" on a getter's
     * result works on a fresh row; a field becomes null only if its setter is called with null.
     */
    String testName = "";
    String testId = "";
    String score = "";
    String time = "";
    String numQues = "";
    String tTakenId = "";
    String assignedDate = "";
    String status = "";
    String cat_id = "";
    String analysis_link = "";
    String categoryName = "";
    String testDate = "";
    /**
     * The seven int fields have no initialiser and take Java's default 0; for example, a new row
     * returns 0 from isHandle(), getLang() and getVisibility() until their setters run.
     */
    int handle;
    int lang;
    int sectionCount;
    int isMock;
    int is_header;
    int dwnload_tests;
    int visibility;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumQues() {
        return numQues;
    }

    public void setNumQues(String numQues) {
        this.numQues = numQues;
    }

    /**
     * The accessors keep the field's lower-case t, so they are spelled gettTakenId and
     * settTakenId; the value is text, so a check against "0" needs equals rather than ==.
     */
    public String gettTakenId() {
        return tTakenId;
    }

    public void settTakenId(String tTakenId) {
        this.tTakenId = tTakenId;
    }

    public String getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    /**
     * Despite its is prefix this returns the int field, not a boolean, so callers compare it with
     * a number.
     */
    public int isHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public int getDwnload_tests() {
        return dwnload_tests;
    }

    public void setDwnload_tests(int dwnload_tests) {
        this.dwnload_tests = dwnload_tests;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
