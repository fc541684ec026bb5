/*
 * Holds one question's id and a selected flag behind plain accessors; QuestionNumbersAdapter only
 * counts these objects and logs the flag.
 */
package com.raldanix.android.raldanix.test_solution.handler;

public class QuestionNumberHandler {
    private boolean isQuestionSelected;
    private String quesId;

    public QuestionNumberHandler() {
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public boolean isQuestionSelected() {
        return isQuestionSelected;
    }

    public void setQuestionSelected(boolean questionSelected) {
        isQuestionSelected = questionSelected;
    }
}
