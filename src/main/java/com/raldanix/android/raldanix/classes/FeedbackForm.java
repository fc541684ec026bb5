/*
 * Collects general app feedback made of a subject, a description and a star rating, and posts it
 * to the server. onCreate sets up the toolbar with a custom header, reads the user type from
 * preferences and calls init, which binds the inputs and keeps the latest star value in rates.
 * onClick checks the rating, then the trimmed subject, then the trimmed description, and only then
 * builds a form and runs CallAddr while a loader is shown. getWebResponse hides the loader, shows
 * the server message, and on success clears all three inputs.
 */
package com.raldanix.android.raldanix.classes;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class FeedbackForm extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    EditText _subject, _description;
    String name_text;
    Button submit;
    TextView name, page_name, bk_icon;
    /**
     * user_type is read once in onCreate, but the request reads the preference again when it is
     * built.
     */
    int user_id = 0,user_type;
    String userId;
    Toolbar header;
    String email_text = "";
    public static Activity active;
    CallAddr feedback_service;
    private RatingBar stars;
    /**
     * Updated by the rating listener set up in init; 0 means no stars chosen yet.
     */
    float rates = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        header = (Toolbar) findViewById(R.id.feedback_header);
        setSupportActionBar(header);
        // The inflated header's name TextView serves as the screen title in place of the default
        // title.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        name = (TextView) actionBarLayout.findViewById(R.id.name);
        name.setText("Feedback");
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        user_type = SharedPrefManager.getIntPrefVal(this,"user_type");

        // Must run after setContentView, because init looks up views in this layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {

        submit = (Button) findViewById(R.id.submitFeedback);
        _subject = (EditText) findViewById(R.id.cfe_subject);
        _description = (EditText) findViewById(R.id.cfe_description);

        _subject.setPadding(10,10,10,10);
        _description.setPadding(10,10,10,10);
        submit.setPadding(10,5,10,5);

        stars= (RatingBar)findViewById(R.id.ratingbar);

        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, _subject, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, _description, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        submit.setOnClickListener(this);
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Stores the latest rating so onClick can check it without reading the bar again.
                rates = rating;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.submitFeedback:
                // The rating is checked before the text, so a form with no stars and blank fields
                // only reports the missing rating.
                if (rates <= 0) {
                    CommonUtilities.showToast(this, "Please provide the star rating.");
                } else {
                    // Text is trimmed before the length test, so a subject made only of spaces
                    // counts as empty; return leaves onClick without posting.
                    if (_subject.getText().toString().trim().length() == 0) {
                        CommonUtilities.showToast(this, "Please enter subject");
                        return;
                    } else if (_description.getText().toString().trim().length() == 0) {
                        CommonUtilities.showToast(this, "Please write a few words to describe your views.");
                        return;
                    } else {

                        // The trimmed values are what get posted, so leading and trailing spaces
                        // never reach the server.
                        String _subject_set = _subject.getText().toString().trim();
                        String _description_set = _description.getText().toString().trim();
                        FormBody.Builder formBody= new FormBody.Builder();
                        formBody.add("action", "feedback");
                        formBody.add("student_id",SharedPrefManager.getPrefVal(this, "user_id"));
                        formBody.add("user_type",SharedPrefManager.getIntPrefVal(this, "user_type")+"");
                        formBody.add("rating",rates+"");
                        formBody.add("title", _subject_set);
                        formBody.add("comment", _description_set);
                        // CallAddr is built only when online; when offline a dialog is shown and
                        // nothing is sent.
                        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                            feedback_service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this)+"/app/classroom_b2b_services/mob_services_11.php", formBody, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                            CommonUtilities.showLoading(this, feedback_service, "Posting your feedback...", false, false);
                            feedback_service.execute();
                        } else {
                            CommonUtilities.showDialog(FeedbackForm.this, "Connectivity Error", "Please check your internet connection.");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void getWebResponse(final String result, CommonUtilities.SERVICE_TYPE service, boolean isMultipart) {
        // hideLoading is called before the type check, so the loader closes even for service types
        // that are not handled.
        CommonUtilities.hideLoading();
        switch (service) {
            case POST_FEEDBACK:
                CommonUtilities.hideLoading();
                try {
                    JSONObject responseObject = new JSONObject(result);
                    int status = responseObject.getInt("success");
                    // The server message is shown for both outcomes; success 1 also clears the
                    // subject, the description and the stars.
                    CommonUtilities.showDialog(FeedbackForm.this, "", responseObject.getString("message"));
                    if(status==1) {
                        _subject.setText("");
                        _description.setText("");
                        stars.setRating(0);

                    }
                } catch (Exception e) {
                    // Malformed responses are reported to the user
                    CommonUtilities.showDialog(FeedbackForm.this, "", "Could not confirm that your feedback was posted. Please try again.");
                }
                break;
        }
    }

 }
