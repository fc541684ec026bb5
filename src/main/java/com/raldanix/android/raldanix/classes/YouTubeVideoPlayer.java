package com.raldanix.android.raldanix.classes;

import android.os.Bundle;

import com.raldanix.android.raldanix.R;

/**
 * Shows a YouTube video (extra "video_link") in the web page screen of WebViewClass2.
 */
public class YouTubeVideoPlayer extends WebViewClass2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("link", getIntent().getStringExtra("video_link"))
                .putExtra("header_text", getString(R.string.video_player_title));
        super.onCreate(savedInstanceState);
    }
}
