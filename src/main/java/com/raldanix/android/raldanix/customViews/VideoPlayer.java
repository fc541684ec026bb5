/*
 * Full-screen video player screen: it reads a video path from the launching Intent, hands it to a
 * VideoView that has a MediaController attached, and keeps a progress overlay visible until the
 * player reports it is prepared. Once prepared, playback starts and the overlay and the background
 * tint are cleared. A playback error shows a toast and closes the screen, and the close image
 * stops any playback before finishing.
 */
package com.raldanix.android.raldanix.customViews;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

public class VideoPlayer extends AppCompatActivity {

    VideoView videoview;
    MediaController mediacontroller;
    private LinearLayout progress_layer;
    private RelativeLayout layer;
    private ProgressBar progress;
    private ImageView close;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);
        videoview = (VideoView) findViewById(R.id.VideoView);
        mediacontroller = new MediaController(VideoPlayer.this);
        // The launching Intent must carry a "video_link" string extra, because playback depends on
        // it.
        videoview.setVideoPath(getIntent().getExtras().getString("video_link"));
        layer = (RelativeLayout) findViewById(R.id.relative);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress_layer = (LinearLayout) findViewById(R.id.progress_layer);
        close=(ImageView)findViewById(R.id.cross_image);

        // media controller
        mediacontroller.setAnchorView(videoview);
        // The controller is attached to the VideoView and anchored to it, so its play and seek bar
        // appears over the video.
        videoview.setMediaController(mediacontroller);
        mediacontroller.setAnchorView(videoview);

        videoview.requestFocus();
        // Playback begins only here, after the source is prepared, so the loading overlay stays
        // visible for the whole buffering time.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoview.start();
                progress_layer.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                // Clearing the background colour lets the video show through once loading is done.
                layer.setBackgroundColor(Color.TRANSPARENT);

            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                CommonUtilities.showToast(VideoPlayer.this, "Video format not supported");
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });

        //If Cross pressed
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is stopped before finishing, so the player releases the stream rather
                // than staying open while the activity closes.
                if(videoview.isPlaying()){
                    videoview.stopPlayback();
                }
                finish();
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
