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
 * Shows a YouTube video (extra "video_link") in a WebView that keeps navigation inside it.
 */
public class YouTubeVideoPlayer extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.video_player_title));
        }
        link = getIntent().getStringExtra("video_link");
        webView = (WebView) findViewById(R.id.youtube_web_view);
        progressBar = (ProgressBar) findViewById(R.id.youtube_progress);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        CommonUtilities._Log(CommonUtilities.logs.e, "YouTubeVideoPlayer", "link=" + link);
        if (link == null || link.isEmpty()) {
            CommonUtilities.showToast(this, getString(R.string.error_file_not_supported));
            finish();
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
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        webView.destroy();
        super.onDestroy();
    }
}
