/*
 * Shows a web page in a WebView, optionally after exchanging the given link for a login link from
 * a service. With get_auto_login set to 1, getLink posts an encrypted body built from the link.
 * getWebResponse then takes the returned link and is_header, sets the toolbar, and calls
 * startWebView; otherwise onCreate loads the intent link directly. showView switches which of the
 * web view, no-network image, error text and toolbar are visible, using int codes held in fields.
 * Page script can reach AndroidJSInterface as ANDROID_FUNCTION to close the screen or hide the
 * loader shown before loading.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.raldanix.android.raldanix.utils.CommonUtilities.SERVICE_TYPE;
import com.raldanix.android.raldanix.utils.Constants;

import okhttp3.FormBody;

import org.json.JSONObject;

public class TestPlatformWebView extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    /**
     * 1 means the intent link must first go through getLink, and any other value loads it
     * directly.
     */
    private int getAutoLogin;
    String header_txt;
    /**
     * 0 shows the toolbar, and any other value hides it.
     */
    private int isHeader;
    ImageView noNetwork;
    private RelativeLayout parent;
    private TextView something_wrong_txt;
    WebView web;
    Toolbar toolbar;
    /**
     * These values match the case labels in showView, 0 through 4.
     */
    int SHOW_NO_NETWORK = 0, SHOW_CONTENT = 1, SHOW_SOMETHING = 2, SHOW_HEADER = 3, HIDE_HEADER = 4;
    private View viewshadow;
    /**
     * Starts as the intent's link and is replaced by the service's link after a successful
     * getLink.
     */
    String link = "";
    boolean isAppinBg = true;
    /**
     * Kept as a field so a failed response can include the request body in its error report.
     */
    private FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);

        parent = (RelativeLayout) findViewById(R.id.parent);
        web = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        something_wrong_txt = (TextView) findViewById(R.id.something_wrong_txt);

        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "link=" + link);
        header_txt = getIntent().getStringExtra("header_text");

        toolbar = (Toolbar) findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(TestPlatformWebView.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(TestPlatformWebView.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitleTextColor(ContextCompat.getColor(TestPlatformWebView.this, R.color.title_color));


        setTitle(header_txt);


        getAutoLogin = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);


        // Auto-login forces the toolbar hidden at first. For example, get_auto_login 1 with
        // is_header 0 gives isHeader 1, so HIDE_HEADER applies. The service reply may change this
        // later.
        isHeader = getAutoLogin == 1 ? getAutoLogin : isHeader;

        if (isHeader == 0) {

            showView(SHOW_HEADER);

        } else {
            showView(HIDE_HEADER);
        }


        noNetwork = (ImageView) findViewById(R.id.no_network);
        noNetwork.setOnClickListener(this);


        // onPageFinished does nothing, so this loader is hidden only by an error or no-network
        // path, a failed reply, or the page calling STOPLOADING.
        CommonUtilities.showLoading(TestPlatformWebView.this, "Loading...", false);
        if (getAutoLogin == 1) {
            getLink(link);
        } else {
            startWebView(link);
        }


    }


    @Override
    public void onClick(View view) {
        // Retries the same path as onCreate, but only when a connection exists; otherwise a snack
        // reports no network.
        if (view.getId() == R.id.no_network) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CommonUtilities.showLoading(TestPlatformWebView.this, "Loading...", false);
                if (getAutoLogin == 1) {
                    getLink(link);
                } else {
                    startWebView(link);

                }
            } else {
                CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
            }
        }
    }

    /**
     * Inner class, so its methods act on the enclosing activity. Its annotated methods are
     * callable from page script under the name ANDROID_FUNCTION.
     */
    public class AndroidJSInterface {

        TestPlatformWebView webLink;

        AndroidJSInterface(TestPlatformWebView webLink) {
            this.webLink = webLink;
        }

        /**
         * Page script calls this to close the screen.
         */
        @android.webkit.JavascriptInterface
        public void BACKBUTTONPRESS() {

            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "BACKBUTTONPRESS");
            finish();

        }

        /**
         * Lets the page decide when loading is over, since the Java side never hides the loader on
         * page finish.
         */
        @android.webkit.JavascriptInterface
        public void STOPLOADING() {

            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "STOPLOADING");

            CommonUtilities.hideLoading();
        }
    }


    private void startWebView(String url) {


        // Offline, the loader is hidden and the no-network image replaces the web view.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            showView(SHOW_CONTENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of web contents is on only when the app is built as debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(true);
            web.addJavascriptInterface(new TestPlatformWebView.AndroidJSInterface(TestPlatformWebView.this), "ANDROID_FUNCTION");
            web.getSettings().setDisplayZoomControls(false);
            // Clearing the cache and using LOAD_NO_CACHE makes every load come from the network.
            web.clearCache(true);
            web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation stays inside this WebView instead of opening another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame failures switch to the error text. Failed images or scripts
                    // leave the page showing.
                    if (request.isForMainFrame()) {
                        CommonUtilities.hideLoading();
                        showView(SHOW_SOMETHING);
                    }
                    super.onReceivedError(view, request, error);
                }

            });


            web.loadUrl(url);


        } else {
            CommonUtilities.hideLoading();
            showView(SHOW_NO_NETWORK);
        }
    }

    private void showView(int i) {

        switch (i) {


            case 0:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case 1:
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            // The generic text set here may be overwritten by getWebResponse with the service's
            // own message.
            case 2:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.VISIBLE);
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
        // Adds the menu that carries the action_home item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            // Hides the keyboard first, then opens the dashboard with CLEAR_TOP, so activities
            // above an existing dashboard are removed.
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


                }

                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDetachedFromWindow() {
        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            if (web != null) {
                web.stopLoading();
                web.removeAllViews();
                web.destroy();
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exc=", "=" + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, back opens the dashboard instead of
        // leaving the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
    }


    public void getLink(String link) {

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The request body is derived from the link, not from the intent's other extras.
            params = CommonUtilities.getEncryptedBody(TestPlatformWebView.this, link);


            CallAddr addr = new CallAddr(TestPlatformWebView.this, CommonUtilities.getDomainOneUrl(TestPlatformWebView.this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", params, SERVICE_TYPE.USER_LOGIN_LINK, this);
            // Shows the web area and hides the no-network image while the request runs. The loader
            // from the caller stays up.
            showView(SHOW_CONTENT);

            addr.execute();

        } else {
            CommonUtilities.hideLoading();
            showView(SHOW_NO_NETWORK);
        }


    }


    @Override
    public void getWebResponse(String result, SERVICE_TYPE serviceCode, boolean show) {

        // A result of "problem", in any letter case, only hides the loader and leaves the current
        // views unchanged.
        if (result.equalsIgnoreCase("problem")) {
            CommonUtilities.hideLoading();
        } else {
            switch (serviceCode) {
                case USER_LOGIN_LINK:
                    try {
                        JSONObject object = new JSONObject(result);
                        // The reply is parsed before the check so its fields can be read in both
                        // branches.
                        if (CommonUtilities.checkSuccess(result)) {
                            link = object.getString("link");
                            // A reply without is_header counts as 0, so the toolbar is shown.
                            isHeader = object.has("is_header") ? object.getInt("is_header") : 0;

                            if (isHeader == 0) {
                                showView(SHOW_HEADER);
                            } else {
                                showView(HIDE_HEADER);
                            }

                            startWebView(link);
                        } else {
                            // On a failure reply, the service's message appears both as a snack
                            // and as the error text.
                            CommonUtilities.hideLoading();
                            CommonUtilities.showSnack(parent, object.getString("message"));
                            showView(SHOW_SOMETHING);
                            something_wrong_txt.setText(object.getString("message"));
                        }

                    } catch (Exception ex) {
                        CommonUtilities.hideLoading();
                        ex.printStackTrace();
                        CommonUtilities.sendErrorReport(TestPlatformWebView.this, serviceCode, params, result, ex);
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        showView(SHOW_SOMETHING);
                    }
                    break;
            }
        }

    }

}
