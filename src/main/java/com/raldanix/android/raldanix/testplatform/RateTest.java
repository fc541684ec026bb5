/*
 * Runs the rating screen shown after a test: a five-star bar, a comment box with a 250-character
 * counter, a submit button and a skip link. Changing the rating swaps the caption and the smiley
 * image. Submit checks the rounded star count and the comment length, then blocks, asks for
 * confirmation or calls submitFeedback. submitFeedback writes the rating and comment into the
 * local test_info row, posts them to the server and hides the form while it waits. getWebResponse
 * opens GeneralAnalysis on success or shows the form again on failure, while skip stores "NA" for
 * both values and opens GeneralAnalysis directly.
 */
package com.raldanix.android.raldanix.testplatform;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener,OnWebServiceResult, RatingBar.OnRatingBarChangeListener {
    RelativeLayout rate_test;
    EditText test_comment;
    ImageView rate_img;
    TextView skip;
    TextView test_name;
    TextView text_char_count;
    TextView rating_text;
    ScrollView scrollView;
    Toolbar toolbar;
    Button submit;
    String testId,comment;
    /**
     * Star value read from the bar at submit time. submitFeedback sends it as text, so 4 stars go
     * out as "4.0".
     */
    float QaR=0;
    RatingBar qualRel;
    /**
     * rating_img and rating_text_array are parallel arrays indexed by whole stars minus one: 1
     * star maps to index 0 and 5 stars to index 4.
     */
    int[] rating_img={R.drawable.smiley_1,R.drawable.smiley_2,R.drawable.smiley_3,R.drawable.smiley_4,R.drawable.smiley_5};
    String[] rating_text_array={"Poor","Not Good","Average","Good","Great"};
    /**
     * Wires views and listeners. The smiley image starts hidden until a rating is chosen.
     * test_name and test_id come from the launching intent, and getExtras() is used without a null
     * check, so the intent must carry extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_test);
        scrollView=(ScrollView)findViewById(R.id.scrollView1);
        submit=(Button)findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(RateTest.this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI,0);
        qualRel=(RatingBar)findViewById(R.id.qual_rel);
        qualRel.setOnRatingBarChangeListener(this);
        skip=(TextView)findViewById(R.id.skip_rating);
        rate_test=(RelativeLayout)findViewById(R.id.rate_test);
        test_comment=(EditText)findViewById(R.id.comment_test);
        text_char_count=(TextView)findViewById(R.id.comment_char_count);
        rating_text=(TextView)findViewById(R.id.rating_text);
        rate_img=(ImageView)findViewById(R.id.rate_img);
        rate_img.setVisibility(View.GONE);
        CommonUtilities.setTypeface(RateTest.this, skip, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(RateTest.this, text_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(RateTest.this, test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI,0);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(RateTest.this,R.color.title_color));
        setTitle("Rate this test");
        test_name= (TextView) findViewById(R.id.test_name);
        test_name.setText(getIntent().getExtras().getString("test_name"));
        submit.setOnClickListener(this);
        skip.setOnClickListener(this);
        test_comment.addTextChangedListener(mTextEditorWatcher);
        // testId selects the local test_info row in both the skip and submit paths.
        testId=getIntent().getStringExtra("test_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The rating is truncated, not rounded, so 3.5 stars uses index 2, "Average". A value between
     * 0 and 1, such as 0.5, gives index -1. The lookup then throws before any view changes, so the
     * catch sets "Rate Us" and the image keeps its previous state.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            if (rating<=0){
                rating_text.setText("Rate Us");
                rate_img.setImageDrawable(null);
                rate_img.setVisibility(View.GONE);
            }
            else{
            rating_text.setText(rating_text_array[(int)rating-1]);
                rate_img.setVisibility(View.VISIBLE);
            rate_img.setImageResource(rating_img[(int)rating-1]);
            }
        }
        catch(Exception ex){
            CommonUtilities._Log(CommonUtilities.logs.e,"FeedbackFormNew", Log.getStackTraceString(ex));
            rating_text.setText("Rate Us");

        }

       /* 1-Poor, 2-Not Good, 3-Average, 4-Good, 5-Great */
    }

    /**
     * Every key press shows the reminder toast. The method returns false without calling super, so
     * the Activity's own key handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CommonUtilities.showToast(RateTest.this,"Please rate this test to continue.");
        return false;
    }

    /**
     * Returns false, so the event is not consumed and the view's own touch handling still runs
     * after the rating is set.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float clickedPoint = event.getX();
        if(v.getId()==R.id.qual_rel) {
            //The 5 is because there are 5 stars. The value is x-position of touch/width of 5 stars
            float val= clickedPoint/qualRel.getWidth() * 5;
            // Maps the touch x-position to a whole star. For example, x = 150 on a 300-pixel bar
            // gives 150/300*5 = 2.5, truncated to 2, plus 1, which is 3 stars.
            int value = (int) val + 1;
            qualRel.setRating(value);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The body is empty and super is not called, so the back button keeps the user here; the
     * screen is left only through skip or a successful submit.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Updates the counter as the text changes. Past 250 characters the label keeps the last value
     * it showed.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() <= 250){
                text_char_count.setText(String.valueOf(s.length())+"/250");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_rating:
                QaR = qualRel.getRating();
                comment=test_comment.getText().toString().trim();
                // Math.round rounds halves up: 2.5 stars gives QR = 3, and 0.4 gives 0.
                int QR=(int)Math.round(QaR);
                // Any rating that rounds to 0 is blocked whatever the comment says. A dialog and a
                // toast both ask the user to rate first.
                if((QR<=0 && comment.length()<=0) ||
                        (QR<=0 && comment.length()>0)
                        )
                {
                    CommonUtilities.showDialog(RateTest.this,"","Please rate this test to continue");
                    CommonUtilities.showToast(RateTest.this,getString(R.string.error_star_rating));

                }
                else if(QR>0 && QR<=3 && comment.length()<10){
                    // A rating of 1 to 3 after rounding, with fewer than 10 characters of trimmed
                    // comment, asks for confirmation. Yes submits and then closes the shared
                    // dialog.
                    CommonUtilities.showDialog(RateTest.this,"Confirmation","Are You sure you want to submit without feedback?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitFeedback();
                                    CommonUtilities.dialog.dismiss();
                                }
                            },2,"Yes","No"
                    );

                }
                else if(QaR<=3 && comment.length()>=9 || QaR>3)
                {
                    // This branch tests the raw QaR, not QR. For example, 3.5 stars rounds to 4,
                    // skips the confirmation branch and submits here because QaR > 3. A 2.5-star
                    // rating with a 12-character comment rounds to 3, has enough text to pass the
                    // check above, and also submits here.
                    submitFeedback();
                }

            break;
            case R.id.skip_rating:

                // Skipping requires a connection even though this path only writes locally and
                // opens the next screen.
                if (!CommonUtilities._isNetworkAvailable(RateTest.this)) {
                    CommonUtilities.noNetwork(rate_test);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("rating", "NA");
                    values.put("comment","NA");
                    // Stores "NA" in the rating and comment columns of the test_info row matched
                    // by test_id.
                    CommonUtilities.getDBObject(this).updateRecords("test_info", values, "test_id like ?", new String[]{testId});
                    Intent i = new Intent(this, GeneralAnalysis.class);
                    i.putExtra("test_id", testId);
                    i.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    // The current date goes to the next screen as text in the pattern MMM dd,
                    // yyyy.
                    i.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    i.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    i.putExtra("no_entry_in_database", false);
                    i.putExtra("boolFlag", false);
                    i.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
                    i.putExtra("lang", getIntent().getExtras().getInt("lang"));
                    i.putExtra("main_cat_id", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
                    i.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // GeneralAnalysis in the task, and finish() removes this screen so it is not
                    // returned to.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);
                    finish();
                }
            break;
        }

    }
    /**
     * Relies on onClick having set QaR and comment first. When online, the local row is updated
     * before the request is sent, so it keeps the new rating whatever the server replies. When
     * offline, neither the database nor the server is touched and the no-network message is shown.
     */
    void submitFeedback()
    {

        String Q=QaR+"";
        String C=comment;
        if(NetworkStatus.getInstance(RateTest.this).isConnectedToInternet()){
        ContentValues values = new ContentValues();
        values.put("rating", Q);
        values.put("comment", C);
        CommonUtilities.getDBObject(this).updateRecords("test_info", values, "test_id like ?", new String[]{testId});
        // Request form fields: the category and user ids come from shared preferences, and the
        // test and attempt ids from the launching intent.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("test_id", getIntent().getExtras().getString("test_id"));
        builder.add("category_id",SharedPrefManager.getPrefVal(this,"main_cat_id"));
        builder.add("user_id",SharedPrefManager.getPrefVal(this,"user_id"));
        builder.add("ttakenid",getIntent().getExtras().getString("ttakenId"));
        builder.add("rating", Q);
        builder.add("comment", C);
        CallAddr call_addr = new CallAddr(RateTest.this, CommonUtilities.getDomainOneUrl(RateTest.this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_rating", builder, CommonUtilities.SERVICE_TYPE.TEST_TYPE, RateTest.this);
        // The form stays hidden during the request, and every path in getWebResponse except
        // success makes it visible again.
        scrollView.setVisibility(View.GONE);
        CommonUtilities.showLoading(RateTest.this, call_addr, "Loading..", false, false);
        call_addr.execute();

        }else{
        CommonUtilities.noNetwork(rate_test);
        }

    }

    /**
     * Callback from CallAddr for the rating request. The loading indicator is hidden first on
     * every path.
     */
    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service_type, boolean isRegionalLang) {
        CommonUtilities.hideLoading();
        if (!output.isEmpty()) {
            try {
                JSONObject object = new JSONObject(output);
                // Only success == 1 counts as success; any other value shows the server's message
                // and restores the form. A missing key throws JSONException, which is handled
                // below.
                if (object.getInt("success") == 1) {
                    // Html.fromHtml turns the message's markup into styled text, and concatenating
                    // it into a String keeps only its plain characters for the toast.
                    CommonUtilities.showToast(RateTest.this, "" + Html.fromHtml(object.getString("message")));
                    Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
                    intent.putExtra("test_id", testId);
                    intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
                    intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
                    intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
                    intent.putExtra("no_entry_in_database", false);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else{
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showToast(RateTest.this, object.getString("message") );
                }

            } catch (JSONException e) {
                e.printStackTrace();
                scrollView.setVisibility(View.VISIBLE);
                CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
        }
    }

}
