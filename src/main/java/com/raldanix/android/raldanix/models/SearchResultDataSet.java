/*
 * Holds one search result as plain fields with pass-through accessors: the test's data as
 * received, plus the row state that the list sets and reads back while it shows the row. Strings
 * default to null, ints to 0 and booleans to false. The exceptions are isMock and language, which
 * have explicit starting values and no setters, so they stay 0 and 1 for every instance.
 */
package com.raldanix.android.raldanix.models;

/**
 * One test found by the search_test service, plus the row's display state (action button,
 * download icon, progress bar and download progress). The comment count is set with
 * setTotalComments and read with getComments, the question count ("N ques") is set with
 * setTotalQues and read with getTotalQuestions.
 */
public class SearchResultDataSet {
    /**
     * Counts, rating, time and dates are all held as strings, so numeric values arrive and leave
     * as text and a caller that needs arithmetic must parse them itself.
     */
    private String testId;
    private String testName;
    private String rating;
    private String totalComments;
    private String totalQues;
    private String totalTime;
    private String totalAttempts;
    private String ttaken;
    private String analysis_link;
    private String lock_type;
    private String testDate;
    private String challengeId;
    private String actionBtnText;
    /**
     * isAttempt, handle, is_header and playAsChallenge are ints rather than booleans, so callers
     * test them against numbers; each reads 0 until its setter is called.
     */
    private int isAttempt;
    private int handle;
    private int is_header;
    private int playAsChallenge;
    private int sectionCount;
    /**
     * progress holds the row's download progress as given: it starts at 0 and setProgress stores
     * any int without clamping it to a range.
     */
    private int progress;
    /**
     * The search reply carries neither, so they keep these defaults: not a mock test, language 1.
     */
    private int isMock = 0;
    private int language = 1;
    /**
     * The three visibility flags start false, so each of their getters returns false until its
     * setter is called.
     */
    private boolean action_btn_visibility;
    private boolean downloadVisibility;
    private boolean processBarViisibility;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * The comment count set by setTotalComments.
     */
    public String getComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    /**
     * The question count text set by setTotalQues.
     */
    public String getTotalQuestions() {
        return totalQues;
    }

    public void setTotalQues(String totalQues) {
        this.totalQues = totalQues;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalAttempts(String totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    public String getTtaken() {
        return ttaken;
    }

    public void setTtaken(String ttaken) {
        this.ttaken = ttaken;
    }

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public String getLock_type() {
        return lock_type;
    }

    public void setLock_type(String lock_type) {
        this.lock_type = lock_type;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    /**
     * isAttempt is read with getIsAttempt, not an is-style getter, because the field is an int.
     */
    public int getIsAttempt() {
        return isAttempt;
    }

    public void setIsAttempt(int isAttempt) {
        this.isAttempt = isAttempt;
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

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIsMock() {
        return isMock;
    }

    public int getLanguage() {
        return language;
    }

    /**
     * Accessor names are irregular: this flag uses the is prefix while the other two use get, and
     * processBarViisibility keeps its doubled i, so calls must match these spellings exactly.
     */
    public boolean isAction_btn_visibility() {
        return action_btn_visibility;
    }

    public void setAction_btn_visibility(boolean action_btn_visibility) {
        this.action_btn_visibility = action_btn_visibility;
    }

    public boolean getDownloadVisibility() {
        return downloadVisibility;
    }

    public void setDownloadVisibility(boolean downloadVisibility) {
        this.downloadVisibility = downloadVisibility;
    }

    public boolean getProcessBarViisibility() {
        return processBarViisibility;
    }

    public void setProcessBarViisibility(boolean processBarViisibility) {
        this.processBarViisibility = processBarViisibility;
    }
}
