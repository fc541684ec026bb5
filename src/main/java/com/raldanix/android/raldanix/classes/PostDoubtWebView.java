/*
 * Asks a web service for a link matching the "action" extra, opens that link outside the app, then
 * closes itself. onCreate reads the intent extras, decides whether the toolbar is shown, and calls
 * getLink. getLink posts an encrypted body for POST_DOUBT when the device is online, and
 * getWebResponse either hands the link to CommonUtilities.openChrome and finishes, or shows the
 * server's error message. showView switches the screen between no-network, content and error
 * states, and separately shows or hides the header. Tapping the no-network image retries the same
 * action.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;

import okhttp3.FormBody;

import org.json.JSONObject;

public class PostDoubtWebView extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, View.OnLayoutChangeListener {

    WebView web;
    /**
     * These codes must keep the values 0 to 4, because showView switches on those literal numbers
     * and not on the fields.
     */
    int SHOW_NO_NETWORK = 0;
    int SHOW_CONTENT = 1;
    int SHOW_SOMETHING = 2;
    int SHOW_HEADER = 3;
    int HIDE_HEADER = 4;
    Toolbar toolbar;
    /**
     * Replaced in onCreate by the "action" extra, which is null when the extra is absent, and
     * reused by every retry.
     */
    String action = "";
    String link = "";
    ImageView noNetwork;
    private RelativeLayout parent;
    private FormBody.Builder params;
    boolean isAppinBg = true;
    private TextView something_wrong_txt;
    private View viewshadow;
    private int getAutoLogin;
    /**
     * Zero shows the toolbar and shadow; any other value hides them. It is set first from the
     * intent and later from the server reply.
     */
    private int isHeader;
    String header_txt;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    ProgressBar progress_horizontal;
    public Uri imageUri;

    private final static int FILECHOOSER_RESULTCODE          = 1;
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    private final static int EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT = 100;
    private final static int EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT = 101;
    private final static int REQUEST_PERMISSION_SETTING = 104;
    private Uri mCapturedImageURI = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_doubt_webview);
        parent = (RelativeLayout) findViewById(R.id.parent);
        web = (WebView) findViewById(R.id.webview);
        progress_horizontal = (ProgressBar)findViewById(R.id.progress_horizontal);

        action = getIntent().getStringExtra("action");
        something_wrong_txt = (TextView) findViewById(R.id.something_wrong_txt);

        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "link=" + action);

        header_txt = getIntent().getStringExtra("header_text");
        toolbar = (Toolbar) findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        setTitle(header_txt);

        // When get_auto_login is 1, isHeader is forced to 1. For example, is_header 0 with
        // get_auto_login 1 hides the header.
        getAutoLogin = getIntent().getIntExtra("get_auto_login",0);

        isHeader = getIntent().getIntExtra("is_header", 0);

        if(getAutoLogin == 1) {
            isHeader = getAutoLogin;
        }

        if(isHeader == 0) {
            showView(SHOW_HEADER);
        } else {
            showView(HIDE_HEADER);
        }

        noNetwork = (ImageView) findViewById(R.id.no_network);
        noNetwork.setOnClickListener(this);
        // The request starts as soon as the screen is created, using the action taken from the
        // intent.
        getLink(action);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network:
                // Retries only when a connection is present; otherwise a snackbar shows the
                // no-network message and the current view stays.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    CommonUtilities.showLoading(this, "Loading...", false);
                    getLink(action);
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
        }
    }

    /**
     * Codes 0 to 2 change the content area and codes 3 and 4 change only the toolbar and its
     * shadow, so one call of each kind can be combined.
     */
    private void showView(int typetoShow) {
        switch (typetoShow) {
            case 0:
                //show No-Network View
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case 1:
                // show Webview
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case 2:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.VISIBLE);
                // On a server-side failure, getWebResponse replaces this generic text with the
                // server's message.
                something_wrong_txt.setText("Something went wrong. Please try later");
                break;
            case 3:

                toolbar.setVisibility(View.VISIBLE);
                viewshadow.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                viewshadow.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
            case R.id.action_home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
                // leaving the dashboard as the only screen.
                Intent i = new Intent(PostDoubtWebView.this, B2bDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
            // When this is the task's only activity, going back would leave the app, so the
            // dashboard is started in a fresh task instead.
            if (isTaskRoot()) {
                Intent i = new Intent(PostDoubtWebView.this, B2bDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }

    }


    /**
     * The body comes from CommonUtilities.getEncryptedBodyPostDoubt and is kept in params, so an
     * error report can include it.
     */
    public void getLink(String action) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = CommonUtilities.getEncryptedBodyPostDoubt(this,action);
            CallAddr service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtilities.SERVICE_TYPE.POST_DOUBT, this);
            CommonUtilities.showLoading(this, "Loading...", service, false);
            // The content view is shown before any reply arrives; the reply may later switch it to
            // the error state.
            showView(SHOW_CONTENT);
            service.execute();
        } else {
            CommonUtilities.hideLoading();
            showView(SHOW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE request_type, boolean netStat) {
        JSONObject jsObject;

        // The literal string "problem", compared ignoring case, is treated as a transport failure:
        // only the loading indicator is hidden and the view is left as it was.
        if (result.equalsIgnoreCase("problem")) {
            CommonUtilities.hideLoading();
        } else {
            switch (request_type) {
                case POST_DOUBT:

                    try {
                        jsObject = new JSONObject(result);
                        // checkSuccess decides the outcome. On success the "link" key must be
                        // present, otherwise getString throws and the catch block shows the
                        // generic error.
                        if (CommonUtilities.checkSuccess(result)) {

                            link = jsObject.getString("link");
                            // A server-supplied is_header overrides the intent value; when the key
                            // is missing it becomes 0, which shows the header.
                            isHeader = jsObject.has("is_header") ? jsObject.getInt("is_header") : 0;
                            if(isHeader == 0) {
                                showView(SHOW_HEADER);
                            } else {
                                showView(HIDE_HEADER);
                            }


                            CommonUtilities.openChrome(this, link);
                            // finish only schedules the activity's destruction, so the lines after
                            // it still run.
                            this.finish();
                            CommonUtilities.hideLoading();
                            progress_horizontal.setVisibility(View.VISIBLE);

                        } else {
                            CommonUtilities.hideLoading();
                            // The server's message is shown twice, once as a snackbar and once as
                            // the error text.
                            CommonUtilities.showSnack(parent, jsObject.getString("message"));
                            showView(SHOW_SOMETHING);
                            something_wrong_txt.setText(jsObject.getString("message"));
                        }


                    } catch (Exception e) {
                        CommonUtilities.hideLoading();
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, request_type, params, result, e);
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        showView(SHOW_SOMETHING);

                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    public class AndroidJSInterface {
        PostDoubtWebView webLink;

        AndroidJSInterface(PostDoubtWebView webLink) {
            this.webLink = webLink;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {

            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink","BACKBUTTONPRESS");

            // Closes the outer activity directly through the enclosing instance.
            PostDoubtWebView.this.finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            // Lets page script dismiss the loading indicator once its own loading is finished.
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink","STOPLOADING");
            CommonUtilities.hideLoading();
        }
    }


}
