/*
 * Opens a page in an in-app browser, taking its title and address from the launching intent's
 * "title" and "url" extras. JavaScript is enabled, links stay inside the same view, and the
 * spinner is hidden once a page finishes loading. The page is requested only when the device is
 * online; otherwise a snackbar reports the connectivity error.
 */
package com.raldanix.android.raldanix.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

public class NotificationWebView extends AppCompatActivity{

    WebView webView;
    String URL="";
    String Title="";
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getStringExtra returns null for a missing extra, which replaces the empty defaults set
        // on the fields.
        Title=getIntent().getStringExtra("title");
        URL=getIntent().getStringExtra("url");
        webView = (WebView)findViewById(R.id.webview);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        webView.getSettings().setJavaScriptEnabled(true);
        setTitle(Title);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // With no connection no page loads, so this callback never runs and the spinner
                // stays visible.
                progressBar.setVisibility(View.GONE);
            }
        });
        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            webView.loadUrl(URL);
        }else{
            CommonUtilities.showSnack(webView,getString(R.string.error_connectivity_details));
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here, by going back; every other item goes to the superclass.
        boolean handled = false;
        int id = item.getItemId();
        // Check if we want to handle this event
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        // If so, return true and don't perform any further processing
        if (handled) {
            return true;
        }
        // Otherwise, pass to superclass
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
