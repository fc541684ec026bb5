/*
 * Lets the user write a subject and a message and post them to a remote service. onCreate installs
 * a custom action-bar view with the screen title and hooks the submit button to onClick. onClick
 * checks both fields, builds the form and starts the background call while a loading dialog is
 * shown. getWebResponse closes the dialog, shows the server's message and clears the fields when
 * the server reports success 1.
 */
package com.raldanix.android.raldanix.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MessageToCEO extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Toolbar header;
    /**
     * Only title is assigned; it is the name label inside the inflated custom header.
     */
    TextView title,page_name,pageName,bk_icon,footer_txt;
    EditText subject,description;
    Button submit;
    String sub,desc;
    CallAddr feedback_service;
    /**
     * Holds the success flag from the most recent response.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_ceo);
        header = (Toolbar)findViewById(R.id.ceo_header);
        setSupportActionBar(header);
        // Inflated without a parent and installed below as the action bar's custom view, with the
        // default title hidden so only this header shows text.
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBar);
        title = (TextView) actionBar.findViewById(R.id.name);
        title.setText("Message to CEO");


        subject=(EditText) findViewById(R.id.subject);
        // setPadding takes raw pixels, not density-independent units, for this field and the two
        // views below.
        subject.setPadding(10,10,10,10);

        description = (EditText) findViewById(R.id.suggesstion);
        description.setPadding(10,10,10,10);

        submit = (Button) findViewById(R.id.ceo_submit);
        submit.setPadding(10,5,10,5);
        submit.setOnClickListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The home case goes back and then still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.ceo_submit:
                // The subject is checked first and then the description. Text that is only
                // whitespace counts as missing, and each case shows its own toast without sending
                // anything.
                if (subject.getText().toString().trim().length() == 0) {
                    CommonUtilities.showToast(MessageToCEO.this,getString(R.string.error_missing_subject));

                } else if (description.getText().toString().trim().length() == 0) {
                   CommonUtilities.showToast(MessageToCEO.this,getString(R.string.error_reviews_suggestions));

                } else {
                    sub=subject.getText().toString().trim();
                    desc=description.getText().toString().trim();
                    // The body is built before the connectivity check, so an offline attempt keeps
                    // both fields filled and only shows the connectivity dialog.
                    FormBody.Builder body =new FormBody.Builder();
                    // The form sends action messageCEO plus user_id and the trimmed subject and
                    // message texts.
                    body.add("action","messageCEO");
                    body.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
                    body.add("subject",sub);
                    body.add("message",desc);
                    if(NetworkStatus.getInstance(this).isConnectedToInternet()){
                        feedback_service=new CallAddr(MessageToCEO.this,CommonUtilities.getDomainTwoUrl(this)+"/app/classroom_b2b_services/mob_services_11.php",body, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK,this);
                        // The loading dialog stays up until getWebResponse calls hideLoading.
                        CommonUtilities.showLoading(this,feedback_service,"Posting your message...",false,false);
                        feedback_service.execute();
                    }else{
                        CommonUtilities.showDialog(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
                    }
                }

                break;
            default:
                break;

        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isSuccess) {
        CommonUtilities.hideLoading();
        // An empty result gets a generic error dialog whose button just dismisses the shared
        // dialog.
        if(result.isEmpty()){
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.dialog.dismiss();
                }
            }, 1);
        }else{
            // Only POST_FEEDBACK responses are handled; other types are ignored.
            switch(type){
                case POST_FEEDBACK:
                    try{
                        JSONObject object = new JSONObject(result);
                        success = object.getInt("success");
                        String message = object.getString("message");
                        // The server's message is shown whatever the success value, but the fields
                        // are cleared only for 1, so a rejected message can be edited and sent
                        // again.
                        CommonUtilities.showDialog(this,"",message);
                        if(success == 1){
                            subject.setText("");
                            description.setText("");
                        }
                    }catch(JSONException ex){
                        // A malformed JSON reply is passed on as an error report together with the
                        // raw result; other failures are only printed.
                        CommonUtilities.sendErrorReport(this,type,result,ex);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
