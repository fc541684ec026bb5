/*
 * Plain data holder with ten String fields and six int fields, each read and written through its
 * own getter and setter. No method checks, converts or links one field to another, so values come
 * back exactly as they were stored.
 */
package com.raldanix.android.raldanix.models;

public class TestsHandler {
    /**
     * All ten are package-private Strings, so values such as total_ques, time and marks stay as
     * text and any arithmetic needs parsing by the caller; classes in the same package can also
     * set these fields without the setters.
     */
    String test_id,test_name,url,total_ques,time,marks,ttakenid,cat_id,cat_name,start_date;
    /**
     * Six package-private ints whose setters accept any value, negatives included, with no range
     * check.
     */
    int handle,attempted,isMock,section_count,lang,is_header;

    /**
     * Only url and lang get defaults. url starts as "" instead of null, so getUrl returns "" until
     * setUrl is called, and lang starts at 1; every other String stays null and every other int
     * stays 0.
     */
    public TestsHandler(){
        url="";
        lang = 1;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getLang() {
        return lang;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTotal_ques() {
        return total_ques;
    }

    public void setTotal_ques(String total_ques) {
        this.total_ques = total_ques;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
}
