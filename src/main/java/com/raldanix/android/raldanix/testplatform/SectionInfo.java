/*
 * Plain holder for one test section's time, name, question count, and marks for right and wrong
 * answers. All of them are stored as strings and are not parsed or checked here. The section-name
 * accessors read and write the field called name.
 */
package com.raldanix.android.raldanix.testplatform;

public class SectionInfo {
    /**
     * The fields are package-private, so code in this package can bypass the accessors.
     */
    String secTime;
    String name;
    String quesCount;
    String correctMark;
    String negativeMark;

    public String getSecTime() {
        return secTime;
    }

    public void setSecTime(String secTime) {
        this.secTime = secTime;
    }

    public String getSectionName() {
        return name;
    }

    public void setSectionName(String name) {
        this.name = name;
    }

    public String getQuesCount() {
        return quesCount;
    }

    public void setQuesCount(String quesCount) {
        this.quesCount = quesCount;
    }

    public String getCorrectMark() {
        return correctMark;
    }

    public void setCorrectMark(String correctMark) {
        this.correctMark = correctMark;
    }

    public String getNegativeMark() {
        return negativeMark;
    }

    public void setNegativeMark(String negativeMark) {
        this.negativeMark = negativeMark;
    }
}
