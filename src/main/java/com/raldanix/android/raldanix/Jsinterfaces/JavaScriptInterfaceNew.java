/*
 * Connects a test page running in a WebView to the native test screen, so page scripts can read
 * and change that screen's widgets, answers and saved progress. Every method works through the
 * fragment passed to the constructor. Most methods change views, and they post that work with
 * runOnUiThread because calls from page scripts arrive on a WebView background thread. Answers are
 * stored in the fragment's selectedOption and resultant arrays at the fragment's current
 * ansCounter, which saveInDB updates, and some results go back to the page by loading javascript:
 * URLs into passageWV.
 */
package com.raldanix.android.raldanix.Jsinterfaces;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.testplatform.TestViewFragmentNew;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import org.json.JSONObject;

public class JavaScriptInterfaceNew {
    /**
     * The context used to build toasts, look up colours and show the section-switch dialog.
     */
    Context mContext;
    /**
     * Holds the most recent toast so the next showToast call can cancel it.
     */
    Toast toast;
    /**
     * The fragment whose public views, arrays and counters every method below reads or writes.
     */
    TestViewFragmentNew tFragNew;
    /**
     * Set only by hideComponents to the descriptive answer text as it stood just before the field
     * was hidden.
     */
    String textboxresult = "";


    // Instantiate the interface and set the context
    public JavaScriptInterfaceNew(Context c, TestViewFragmentNew tfrag) {
        mContext = c;
        tFragNew = tfrag;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        // Cancelling the previous toast first makes a quick series of messages replace each other
        // instead of queueing up.
        if (this.toast != null)
            this.toast.cancel();
        this.toast = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }

    //Passing the entered descriptive answer back to javascript
    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        // The return value is always "u" and never carries the answer. The typed answer reaches
        // the page later, when the posted Runnable calls saveDescAnswer(counter, text) on the
        // page.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The answer is sent only when the field is shown and not empty, so for an
                    // empty or hidden field the page gets no saveDescAnswer call at all.
                    if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE && tFragNew.descriptiveAns.length() != 0) {
                        String ans = tFragNew.descriptiveAns.getText().toString().trim();
                        // JSONObject.quote wraps the answer in quotes and escapes characters such
                        // as quotes and newlines, so the text is a valid JavaScript string
                        // argument. For example, He said "hi" becomes "He said \"hi\"".
                        tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(ans) + ")");
                        // The field is cleared once the answer has been sent, so the next question
                        // starts with an empty box.
                        tFragNew.descriptiveAns.setText("");
                    }

                }
            });

        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer " + e.toString());
        }
        return "u";
    }

    @JavascriptInterface
    public void scroll() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Scrolls the passage WebView back to its top-left corner.
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Shows the descriptive answer box and fills it with the given value, which
                    // can be a saved answer or an empty string.
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());

        }
    }


    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Shows the fraction input and turns on both the numerator and denominator fields.
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }

    //save resume position
    @JavascriptInterface
    public void saveInDB(int answerCount, int sectionCount, int inSectionCount) {
        try {
            // The row to update is chosen by the stored user_id preference together with the
            // fragment's testId.
            String userId = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
            ContentValues values = new ContentValues();

            values.put("ans_counter", answerCount);
            values.put("section_counter", sectionCount);
            values.put("insection_counter", inSectionCount);

            // The filter is built by putting quotes around both values, and no selection arguments
            // are passed. For example, user 7 and test 12 give user_id= '7' AND test_id= '12'.
            String where = "user_id= '" + userId + "' AND test_id= '" + tFragNew.testId + "'";

            tFragNew.dbhelper.updateRecords("resume_question", values, where, null);

            // The fragment's counters are updated only after updateRecords returns without
            // throwing. The scoring methods below then index their arrays with this ansCounter.
            tFragNew.ansCounter = answerCount;
            tFragNew.sectionCounter = sectionCount;
            tFragNew.inSectionCounter = inSectionCount;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    @JavascriptInterface
    public String getexternalPath() {
        // Returns the path that CommonUtilities computes for the activity, so the page can build
        // file references from it.
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    // Keeps the current descriptive text in textboxresult before hiding the field.
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                // Each widget is hidden only if it is visible at the moment, so widgets that are
                // already gone stay as they are.
                if (tFragNew.txtanswergrid.getVisibility() == View.VISIBLE) {
                    tFragNew.txtanswergrid.setVisibility(View.GONE);
                }
                if (tFragNew.fraction.getVisibility() == View.VISIBLE) {
                    tFragNew.fraction.setVisibility(View.GONE);
                }
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
                if(tFragNew.info_txt.getVisibility() == View.VISIBLE) {
                    tFragNew.info_txt.setVisibility(View.GONE);
                }
                // The timer is stopped only when it is both visible and activated. In that case
                // the descriptive box is also disabled, so nothing more can be typed into it.
                if (tFragNew.timer.getVisibility() == View.VISIBLE && tFragNew.timer.isActivated()) {
                    tFragNew.timer.stop();
                    tFragNew.timer.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                }

            }
        });
    }

    @JavascriptInterface
    public void gridQue(String val, String gridAnswer) {
        // Splits a stored grid answer into up to four one-character slots. For "4.25", the slots
        // become "4", ".", "2" and "5". The fourth slot takes the rest of the string, so "12345"
        // gives "4" and "5" as its last two slots. The sentinel values "u" and "undefined" leave
        // the slots unchanged.
        if (!"u".equals(gridAnswer) && !"undefined".equals(gridAnswer)) {
            for (int index = 0; index < gridAnswer.length(); index++) {
                if (index == 0) {
                    tFragNew.strgridans1 = gridAnswer.substring(index, 1).toString();
                } else if (index == 1) {
                    tFragNew.strgridans2 = gridAnswer.substring(index, 2).toString();
                } else if (index == 2) {
                    tFragNew.strgridans3 = gridAnswer.substring(index, 3).toString();
                } else if (index == 3) {
                    tFragNew.strgridans4 = gridAnswer.substring(index).toString();
                }
            }
        }
        // The answer grid is shown even when no stored answer was passed.
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
            }
        });

        try {
            // The question JSON is parsed and kept on the fragment as testObj. If val is not valid
            // JSON, the error is swallowed and testObj keeps its previous value.
            JSONObject json = new JSONObject(val);
            tFragNew.testObj = json;

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public String getGridQueAns() {
        // Returns "u" while no grid answer has been built. Otherwise it returns the answer once
        // and clears it together with all four digit slots, so a second call returns "u" until a
        // new answer is entered.
        if (tFragNew.grid_final_ans.length() == 0) {
            return "u";
        } else {
            String ans = tFragNew.grid_final_ans;
            tFragNew.grid_final_ans = "";
            tFragNew.strgridans1 = "";
            tFragNew.strgridans2 = "";
            tFragNew.strgridans3 = "";
            tFragNew.strgridans4 = "";
            log("grid ans = " + ans);

            return ans;
        }

    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String num = tFragNew.fractionNum.getText().toString().trim();
        String den = tFragNew.fractionDen.getText().toString().trim();
        // Joins the two parts with "^": 3 over 4 gives "3^4". Only two blank fields give "u". If
        // one field is filled, for example a numerator of 3 with a blank denominator, the result
        // is "3^".
        String ans = num + "^" + den;
        if (num.length() == 0 && den.length() == 0) {
            return "u";
        } else {
            return ans;
        }
    }


    @JavascriptInterface
    public void setQueText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                tFragNew.Question.setText(text);
            }
        });

    }

    @JavascriptInterface
    public void setQuesMark(final boolean mark) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // A marked question shows the mark control in red, and an unmarked one shows it in
                // white.
                if (mark) {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }

            }
        });

    }

    @JavascriptInterface
    public void finish() {
        // Closes the hosting activity right away, without asking the user first.
        tFragNew.getActivity().finish();

    }

    @JavascriptInterface
    public String timeCalculate(long milliSeconds) {

        // Hands the millisecond value to CommonUtilities so the page gets the same time format as
        // the native screens.
        return CommonUtilities.timeCalculate(milliSeconds);
    }

    @JavascriptInterface
    public void closeTest(String title) {
        // Shows a dialog with an empty title and the given text as its message. The test activity
        // finishes only when the dialog's button is clicked.
        CommonUtilities.showDialog(tFragNew.getActivity(), "", title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFragNew.getActivity().finish();
            }
        }, 0);

    }

    @JavascriptInterface
    public void setSelectedOption(String index) {
        // Records the raw choice for the current question, or "u" when the page sends an empty
        // string.
        if (index.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = index;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }

        // An empty index was stored as "u" above, so it is scored as unanswered like "u".
        if (index.length() > 0 && !index.equalsIgnoreCase("u")) {
            // The choice is compared with the answer key without regard to case. The result code
            // is 1 for correct, 2 for wrong and 0 for unanswered, and saveScore then saves the
            // entry for this same ansCounter.
            if (index.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;

            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }

        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void setCheckedOption(String selectedOption) {
        String value = "";
        int index = 0;
        // Turns a string of selected option characters into a list separated by "^". For example,
        // "ACD" becomes "A^C^D" and "B" stays "B". This joined form is what gets stored and
        // compared with the answer key.
        char[] ans = selectedOption.toCharArray();
        for (char i : ans) {
            if (index == 0) {
                value = value.concat(String.valueOf(i));
            } else {
                value = value.concat("^");
                value = value.concat(String.valueOf(i));
            }

            index++;
        }

        if (selectedOption.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = value;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }

        // An empty selection leaves value empty rather than "u", but it is scored as unanswered;
        // a single "u" character does count as unanswered.
        if (value.length() > 0 && !value.equalsIgnoreCase("u")) {
            // A multi-select answer counts as correct only if the whole joined string matches the
            // key, ignoring case. "A^C" against a key of "A^C^D" scores 2.
            if (value.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;

            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }

        tFragNew.saveScore(tFragNew.ansCounter);

    }

    @JavascriptInterface
    public void insertAns(String ans) {
        // Stores the answer text exactly as given, without computing a result code, and then saves
        // the score for the current question.
        tFragNew.selectedOption[tFragNew.ansCounter] = ans;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void saveScoreNew(String question_id, boolean isReview, String mark, boolean finish, int section_id) {
        // The fragment saves the per-question record. The activity is closed only when the page
        // asks to finish and the fragment reports 1.
        int isDone = tFragNew.saveScoreNew(question_id, isReview, mark, section_id);
        if (finish && isDone == 1) {
            finish();
        }

    }

    @JavascriptInterface
    public void saveTestInfo(int tab,
                             int exam_qid,
                             int sectionSize,
                             int totalTime,
                             int questionTime,
                             float totalFraction
    ) {
        boolean isSaved = tFragNew.saveTestInfo(
                tab,
                exam_qid,
                sectionSize,
                totalTime,
                questionTime,
                totalFraction
        );

        // Only after the test settings are saved is the page asked to run its saveTestDetails()
        // function.
        if (isSaved) {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");

                }
            });

        }
    }

    @JavascriptInterface
    public void getArray(String[] array) {
        // Logs the length of the received array through log, whose body is empty, so nothing is
        // recorded.
        log("" + array.length);
    }

    @JavascriptInterface
    public void saveTestDetails(
            int questionSize,
            int[] sectionId,
            String[] sectionName,
            String[] exam_qid,
            String[] selectedOption,
            int[] sectionTime,
            int[] totalTime,
            String[] status
    ) {


        // Passes the page's per-question arrays straight to the fragment. The arrays are parallel
        // and questionSize gives their length.
        tFragNew.saveTestDetails(
                questionSize,
                sectionId,
                sectionName,
                exam_qid,
                selectedOption,
                sectionTime,
                totalTime,
                status
        );


    }

    @JavascriptInterface
    public void finishInBetween() {
        // The fragment's finishInBetween is called only when finishAlert is not already showing,
        // so repeated calls from the page do not open the alert a second time.
        if(!tFragNew.finishAlert.isShowing()) {
            tFragNew.finishInBetween();
        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The label is replaced only when it differs from the new text, ignoring case.
                if (!tFragNew.next.getText().toString().equalsIgnoreCase(text)) {
                    tFragNew.next.setText(text);
                }
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean enable) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Lets the page turn the back button on or off, for example for questions where
                // moving back is not allowed.
                tFragNew.back.setEnabled(enable);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String message) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Hands the message to the fragment's passageDialog on the UI thread.
                tFragNew.passageDialog(message);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Shows the control that opens the passage. hideComponents hides it again.
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void setupPteSpeaking(String que_object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Locks back, menu and mark for a speaking question, and sets the fragment
                    // flags uploadZipFile and checkTCYworking before the speaking view opens.
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.uploadZipFile = true;
                    tFragNew.checkTCYworking = true;
                    tFragNew.viewPteSpeaking(que_object);

                }
            });

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Turns off back, menu, mark and the scribble pad for the PTE conditions. Any
                    // exception thrown while posting this work is ignored.
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.scribble_pad.setEnabled(false);
                }
            });

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void playAudio(String que_object) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Same lock as setupPteSpeaking, but the two upload flags are left as they are
                // before the speaking view opens with the given question.
                tFragNew.back.setEnabled(false);
                tFragNew.menu.setEnabled(false);
                tFragNew.markQuestion.setEnabled(false);
                tFragNew.viewPteSpeaking(que_object);
            }
        });

    }

    @JavascriptInterface
    public void descriptiveQuePTE(final String que_object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // Shows the descriptive box with at least three lines but disabled. The PTE
                    // speaking view then drives the question.
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteSpeaking(que_object);
                }
            });

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] options, boolean[] markQues) {
        // Replaces the fragment's answer and mark arrays with the ones from the page, for example
        // when a test is resumed. Later scoring indexes into these arrays.
        tFragNew.selectedOption = options;
        tFragNew.markQues = markQues;
    }

    @JavascriptInterface
    public void openSectionTrack() {
        // Opens the section tracker directly on the calling thread, without going through
        // runOnUiThread.
        tFragNew.sectionTrack();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int sectionPosition) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Opens the question tracker for the section at the given position.
                    tFragNew.questionTrack(sectionPosition);

                }
            });

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String que_object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // setSingleLine(false) lets the box wrap text over several lines. The
                    // fragment's PTE writing view then takes over the question.
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setSingleLine(false);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWriting(que_object);
                }
            });

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String que_object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // Same box setup as descriptiveQuePTE, except that the essay writing view is
                    // opened.
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWritingforEssay(que_object);
                }
            });

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setToolbarSubtitle(final String title) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Joining with "" turns a null title into the text "null" instead of passing
                    // null to setText.
                    tFragNew.test_subtitle.setText("" + title);
                }
            });

        } catch (Exception e) {
            log("Exception: " + e.toString());
        }

    }

    @JavascriptInterface
    public void jumpSection(final int sectionId, final String sectionName) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Only shows a dialog naming the target section. Its button calls dismiss on
                    // the shared CommonUtilities.dialog, and the section itself is not changed
                    // here.
                    CommonUtilities.showDialog(mContext, "Information", "Switching to " + sectionName, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                }
            });

        } catch (Exception e) {
            log("Exception: " + e.toString());
        }

    }

    /**
     * The body is empty, so every call to log here, including the exception messages, records
     * nothing.
     */
    @JavascriptInterface
    public void log(String log) {
    }

}
