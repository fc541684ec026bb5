package com.raldanix.android.raldanix.models;

/**
 * One attempted test in the test history: names, ids and score as the server sent them, how its
 * analysis opens (handle 0 = web page at url), and whether its report is already downloaded.
 */
public class TestHistoryHandler {
    String testName, testId, score, max_score, testTaken, attempted_date, category_id, categoryName, test_type, url;
    int handle, is_header, sectionCount, isMock, lang, dwnloadStatus;

    /**
     * test_type and url start empty (the tabbed history never sets test_type, and the row adapter
     * reads it); lang starts at 1 because the server sends it only for some tests.
     */
    public TestHistoryHandler() {
        test_type = "";
        url = "";
        lang = 1;
    }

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

    public void setMax_score(String max_score) {
        this.max_score = max_score;
    }

    public String getTestTaken() {
        return testTaken;
    }

    public void setTestTaken(String testTaken) {
        this.testTaken = testTaken;
    }

    public String getAttempted_date() {
        return attempted_date;
    }

    public void setAttempted_date(String attempted_date) {
        this.attempted_date = attempted_date;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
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

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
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

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setDwnloadStatus(int dwnloadStatus) {
        this.dwnloadStatus = dwnloadStatus;
    }
}
