/*
 * Lets a student rate one faculty member with stars and a written comment of up to 250 characters,
 * then posts it to the server. onCreate builds the custom action bar, reads the faculty name and
 * ids from the launching Intent, and attaches listeners: the rating listener keeps the current
 * star value in rates, and the text watcher updates a live character count. onClick checks the
 * rating and the text, then sends a form POST through CallAddr while a loading dialog is shown.
 * The reply comes back through getWebResponse, which hides the loader, shows the server message
 * and clears the inputs on success.
 */
package com.raldanix.android.raldanix.classes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FacultyFeedback extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Toolbar header;
    View feed_foot;
    private TextView bk_icon, fpost, name, title, watcher, textview_lbl, feedback_footer, pagename, header_text;
    private EditText des;
    private RatingBar stars;
    int success;
    String studid, descrip, batchid, facultyid;
    String msg;
    /**
     * Last star value reported by the rating bar; it stays 0 until the user picks a rating, so
     * onClick treats a value of 0 or less as no rating.
     */
    float rates = 0;
    CallAddr service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_faculty);
        header = (Toolbar) findViewById(R.id.feedbk_header);
        setSupportActionBar(header);
        // The header layout is inflated with no parent and becomes the action bar's custom view;
        // its name TextView is used as the title.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        // The built-in title is hidden in favour of the custom view, and the up arrow is enabled;
        // onOptionsItemSelected handles that arrow.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        title = (TextView) actionBarLayout.findViewById(R.id.name);
        title.setText("Feedback");
        fpost = (TextView)findViewById(R.id.submit);
        fpost.setPadding(20,5,20,5);
        name = (TextView) findViewById(R.id.facid);
        des = (EditText)findViewById(R.id.description);
        des.setPadding(10,10,10,10);
        stars = (RatingBar)findViewById(R.id.ratingbar);
        watcher = (TextView)findViewById(R.id.txtwatcher);
        CommonUtilities.setTypeface(this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // These extras come from the launching Intent. facultyid is posted as faculty_id, while
        // the posted student_id is read from shared preferences rather than from cms_id.
        name.setText(getIntent().getStringExtra("nameselected"));
        batchid = getIntent().getStringExtra("batchselected");
        facultyid = getIntent().getStringExtra("facid");
        studid = getIntent().getStringExtra("cms_id");
        fpost.setOnClickListener(this);
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                rates = rating;
            }
        });
        final TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast only warns and does not cut the text, so the counter can read, for
                // example, "251/250"; onClick enforces the limit.
                if (s.toString().length() > 250) {
                    Toast.makeText(FacultyFeedback.this, getString(R.string.error_text_range_exceeded),
                            Toast.LENGTH_SHORT).show();
                }
                watcher.setText(s.toString().length() + "/250");
            }

            public void afterTextChanged(Editable s) {
            }
        };
        des.addTextChangedListener(mTextEditorWatcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and it behaves like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.submit:

                // The checks run in order: rating, then over-length, then empty. Text of 300
                // characters gets a toast and the whole field is cleared, not trimmed to 250.
                descrip = des.getText().toString();
                if (rates <= 0) {
                    Toast.makeText(this, getString(R.string.error_star_rating), Toast.LENGTH_SHORT).show();
                } else if (descrip.length() > 250) {
                    Toast.makeText(this,  getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                    des.setText("");
                } else if (descrip.length() == 0) {
                    Toast.makeText(this,  getString(R.string.error_reviews_suggestions), Toast.LENGTH_SHORT).show();
                } else if (descrip.length() <= 250) {
                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("faculty_id", facultyid);
                    formBody.add("comment", descrip);
                    formBody.add("student_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    formBody.add("user_type", SharedPrefManager.getIntPrefVal(this, "user_type") + "");
                    // The float is sent as text, so four stars goes out as "4.0".
                    formBody.add("rating", rates + "");
                    formBody.add("action", "feedback");
                    // The POST_FEEDBACK tag comes back in getWebResponse, which uses it to choose
                    // how to parse the reply.
                    service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                            formBody, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                    // When there is no connection, the CallAddr that was just built is never
                    // executed and only a toast is shown.
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        // The loader is tied to this service and stays up until getWebResponse
                        // calls hideLoading.
                        CommonUtilities.showLoading(this, service, "Posting your feedback...", false, false);
                        service.execute();
                    } else {
                        CommonUtilities.showToast(this, getString(R.string.error_connectivity_details));
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Parses success and message from a JSON reply and shows the message, with the title "Success"
     * when success is nonzero; a parse error is only printed.
     */
    public void readResponse(String data) {
        try {
            JSONObject jObj = new JSONObject(data);
            success = jObj.getInt("success");
            msg = jObj.getString("message");
            if (success == 0) {
                CommonUtilities.showDialog(FacultyFeedback.this, "", msg);
            } else {
                CommonUtilities.showDialog(FacultyFeedback.this, "Success", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(final String result, CommonUtilities.SERVICE_TYPE service, boolean isMultipart) {
        CommonUtilities.hideLoading();
        // An empty reply shows an error dialog whose button dismisses it and closes this screen.
        if (result.toString().isEmpty()) {
            CommonUtilities.showDialog(FacultyFeedback.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.dialog.dismiss();
                    FacultyFeedback.this.finish();
                }
            }, 1);
        } else {
            // Only POST_FEEDBACK replies are handled; any other service type is ignored.
            switch (service) {
                case POST_FEEDBACK:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject responseObject = new JSONObject(result);
                        int status = responseObject.getInt("success");
                        // The server message is shown whatever the status, but the inputs are
                        // cleared only when success is 1.
                        CommonUtilities.showDialog(FacultyFeedback.this, "", responseObject.getString("message"));
                        if (status == 1) {
                            des.setText("");
                            // Resetting the bar fires the rating listener, which sets rates back
                            // to 0, so another submit needs a fresh rating.
                            stars.setRating(0);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks success or message, is passed
                        // to sendErrorReport together with the raw text.
                        CommonUtilities.sendErrorReport(FacultyFeedback.this, service, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
