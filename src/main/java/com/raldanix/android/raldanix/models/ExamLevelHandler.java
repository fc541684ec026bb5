package com.raldanix.android.raldanix.models;

/**
 * One exam level of a category as listed by the exam_levels service: its id and name, and how many
 * of its tests there are and how many the user has attempted.
 */
public class ExamLevelHandler {
    private String examLvlId;
    private String examLvlName;
    private int totalAttemptedTests;
    private int totalTests;

    public String getExamLvlId() {
        return examLvlId;
    }

    public void setExamLvlId(String examLvlId) {
        this.examLvlId = examLvlId;
    }

    public String getExamLvlName() {
        return examLvlName;
    }

    public void setExamLvlName(String examLvlName) {
        this.examLvlName = examLvlName;
    }

    public int getTotalAttemptedTests() {
        return totalAttemptedTests;
    }

    public void setTotalAttemptedTests(int totalAttemptedTests) {
        this.totalAttemptedTests = totalAttemptedTests;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }
}
