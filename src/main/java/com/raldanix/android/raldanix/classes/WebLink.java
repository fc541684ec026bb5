/*
 * Shows one web page in a full-screen WebView under a toolbar with a custom header view. onCreate
 * reads the "link" and "header_text" extras, sets the title and passes the link to startWebView.
 * startWebView sets up the WebView and a client that keeps navigation inside it. Back presses walk
 * the WebView history first and may then ask for confirmation, with the dialog's buttons routed to
 * onClick.
 */
package com.raldanix.android.raldanix.classes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

public class WebLink extends AppCompatActivity implements View.OnClickListener {
    WebView web;
    TextView bk;
    String link,header_txt;
    TextView text_header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        web = findViewById(R.id.web);
        link = getIntent().getStringExtra("link");
        header_txt = getIntent().getStringExtra("header_text");

        Toolbar toolbar = (Toolbar) findViewById(R.id.web_header);
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(viewGroup);

        text_header = viewGroup.findViewById(R.id.name);
        // header_text is used only for links containing ".doc" or ".txt": a link ending
        // "notes.txt" shows header_txt, while any other link shows the fixed "Test".
        if (link.contains(".doc") || link.contains(".txt")) {
            text_header.setText(header_txt);
        } else {
            text_header.setText("Test");
        }
        startWebView(link);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it follows the same history and confirmation
        // rules as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startWebView(String url) {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            // Created on the first loaded resource and never set back to null, so the dialog
            // appears at most once per startWebView call.
            ProgressDialog progressDialog;
            boolean reloaded;

            // Loading the URL here and returning true keeps followed links inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebLink.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    CommonUtilities._Log(CommonUtilities.logs.e, "LINK ", "Load - "+url);
                }
            }

            public void onPageFinished(WebView view, String url) {
                // A page that finishes with an empty title is loaded again, once.
                if (!reloaded && view.getTitle().equals("")) {
                    reloaded = true;
                    view.reload();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    }
                }
        });
        web.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Each back press steps one page back until no earlier page remains.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            // With the "can_go_bk" preference set, leaving needs confirmation, and the dialog
            // reports its buttons to onClick below.
            if (SharedPrefManager.getBooleanPrefVal(this, "can_go_bk")) {
                CommonUtilities.showDialog(this, "", "Do you want to quit the session?", this, 2, "Yes", "No");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Yes dismisses the shared dialog and finishes the activity, while No only dismisses it.
        switch (v.getId()) {
            case R.id.positive:
                CommonUtilities.dialog.dismiss();
                finish();
                break;
            case R.id.negative:
                CommonUtilities.dialog.dismiss();
                break;
        }

    }
}
