/*
 * Holds one section's analysis as seven strings, each stored and returned unchanged, with no
 * parsing into numbers.
 */
package com.raldanix.android.raldanix.models;

/**
 * One section's result in the sectional analysis, every value kept as the text the server sent;
 * attempt and correct are whole numbers as text.
 */
public class SectionwiseAnalysisHandler {
    /**
     * No initialisers, so every field is null until its setter runs. A caller that parses
     * sec_attempt or sec_correct, for example Integer.parseInt("12") giving 12, gets an exception
     * if the value is null or not a whole number.
     */
    String sec_name, sec_attempt, sec_correct, sec_score, sec_timetaken, sec_ques, sec_num;

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getSec_attempt() {
        return sec_attempt;
    }

    public void setSec_attempt(String sec_attempt) {
        this.sec_attempt = sec_attempt;
    }

    public String getSec_correct() {
        return sec_correct;
    }

    public void setSec_correct(String sec_correct) {
        this.sec_correct = sec_correct;
    }

    public String getSec_score() {
        return sec_score;
    }

    public void setSec_score(String sec_score) {
        this.sec_score = sec_score;
    }

    public void setSec_timetaken(String sec_timetaken) {
        this.sec_timetaken = sec_timetaken;
    }

    public String getSec_ques() {
        return sec_ques;
    }

    public void setSec_ques(String sec_ques) {
        this.sec_ques = sec_ques;
    }

    public void setSec_num(String sec_num) {
        this.sec_num = sec_num;
    }
}
