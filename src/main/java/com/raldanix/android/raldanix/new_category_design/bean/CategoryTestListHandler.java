/*
 * Holds one row of test-list data as plain mutable fields, with a getter and setter for each and
 * no logic, validation or derived values. Text values such as ids, price, date and links are kept
 * as strings, while flags, counts and some ids such as topic_id are kept as ints. Callers fill an
 * instance through the setters and read it back through the getters, and nothing is computed
 * between the two.
 */
package com.raldanix.android.raldanix.new_category_design.bean;

public class CategoryTestListHandler {

    /**
     * String fields stay null until their setter is called, since no empty-string default is
     * applied, so readers that display or compare them must allow for null.
     */
    private String test_id;
    private String test_name;
    /**
     * price is text, so no number formatting or parsing happens here, and whatever string the
     * setter receives is returned unchanged.
     */
    private String price;
    private String topic_name;
    private String date;
    private String q_ids;
    private String mobile_site_url;
    /**
     * Int fields start at 0 when never set, so a row built without, say, setLocked reads locked as
     * 0 rather than signalling a missing value.
     */
    private int locked;
    /**
     * Counts and times accept any int, including negatives, because no range is applied.
     */
    private int num_ques;
    private int is_challenge;
    private int total_time;
    private int attempted;
    private int topic_id;
    private int total_tests;
    private int video_count;
    private int pdf_count;
    private int test_type;
    private int lang;
    private int offline_online;
    private int handle;
    private int is_header;
    /**
     * ttaken_id and attempted_time are strings independent of the int attempted field, and setting
     * one does not change the others.
     */
    private String ttaken_id;
    private String attempted_time;
    private String link;
    /**
     * viewType, isMock and is_header are separate ints with no link between them, so each setter
     * changes only its own field.
     */
    private int viewType;
    private int isMock;
    private String actionBtnText;

    public String getTest_id() {
        return test_id;
    }

    /**
     * Each setter stores the value it receives, including null for strings, with no check, so the
     * last call wins.
     */
    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTtaken_id() {
        return ttaken_id;
    }

    public void setTtaken_id(String ttaken_id) {
        this.ttaken_id = ttaken_id;
    }

    public String getAttempted_time() {
        return attempted_time;
    }

    public void setAttempted_time(String attempted_time) {
        this.attempted_time = attempted_time;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getQ_ids() {
        return q_ids;
    }

    public void setQ_ids(String q_ids) {
        this.q_ids = q_ids;
    }

    public String getMobile_site_url() {
        return mobile_site_url;
    }

    public void setMobile_site_url(String mobile_site_url) {
        this.mobile_site_url = mobile_site_url;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getNum_ques() {
        return num_ques;
    }

    public void setNum_ques(int num_ques) {
        this.num_ques = num_ques;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getTotal_tests() {
        return total_tests;
    }

    public void setTotal_tests(int total_tests) {
        this.total_tests = total_tests;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getPdf_count() {
        return pdf_count;
    }

    public void setPdf_count(int pdf_count) {
        this.pdf_count = pdf_count;
    }

    public int getTest_type() {
        return test_type;
    }

    public void setTest_type(int test_type) {
        this.test_type = test_type;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getOffline_online() {
        return offline_online;
    }

    public void setOffline_online(int offline_online) {
        this.offline_online = offline_online;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * actionBtnText is stored and returned as is, and no default text is supplied when it was
     * never set.
     */
    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public int getIs_challenge() {
        return is_challenge;
    }

    public void setIs_challenge(int is_challenge) {
        this.is_challenge = is_challenge;
    }
}
