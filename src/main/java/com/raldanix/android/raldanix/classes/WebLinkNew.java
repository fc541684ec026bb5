/*
 * Opens a web page in a WebView, either straight from the "link" extra or, when "get_auto_login"
 * is 1, by first posting that value to a login-link service and loading the link it returns.
 * showView switches between the page, a no-network panel, an error text and a shown or hidden
 * toolbar. A loading indicator stays up until page script calls STOPLOADING or an error path hides
 * it. Each load starts with an empty cache, history and cookie store. While the activity is
 * resumed, a connectivity receiver shows the no-network panel if the connection drops before the
 * page reports it has loaded.
 */
package com.raldanix.android.raldanix.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class WebLinkNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    WebView web;
    /**
     * Holds the URL the WebView loads; in auto-login mode the server's link replaces it.
     */
    String link = "";
    Toolbar toolbar;
    TextView title, message, try_again;
    ImageView image;
    View noNetwork;
    /**
     * Codes for showView whose values match its case labels: the first three choose the content
     * area and the last two control the toolbar.
     */
    int SHOW_NO_NETWORK = 0, SHOW_CONTENT = 1, SHOW_SOMETHING = 2, SHOW_HEADER = 3, HIDE_HEADER = 4;
    private RelativeLayout parent;
    private ProgressBar progressBar;
    private TextView something_wrong_txt;
    String header_txt;
    /**
     * Keeps the original auto-login input so a retry asks the server for a fresh link instead of
     * reloading the old one.
     */
    String path = "";
    /**
     * Starts true and is not changed in this class, so back presses go to the dashboard.
     */
    boolean isAppinBg = true;
    private View viewshadow;
    /**
     * An isHeader of 0 shows the toolbar and any other value hides it; a getAutoLogin of 1 selects
     * the server round trip.
     */
    private int isHeader, getAutoLogin;
    /**
     * Holds the encrypted body of the last getLink request, so a failed reply can be sent with the
     * error report.
     */
    private FormBody.Builder params;
    private boolean module = false;
    /**
     * Set through STOPLOADING by page script; once it is true, connectivity broadcasts no longer
     * replace the page.
     */
    private boolean isPageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);
        parent = findViewById(R.id.parent);
        web = findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        something_wrong_txt = findViewById(R.id.something_wrong_txt);
        progressBar = findViewById(R.id.progress);
        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "link=" + link);
        header_txt = getIntent().getStringExtra("header_text");
        module = getIntent().getBooleanExtra("module", false);
        toolbar = findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(header_txt);
        getAutoLogin = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);
        // A missing "is_header" extra defaults to 0 and shows the toolbar and shadow; a value of 1
        // hides them.
        if (isHeader == 0) {
            showView(SHOW_HEADER);
        } else {
            showView(HIDE_HEADER);
        }
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        // The content starts hidden behind the error text, which is blanked on the next line.
        // Nothing shows until startWebView switches to SHOW_CONTENT or an error path fills in a
        // message.
        showView(SHOW_SOMETHING);

        something_wrong_txt.setText("");
        try_again.setOnClickListener(this);
        // This indicator stays up through the server round trip and the page load. STOPLOADING, a
        // non-200 HTTP response or a failed service reply hides it.
        CommonUtilities.showLoading(this, "Loading...", false);
        // With auto-login the extra is input for getLink, not a page address; the real URL arrives
        // in getWebResponse.
        if (getAutoLogin == 1) {
            path = link;
            getLink(path);
        } else {
            startWebView(link);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            // Loading an empty URL drops the current page before the retry.
            if (web != null)
                web.loadUrl("");
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CommonUtilities.showLoading(this, "Loading...", false);
                // A retry repeats the server request only if an auto-login input was kept;
                // otherwise it reloads the current link.
                if (getAutoLogin == 1 && !TextUtils.isEmpty(path)) {
                    link = path;
                    getLink(link);
                } else {
                    startWebView(link);
                }
            } else {
                CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
            }
        }
    }

    private void startWebView(String url) {
        // When offline, nothing is set up or loaded, and the no-network panel replaces the page.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(false);
            // Page script reaches the AndroidJSInterface methods under the name ANDROID_FUNCTION,
            // which relies on JavaScript being enabled above.
            web.addJavascriptInterface(new AndroidJSInterface(this), "ANDROID_FUNCTION");
            web.getSettings().setDisplayZoomControls(false);
            // Clearing the cache, history and cookies and turning off caching make every call
            // start with no stored pages or sessions, so a retry cannot reuse an old login.
            web.clearCache(true);
            web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.clearHistory();
            clearCookies(this);
            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {
                // Loading the URL here and returning true keeps followed links inside this
                // WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onLoadResource(WebView view, String url) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onLoadResource " + url);
                }

                public void onPageFinished(WebView view, String url) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onPageFinished " + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        CommonUtilities.hideLoading();
                        showView(SHOW_SOMETHING);
                    }
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onReceivedHttpError " + errorResponse.getStatusCode());
                    // A non-200 status only hides the loading indicator; the view stays as it is,
                    // since showView is not called.
                    if (errorResponse.getStatusCode() != 200) {
                        CommonUtilities.hideLoading();
                    }
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onReceivedSslError " + error.getPrimaryError());
                    // The default handling cancels the load on a certificate error, so here the
                    // error is only logged before that.
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return super.onRenderProcessGone(view, detail);
                }
            });
            web.loadUrl(url);
            // The content is shown as soon as loading starts, not when it ends, and the loading
            // indicator covers the gap.
            showView(SHOW_CONTENT);
        } else {
            showView(SHOW_NO_NETWORK);
        }
    }

    /**
     * Cases 0 to 2 choose which of the WebView, the no-network panel and the error text is
     * visible. Cases 3 and 4 change only the toolbar and its shadow.
     */
    private void showView(int show) {
        switch (show) {
            case 0:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("No internet connection!");
                message.setText(com.raldanix.android.raldanix.utils.Constants.NO_NETWORK);
                try_again.setText("Try Again");
                break;
            case 1:
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.GONE);
                break;
            case 2:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.VISIBLE);
                something_wrong_txt.setText("Something went wrong.");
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
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                // The soft keyboard is closed through whichever view holds focus, if any, before
                // the dashboard opens.
                View view = WebLinkNew.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, B2bDashboard.class);
                // With CLEAR_TOP, a dashboard already in the task is brought forward and the
                // activities above it are finished.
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
        // The WebView is stopped, emptied and destroyed when the window detaches, and any
        // exception is only logged.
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
        // While isAppinBg is true, back opens the dashboard instead of returning to the previous
        // screen.
        if (isAppinBg) {
            Intent it = new Intent(this, B2bDashboard.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public class AndroidJSInterface {
        WebLinkNew webLink;

        AndroidJSInterface(WebLinkNew weblink) {
            webLink = weblink;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "BACKBUTTONPRESS");
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "STOPLOADING");
            // Marking the page as loaded stops the connectivity receiver from replacing it, and
            // hides the indicator shown in onCreate or onClick.
            isPageLoaded = true;
            CommonUtilities.hideLoading();
        }

        @JavascriptInterface
        public void OPENCATEGORYPACK(String link, String category_id) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "OPENPLANPRICING " + link + " " + category_id);
            boolean isModule = module;
        }
    }

    /**
     * Sends the encrypted input to the userLoginLink service, and the reply returns through
     * getWebResponse as USER_LOGIN_LINK.
     */
    public void getLink(String getLink) {
        CommonUtilities._Log(CommonUtilities.logs.e, "WL", "getLink=" + getLink);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = CommonUtilities.getEncryptedBody(this, getLink);
            CommonUtilities._Log(CommonUtilities.logs.e, "WL", "here1");
            // If no body could be built, no request is sent.
            if (params == null)
                return;
            boolean module = this.module;
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", params, CommonUtilities.SERVICE_TYPE.USER_LOGIN_LINK, this).execute();
        } else {
            showView(SHOW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean params) {
        // A "problem" result counts as a failure before any parsing and only hides the loading
        // indicator.
        if (result.equalsIgnoreCase("problem")) {
            CommonUtilities.hideLoading();
            return;
        }
        switch (service_type) {
            case USER_LOGIN_LINK:
                try {
                    JSONObject object = new JSONObject(result);
                    if (CommonUtilities.checkSuccess(result)) {
                        link = object.getString("link");
                        // The reply can override the header flag from the intent; when "is_header"
                        // is missing it counts as 0, so the toolbar shows.
                        isHeader = object.has("is_header") ? object.getInt("is_header") : 0;
                        if (isHeader == 0) {
                            showView(SHOW_HEADER);
                        } else {
                            showView(HIDE_HEADER);
                        }
                        startWebView(link);
                    } else {
                        // A reply that is not a success shows the server's "message" both as a
                        // snackbar and as the error text in place of the page.
                        CommonUtilities.hideLoading();
                        CommonUtilities.showSnack(parent, object.getString("message"));
                        showView(SHOW_SOMETHING);
                        something_wrong_txt.setText(object.getString("message"));
                    }
                } catch (Exception ex) {
                    // Any parse failure, such as a missing "link" key, lands here. The raw result
                    // is reported with this.params, the request body (the boolean parameter
                    // shadows that field), and the generic error text is shown.
                    CommonUtilities.hideLoading();
                    ex.printStackTrace();
                    CommonUtilities.sendErrorReport(this, service_type, this.params, result, ex);
                    CommonUtilities.showSnack(parent, "Something went wrong.");
                    showView(SHOW_SOMETHING);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on every resume and removed in onPause. CONNECTIVITY_ACTION
        // is a sticky broadcast, so the current state can arrive as soon as it is registered.
        registerReceiver(receiver, intentFilter);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction() != null)) {
                CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "Weblink received....action=" + intent.getAction());
                try {
                    // Broadcasts are acted on only until STOPLOADING marks the page as loaded.
                    if (!isPageLoaded && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "inside internet broadcast");
                        // Only a lost connection is handled: the no-network panel is shown, and
                        // the dialog's button closes the activity.
                        if (!(NetworkStatus.getInstance(WebLinkNew.this).isConnectedToInternet())) {
                            CommonUtilities.hideLoading();
                            showView(SHOW_NO_NETWORK);
                            CommonUtilities.showDialog(WebLinkNew.this, "", Constants.NO_NETWORK, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.hideDialog();
                                    finish();
                                }
                            }, 1);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling the broadcast also ends in a dialog that closes
                    // the activity.
                    e.printStackTrace();
                    CommonUtilities.hideLoading();
                    CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "Exception e" + e);
                    showView(SHOW_SOMETHING);
                    CommonUtilities.showDialog(WebLinkNew.this, "", "Something went wrong.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            finish();
                        }
                    }, 1);
                }

            }
        }
    };

    @Override
    public void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Pause ", "called");
        super.onPause();
        // Removing a receiver that is not registered throws, so the exception is caught and
        // printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCookies(Context context) {
        // From API 22 on, removeAllCookies runs asynchronously and flush writes the change to
        // storage. Older versions wrap the removal of all cookies and session cookies in
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
