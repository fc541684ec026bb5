/*
 * Feedback screen where the star rating drives a text label and a smiley image, and a comment is
 * required for low ratings. onRatingChanged maps the star count to an entry in the label and image
 * arrays. On submit, Validate requires at least one star and, for three stars or fewer, a
 * non-blank message; executeQuery then posts the whole-number rating, the label as title and the
 * message. getWebResponse checks connectivity, an empty reply and the success flag. The success
 * dialog reports back to this activity's onClick, which closes the screen.
 */
package com.raldanix.android.raldanix.classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormNew extends AppCompatActivity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener,OnWebServiceResult {

    RatingBar user_rating_bar;
    TextView rating_text;
    EditText message;
    Button submit_rating;
    /**
     * Both arrays are indexed by stars minus one, so four stars gives "Good" and smiley_4.
     */
    String[] rating_text_array = {"Poor", "Not Good", "Average", "Good", "Great"};
    /**
     * The smiley drawables match the labels position by position.
     */
    int[] rating_img = {R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5};
    ImageView rate_img;
    /**
     * Both are rebuilt on every send in executeQuery.
     */
    FormBody.Builder formBody;
    CallAddr Task;
    LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP before it is set as the up indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Feedback");

            parent=findViewById(R.id.parent);
            user_rating_bar = (RatingBar) findViewById(R.id.ratingbar);
            rating_text = (TextView) findViewById(R.id.rating_text);
            message = (EditText) findViewById(R.id.message);
            rate_img = (ImageView) findViewById(R.id.rate_img);
            // The image stays hidden until a rating above zero is chosen.
            rate_img.setVisibility(View.GONE);
            submit_rating = (Button) findViewById(R.id.submit_rating);
            submit_rating.setOnClickListener(this);
            user_rating_bar.setOnRatingBarChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The success dialog is given this activity as its click listener; a click on its view
            // with id positive closes the dialog and then this screen.
            case R.id.positive:
                CommonUtilities.hideDialog();
                finish();
                break;

            case R.id.submit_rating:
                    // A request is sent only when Validate passes; Validate has already shown the
                    // reason if it failed.
                    if (Validate()) {
                        executeQuery("send");
                    }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void executeQuery(String txt_action) {
        // Only the "send" action builds a new form and CallAddr.
        if (txt_action.equalsIgnoreCase("send")){
            formBody = new FormBody.Builder();
            formBody.add("action", "feedback");
            formBody.add("student_id", SharedPrefManager.getPrefVal(this, "user_id"));
            formBody.add("user_type", SharedPrefManager.getIntPrefVal(this, "user_type") + "");
            // The cast drops any fraction, so 3.5 stars is sent as "3".
            formBody.add("rating", (int) user_rating_bar.getRating() + "");
            // The title is the current label, such as "Good", and not text the user typed.
            formBody.add("title", rating_text.getText().toString());
            formBody.add("comment", message.getText().toString());
            Task = new CallAddr(this,CommonUtilities.getDomainTwoUrl(this)+"/app/classroom_b2b_services/mob_services_11.php",formBody,CommonUtilities.SERVICE_TYPE.POST_FEEDBACK,this);
        }
        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            CommonUtilities.showLoading(FeedbackFormNew.this,Task,"Loading...",false,false);
            Task.execute();
        }else {
            // When offline the message goes to a snackbar on the parent layout instead of a toast
            // or dialog.
            CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
        }
    }

    private boolean Validate(){
        boolean status = false;
        double have_rate = user_rating_bar.getRating();
        // For example, two stars with a blank message is rejected, while four stars with a blank
        // message passes.
        if (have_rate == 0){
            CommonUtilities.ShowSnackBar(parent, getString(R.string.error_star_rating), true);
        }
        //A rating of 3 stars or less requires a written suggestion.
        else if (have_rate <= 3 && message.getText().toString().trim().isEmpty()){
            CommonUtilities.ShowSnackBar(parent, "Please write your suggestion", true);
        } else {
            status = true;
        }
        return status;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        try{
            //When user rating is zero - Default position
            if (rating <= 0) {
                rating_text.setText("Rate Us");
                rate_img.setImageDrawable(null);
                rate_img.setVisibility(View.GONE);
            }
            //The rating range between 1 and 5
            else {
                // The cast truncates before the index is taken, so 2.5 stars shows "Not Good"
                // (index 1).
                rating_text.setText(rating_text_array[(int) rating - 1]);
                rate_img.setVisibility(View.VISIBLE);
                rate_img.setImageResource(rating_img[(int) rating - 1]);
            }
        }catch (Exception e){
            // If the lookup throws, the error is logged and the label falls back to "Rate Us".
            CommonUtilities._Log(CommonUtilities.logs.e, "FeedbackFormNew", Log.getStackTraceString(e));
            rating_text.setText("Rate Us");
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean val) {

        CommonUtilities.hideLoading();
        //General validation
        if(!val && !CommonUtilities._isNetworkAvailable(FeedbackFormNew.this )){
            CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
        }
        else if (result.isEmpty()){
            //Empty response
            CommonUtilities.showDialog(this,"Error", getString(R.string.error_somethign_went_wrong));
        }
        else{
            try {
                // Parsing here first means text that is not JSON ends up in the JSONException
                // branch and is reported, not passed to checkSuccess.
                JSONObject _parObj = new JSONObject(result);
                if (CommonUtilities.checkSuccess(result)) {
                    CommonUtilities.showDialog(this,"Thanks for your feedback", CommonUtilities.checkErrorMessage(result),this,1);
                    // Only the message is cleared; the rating and its label stay as they were.
                    message.setText("");
                } else {
                    CommonUtilities.showDialog(this,"Error", CommonUtilities.checkErrorMessage(result));
                }
            } catch (JSONException e) {
                CommonUtilities.sendErrorReport(FeedbackFormNew.this, type, result, e);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
