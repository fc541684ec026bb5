package com.raldanix.android.raldanix.models;

/**
 * One reason a user can tick in the test rating dialog: its id sent to the server, its text, the
 * star rating and test kind (mock or not) it belongs to, and whether it is ticked.
 */
public class RateTestHandler {
    int id, rating, is_mock;
    String feedback_txt;
    boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFeedback_txt() {
        return feedback_txt;
    }

    public void setFeedback_txt(String feedback_txt) {
        this.feedback_txt = feedback_txt;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
