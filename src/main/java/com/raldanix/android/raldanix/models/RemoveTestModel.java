package com.raldanix.android.raldanix.models;

/**
 * One downloaded (offline) test offered for removal: its id and name from the test_json table.
 */
public class RemoveTestModel {
    private String testId;
    private String testName;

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
}
