/*
 * Runs the post-test rating dialog for one test attempt, identified by ttakenid, and submits the
 * user's rating, chosen reasons and comment. showRateTestDialog builds the dialog, but the static
 * trackRating list makes it appear at most once per attempt id while the class stays loaded.
 * Moving the rating bar swaps in a fixed reason list from RateTestConstantList and rebuilds the
 * checkboxes. Saving validates the input, writes rating and comment to the local test_info table,
 * then posts them through queryExecute. Replies for both submit and feedback-option requests
 * arrive in getWebResponse, which hides the loading indicator and either dismisses the dialog or
 * restores the form.
 */
package com.raldanix.android.raldanix.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.RateTestHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRating implements OnWebServiceResult {

    /**
     * Static, so the raw feedback-options JSON fetched once is shared by every later instance and
     * reparsed instead of refetched.
     */
    private static String feedbackOptionResult;
    private String ttakenid, test_id, category_id, comment = "", feedback_id;
    /**
     * Stays 0 until the rating bar reports a change, which the save check treats as "not rated".
     */
    private int rate;
    private Context mContext;
    private AlertDialog add_dialog;
    private ScrollView scrollView;
    /**
     * Kept as a field so that error reports can include the parameters of the last request.
     */
    private FormBody.Builder params;
    private LinearLayout check_box_container;
    private TextView rating_title_txt;
    private List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
    /**
     * Static record of attempt ids that have already had the dialog offered; it lives as long as
     * the class and only grows.
     */
    private static List<String> trackRating = new ArrayList<>();
    private RelativeLayout rate_test;

    public TestRating(Context context, String test_id, String category_id, String ttakenid) {
        mContext = context;
        this.test_id = test_id;
        this.category_id = category_id;
        this.ttakenid = ttakenid;
    }

    /**
     * Returns early when a dialog from this instance is already on screen, or when
     * updateRatingTrack says this attempt was already handled. Otherwise it builds a new
     * non-cancelable dialog each call.
     */
    public void showRateTestDialog() {

        //if dialog is already visible return
        if (add_dialog != null && add_dialog.isShowing()) {
            return;
        }

        //if the dialog was already requested for this ttakenid then don't show
        if (updateRatingTrack())
            return;

        CommonUtilities._Log(CommonUtilities.logs.e, "ratetest", "called");

        if (add_dialog != null && add_dialog.isShowing())
            return;

        AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
        LayoutInflater li = LayoutInflater.from(mContext);
        final View limitModelView = li.inflate(R.layout.rate_test, null);
        final Button save_rating = (Button) limitModelView.findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(mContext, save_rating, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI,
                0);
        final RatingBar ratingBar = (RatingBar) limitModelView.findViewById(R.id.qual_rel);
        final TextView skip_rating = (TextView) limitModelView.findViewById(R.id.skip_rating);
        rate_test = (RelativeLayout) limitModelView.findViewById(R.id.rate_test);
        final EditText comment_txt = limitModelView.findViewById(R.id.comment_test);
        check_box_container = limitModelView.findViewById(R.id.check_box_container);
        rating_title_txt = limitModelView.findViewById(R.id.rating_title_txt);

        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {

            // The float rating is rounded to a whole star count; for example 3.5 becomes 4 and 2.4
            // becomes 2.
            rate = Math.round(rating);

            rating_title_txt.setText("");
            // Old reasons and checkboxes are dropped on every change, so checks made under a
            // previous star count do not carry over. A rating of 0 leaves the reason area empty.
            rateTestHandlerList.clear();
            check_box_container.removeAllViews();

            if (rate > 0 && rate <= 3) {
                rating_title_txt.setText("Sorry about that! Please help us know what went wrong.");
                // Ratings 1 to 3 share one reason list, while 4 and 5 each have their own. The
                // field is reassigned to that list, so the save handler reads whichever set is
                // current.
                rateTestHandlerList = RateTestConstantList.getRatingThree();
            } else if (rate == 4) {
                rating_title_txt.setText("Please help us know what will make you give a 5?");
                rateTestHandlerList = RateTestConstantList.getRatingFour();
            } else if (rate == 5) {
                rating_title_txt.setText("Great! Please let us know what went perfect for you.");
                rateTestHandlerList = RateTestConstantList.getRatingFive();
            }
            // Requires mContext to be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            for (int i = 0; i < rateTestHandlerList.size(); i++) {
                View rowView = inflater.inflate(R.layout.checkbox_row, null);
                CheckBox checkBox = rowView.findViewById(R.id.checkbox);
                checkBox.setText(rateTestHandlerList.get(i).getFeedback_txt());
                // A copy of i lets each listener update the handler at its own position in
                // rateTestHandlerList.
                int tempPos = i;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "onCheckedChanged isChecked=" + isChecked + " " + rateTestHandlerList.get(tempPos).getId());
                        rateTestHandlerList.get(tempPos).setChecked(isChecked);
                    }
                });
                check_box_container.addView(rowView);
            }
        });

        final TextView comment_count = (TextView) limitModelView.findViewById(R.id.comment_char_count);
        CommonUtilities.setTypeface(mContext, skip_rating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,
                0);
        CommonUtilities.setTypeface(mContext, comment_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,
                0);
        CommonUtilities.setTypeface(mContext, comment_txt, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI,
                0);

        TextView test_name = (TextView) limitModelView.findViewById(R.id.test_name);
        scrollView = (ScrollView) limitModelView.findViewById(R.id.scrollView1);
        CommonUtilities.hideLoading();
        a_builder.setCancelable(false);
        a_builder.setView(limitModelView);
        add_dialog = a_builder.create();

        save_rating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checked reason ids are joined with commas in list order; with ids 3 and 7
                // checked, feedback_id becomes "3,7".
                comment = comment_txt.getText().toString().trim();
                feedback_id = "";
                for (int i = 0; i < rateTestHandlerList.size(); i++) {
                    if (rateTestHandlerList.get(i).isChecked()) {
                        if (feedback_id.length() > 0)
                            feedback_id += "," + rateTestHandlerList.get(i).getId();
                        else
                            feedback_id += "" + rateTestHandlerList.get(i).getId();
                    }
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "submit feedback_id=" + feedback_id);
                // Validation runs in order: a star rating, then at least one reason, then a
                // comment, which is required for every rating except 5.
                if (rate < 1) {
                    CommonUtilities.showDialog(mContext, "", "Please Rate this Test");
                    return;
                }
                if (TextUtils.isEmpty(feedback_id)) {
                    CommonUtilities.showDialog(mContext, "", "Please select a reason.");
                    return;
                }
                if (TextUtils.isEmpty(comment) && rate != 5) {
                    CommonUtilities.showDialog(mContext, "", "Suggestion field is mandatory.");
                    return;
                }

                // The rating is stored locally before the network call, so the local row is
                // updated even when the device is offline and nothing is posted.
                ContentValues values = new ContentValues();
                values.put("rating", rate);
                values.put("comment", comment);

                CommonUtilities.getDBObject(mContext).updateRecords("test_info", values, "test_id like ?", new String[]{test_id});
                queryExecute(rate, comment, feedback_id);
            }
        });

        skip_rating.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addDialogDismiss();
            }
        });

        add_dialog.show();
    }

    /*show progress bar and execute query */
    private void queryExecute(int feedback, String comment, String feedback_id) {

        // The feedback argument carries the star rating and is sent as "rating".
        params = new FormBody.Builder();
        params.add("test_id", test_id);
        params.add("category_id", category_id);
        params.add("user_id", SharedPrefManager.getPrefVal(mContext, "user_id"));
        params.add("ttakenid", ttakenid);
        params.add("feedback_id", "" + feedback_id);
        params.add("rating", "" + feedback);
        params.add("comment", comment);

        // Online, the form is hidden behind a loading indicator; getWebResponse shows it again on
        // failure. Offline, the dialog stays open for another try.
        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
            CallAddr addr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/submit_feedback ", params, CommonUtilities.SERVICE_TYPE.SUBMIT_FEEDBACK, TestRating.this);
            scrollView.setVisibility(View.GONE);
            CommonUtilities.showLoading(mContext, null, true);
            addr.execute();
        } else {
            CommonUtilities.noNetwork(rate_test);
        }
    }

    /**
     * add_dialog is nulled in finally even if dismiss throws, so the next showRateTestDialog
     * builds a fresh dialog. trackRating still blocks that call for the same attempt.
     */
    public void addDialogDismiss() {

        try {
            if (add_dialog != null && add_dialog.isShowing()) {
                add_dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            add_dialog = null;
        }
    }

    /**
     * Returns true when ttakenid is already recorded. Otherwise it adds the id and returns false,
     * so the first call for an id says "show" and each later call says "skip". Any exception also
     * yields false.
     */
    private boolean updateRatingTrack() {
        CommonUtilities._Log(CommonUtilities.logs.e, "inside", "updateRatingTrack");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "TTAKEN_ID=" + ttakenid);
            if (trackRating.contains(ttakenid)) {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "contains true list=" + trackRating.toString());
                return true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "add to list");
                trackRating.add(ttakenid);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "e=" + e.toString());
        }
        return false;
    }

    /**
     * Only a reply with success 1 is cached and parsed. Parsed options are appended to
     * rateTestHandlerList without clearing it, so the list grows with each parse. Parse failures
     * are logged and reported together with params and the raw result.
     */
    private void setFeedbackOptions(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            JSONObject view = new JSONObject(result);
            if (view.getInt("success") == 1) {
                feedbackOptionResult = result;
                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "FEEDBACK_OPTIONS=" + feedbackOptionResult);
                JSONArray ratings = view.getJSONArray("rating_data");
                for (int i = 0; i < ratings.length(); i++) {
                    JSONObject jsonObject = ratings.getJSONObject(i);
                    RateTestHandler handler = new RateTestHandler();
                    handler.setId(jsonObject.getInt("id"));
                    handler.setIs_mock(jsonObject.getInt("ismock"));
                    handler.setRating(jsonObject.getInt("rating"));
                    handler.setFeedback_txt(jsonObject.getString("text"));
                    rateTestHandlerList.add(handler);
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e.toString());
            CommonUtilities.sendErrorReport(mContext, serviceType, params, result, e);
        }
    }

    /**
     * Uses the cached options when present. Otherwise it posts an empty form and lets
     * getWebResponse parse the reply; offline, it shows the no-network snack on rate_test.
     */
    private void getRatingTextFromServer() {

        //reuse the cached feedback options if already loaded
        if (!TextUtils.isEmpty(feedbackOptionResult)) {
            setFeedbackOptions(feedbackOptionResult, CommonUtilities.SERVICE_TYPE.FEEDBACK_OPTIONS);
            return;
        }

        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
            params = new FormBody.Builder();
            CallAddr addr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/feedback_options ", params, CommonUtilities.SERVICE_TYPE.FEEDBACK_OPTIONS, TestRating.this);
            addr.execute();
        } else {
            CommonUtilities.showSnack(rate_test, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean mpresent) {
        // The loading indicator is hidden before dispatch, whatever the service type or result.
        CommonUtilities.hideLoading();
        switch (serviceType) {

            case SUBMIT_FEEDBACK:
                // An empty body leaves the dialog open, with the form visible again and a snack,
                // so the user can resubmit.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject viewSubmit = new JSONObject(result);
                        if (viewSubmit.getInt("success") == 1) {
                            // From API 24 the HTML message is decoded with the explicit legacy
                            // mode, because the one-argument Html.fromHtml is deprecated there.
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(viewSubmit.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(viewSubmit.getString("message")));
                            }
                            addDialogDismiss();
                        } else {
                            // A non-1 success closes the dialog and shows the server's raw message
                            // as a toast.
                            addDialogDismiss();
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtilities.showToast(mContext, viewSubmit.getString("message"));
                        }
                    } catch (JSONException json_e) {
                        // Malformed JSON is reported with the request params, then the dialog is
                        // closed.
                        json_e.printStackTrace();
                        CommonUtilities.sendErrorReport(mContext, serviceType, params, result, json_e);
                        addDialogDismiss();

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        addDialogDismiss();
                    }
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
                }
                break;
            case FEEDBACK_OPTIONS:
                // Only these two service types are handled; any other type falls through the
                // switch and does nothing beyond hiding the loading indicator.
                setFeedbackOptions(result, serviceType);
                break;
        }
    }
}
