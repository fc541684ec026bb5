/*
 * Plain mutable holder with no logic of its own: each accessor reads or writes one field
 * unchanged, with no checks, copies or derived values. Unset String fields other than
 * test_taken_id stay null, int fields stay 0 and boolean fields stay false. Readers must therefore
 * treat null and 0 as "not given".
 */
package com.raldanix.android.raldanix.models;

/**
 * One test of a product from the test_list service, plus the row's display state (action button
 * text and visibility, download icon, progress bar and download progress).
 */
public class TestListModel {
    /**
     * Ids, dates and modes are kept as the raw strings they were set from; nothing here parses or
     * validates them.
     */
    private String testId;
    private String testName;
    /**
     * Set only when the reply has test_taken_id; empty until then.
     */
    private String test_taken_id = "";
    private String test_type;
    private String q_ids;
    private String testDate;
    private String onlineOfflineMode;
    private String link;
    /**
     * Label for the row's action button; null until a caller sets it.
     */
    private String actionBtnText;
    private String challenge_id;
    private String analysis_link;
    /**
     * The int fields below start at 0 when never set, so a field left unset cannot be told apart
     * from one set to 0.
     */
    private int unlocked;
    private int totalTime;
    private int isMock;
    private int language;
    private int sectionCount;
    private int playAsChallenge;
    /**
     * Download progress as last set; nothing here clamps it, so the caller keeps it in the range
     * its progress bar accepts.
     */
    private int progress;
    private int attempted;
    private int totalQuestions;
    private int handle;
    private int is_header;
    /**
     * The visibility and download flags below all start false until a setter turns them on.
     */
    private boolean processBarViisibility;
    private boolean dataDownloaded;
    private boolean action_btn_visibility;
    private boolean downloadVisibility;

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

    /**
     * Returns "" rather than null for a row that never received a taken id, unless a caller
     * explicitly stored null, so callers test for emptiness.
     */
    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }

    public String getQ_ids() {
        return q_ids;
    }

    public void setQ_ids(String q_ids) {
        this.q_ids = q_ids;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getOnlineOfflineMode() {
        return onlineOfflineMode;
    }

    public void setOnlineOfflineMode(String onlineOfflineMode) {
        this.onlineOfflineMode = onlineOfflineMode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    /**
     * challenge_id and dataDownloaded can be stored through their setters but have no getter in
     * this class.
     */
    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Total time in seconds.
     */
    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    /**
     * Kept as an int, not a boolean; nothing here limits it to 0 or 1, so how a nonzero value is
     * read is up to the caller.
     */
    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    /**
     * Boolean getters mix prefixes: this one and getDownloadVisibility use "get",
     * isAction_btn_visibility uses "is". Anything that maps bean properties by name sees them
     * under exactly these names.
     */
    public boolean getProcessBarViisibility() {
        return processBarViisibility;
    }

    public void setProcessBarViisibility(boolean processBarViisibility) {
        this.processBarViisibility = processBarViisibility;
    }

    public void setDataDownloaded(boolean dataDownloaded) {
        this.dataDownloaded = dataDownloaded;
    }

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
}
