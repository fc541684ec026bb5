/*
 * Holds a snapshot of test progress: a section label, an attempt string, an image resource id and
 * six integer counters, each behind a plain getter and setter. Nothing is computed or validated
 * here; the counters start at 0 and the two strings start empty.
 */
package com.raldanix.android.raldanix.testplatform;

public class SaveCurrentState {
    /**
     * setSectionNumber writes this field and getSectionName reads it; both names refer to the same
     * value.
     */
    private String section="";
    private String attempt="";
    /**
     * Resource id stored by setImage; it stays 0 until setImage is called.
     */
    private int resId=0;
    /**
     * The counters are package-private, so classes in this package can read them directly as well
     * as through the accessors.
     */
    int not_answered;
    int answered;
    int not_visited;
    int mark_as_review;
    int mark_ans_review;
    int not_answer_string;

    public int getNot_answer_string() {
        return not_answer_string;
    }

    public void setNot_answer_string(int not_answer_string) {
        this.not_answer_string = not_answer_string;
    }

    public int getNot_answered() {
        return not_answered;
    }

    public void setNot_answered(int not_answered) {
        this.not_answered = not_answered;
    }

    public int getAnswered() {
        return answered;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }

    public int getNot_visited() {
        return not_visited;
    }

    public void setNot_visited(int not_visited) {
        this.not_visited = not_visited;
    }

    public int getMark_as_review() {
        return mark_as_review;
    }

    public void setMark_as_review(int mark_as_review) {
        this.mark_as_review = mark_as_review;
    }

    public int getMark_ans_review() {
        return mark_ans_review;
    }

    public void setMark_ans_review(int mark_ans_review) {
        this.mark_ans_review = mark_ans_review;
    }

    public SaveCurrentState(){

    }

    public void setSectionNumber(String section){
        this.section=section;
    }
    public String getSectionName(){
        return this.section;
    }

    public void setAttempt(String attempt){
        this.attempt=attempt;
    }
    public String getAttempt(){
        return this.attempt;
    }

    public void setImage(int resId){
        this.resId=resId;
    }
    public int getImage(){
        return this.resId;
    }

}
