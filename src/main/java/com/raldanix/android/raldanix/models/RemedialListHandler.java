package com.raldanix.android.raldanix.models;

/**
 * One remedial test row: a suggested or generated test for a weak subject, with its size, the
 * attempt it belongs to and the weak topics (a JSON array as text).
 */
public class RemedialListHandler {
    String test_name, subject_id, weak_topics, test_id, ttakenid, category_name, date;
    int total_questions, total_time, section_count, lang, isMock;

    /**
     * ttakenid, test_id and weak_topics start empty rather than null: the remedial list never sets
     * ttakenid, and the row adapter compares all three with "".
     */
    public RemedialListHandler() {
        ttakenid = "";
        test_id = "";
        weak_topics = "";
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getWeak_topics() {
        return weak_topics;
    }

    public void setWeak_topics(String weak_topics) {
        this.weak_topics = weak_topics;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal_questions() {
        return total_questions;
    }

    public void setTotal_questions(int total_questions) {
        this.total_questions = total_questions;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }
}
