/*
 * Plain holder whose five String fields all start as empty strings, so every getter returns ""
 * rather than null for a field the reply left out. Setters store values unchanged, so a caller
 * that passes null gets null back.
 */
package com.raldanix.android.raldanix.models;

/**
 * One video of the assigned-content list (my_assign_tests type 2). testType "youtube" opens the
 * YouTube player; any other plays the link directly.
 */
public class VideoTypeHandler {
    String image = "";
    String link = "";
    String testName = "";
    /**
     * The default "" is not "youtube", so an unset type takes the direct-play path.
     */
    String testType = "";
    String description = "";

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
