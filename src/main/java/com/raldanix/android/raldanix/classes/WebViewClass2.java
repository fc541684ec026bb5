/*
 * Loads the page named by the "link" extra into a WebView that has JavaScript and DOM storage
 * turned on, and hides the progress spinner once a page finishes loading. onCreate must run first:
 * it reads the extras, titles the action bar, configures the WebView and then either loads the
 * page or shows a snackbar. Both the up arrow and the back key go through onBackPressed, so they
 * step back through the WebView's history before the screen closes. The activity's pause, resume
 * and destroy calls are passed on to the WebView.
 */
package com.raldanix.android.raldanix.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

/**
 * Shows one web page (extra "link") in a WebView, titled by the extra "header_text". Used for
 * topic videos that are web pages with an embedded player ("video_frame" links). Back walks the
 * page history first. The page (a video's player) pauses with the screen.
 */
public class WebViewClass2 extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    String link, headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_class2);
        link = getIntent().getStringExtra("link");
        headerText = getIntent().getStringExtra("header_text");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A missing "header_text" extra gives an empty title rather than null.
            getSupportActionBar().setTitle(headerText == null ? "" : headerText);
        }
        webView = (WebView) findViewById(R.id.web_view2);
        progressBar = (ProgressBar) findViewById(R.id.web_view2_progress);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets an embedded player start playing when the page loads, without waiting for a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is only ever hidden, never shown again, so later in-page navigations
                // load without it.
                progressBar.setVisibility(View.GONE);
            }
        });

        CommonUtilities._Log(CommonUtilities.logs.e, "WebViewClass2", "link=" + link);
        // Neither failure branch loads a page, so onPageFinished never fires; the spinner has to
        // be hidden here by hand.
        if (link == null || link.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            CommonUtilities.showSnack(webView, getString(R.string.error_somethign_went_wrong));
        } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            webView.loadUrl(link);
        } else {
            progressBar.setVisibility(View.GONE);
            CommonUtilities.showSnack(webView, getString(R.string.error_connectivity_details));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow reuses back handling, so it also walks the page history first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On the first page canGoBack is false, so back closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity finishes tearing down; it must not be used
        // after this call.
        webView.destroy();
        super.onDestroy();
    }
}
