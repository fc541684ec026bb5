/*
 * Supplies the fixed feedback choices for a 3, 4 or 5 star test rating, with a mock set (is_mock
 * 1) and a regular set (is_mock 0) for each rating. Each getter builds a new list through
 * addHandler, so every call returns fresh, unchecked items that a caller can toggle without
 * affecting any other caller. Ids run from 8 to 29 with no repeats across the six lists, and
 * within each rating the mock ids come before the regular ones.
 */
package com.raldanix.android.raldanix.analytics;

import com.raldanix.android.raldanix.models.RateTestHandler;

import java.util.ArrayList;
import java.util.List;

public class RateTestConstantList {

    //	mock and regular feedback options for 3 rated, 4 rated, 5 rated
    public static List<RateTestHandler> getMockRatingThree() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(8, "Irrelevant Test Pattern/Question Type", 3, 1));
        list.add(addHandler(9, "User Interface does not match official", 3, 1));
        list.add(addHandler(10, "Errors in Questions", 3, 1));
        list.add(addHandler(11, "Technical Issues", 3, 1));
        return list;
    }
    /**
     * Regular counterpart of the mock three-star list: same rating, is_mock 0, and ids 12 to 15,
     * which follow the mock ids 8 to 11.
     */
    public static List<RateTestHandler> getRatingThree() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(12, "Irrelevant Test Pattern/Question Type", 3, 0));
        list.add(addHandler(13, "User Interface Not Friendly", 3, 0));
        list.add(addHandler(14, "Errors in Questions", 3, 0));
        list.add(addHandler(15, "Technical Issues", 3, 0));
        return list;
    }

    public static List<RateTestHandler> getMockRatingFour() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(16, "Test Pattern/Question Types need updating", 4, 1));
        list.add(addHandler(17, "User Interface does not exactly match official", 4, 1));
        list.add(addHandler(18, "Question Quality needs Improvement", 4, 1));
        list.add(addHandler(19, "Technical Glitches need to be taken care of", 4, 1));
        return list;
    }
    public static List<RateTestHandler> getRatingFour() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(20, "Test Pattern/Question Types need updating", 4, 0));
        list.add(addHandler(21, "User Interface needs to be more friendly", 4, 0));
        list.add(addHandler(22, "Question Quality needs improvement", 4, 0));
        list.add(addHandler(23, "Technical Glitches need to be taken care of", 4, 0));
        return list;
    }

    /**
     * The five-star lists have three entries, not four: mock ids 24 to 26 and regular ids 27 to
     * 29.
     */
    public static List<RateTestHandler> getMockRatingFive() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(24, "Great Questions", 5, 1));
        list.add(addHandler(25, "User Interface exactly matches official", 5, 1));
        list.add(addHandler(26, "Test Relevant for Exam", 5, 1));
        return list;
    }

    public static List<RateTestHandler> getRatingFive() {
        List<RateTestHandler> list = new ArrayList<>();
        list.add(addHandler(27, "Great Questions", 5, 0));
        list.add(addHandler(28, "Great Interface", 5, 0));
        list.add(addHandler(29, "Test Relevant for Exam", 5, 0));
        return list;
    }

    /**
     * Builds one choice with checked set to false. The id, text, rating and mock flag are stored
     * as passed, with no check for duplicates or range.
     */
    private static RateTestHandler addHandler(int id, String feedback, int rating, int is_mock) {
        RateTestHandler rateTestHandler = new RateTestHandler();
        rateTestHandler.setId(id);
        rateTestHandler.setFeedback_txt(feedback);
        rateTestHandler.setRating(rating);
        rateTestHandler.setIs_mock(is_mock);
        rateTestHandler.setChecked(false);
        return rateTestHandler;
    }
}
