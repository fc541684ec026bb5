/*
 * Plays one video whose address arrives as the "video_link" intent extra, using a VideoView with
 * standard media controls. A progress overlay stays on screen until the player is prepared, then
 * it is removed and playback starts. A playback error shows a toast and closes the screen, and the
 * close icon stops playback before finishing.
 */
package com.raldanix.android.raldanix.classes;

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
    private LinearLayout progress_layer;
    private ProgressBar progress;
    private ImageView close;
    private RelativeLayout layer;
    MediaController mediacontroller;
    VideoView videoview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);
        videoview = (VideoView) findViewById(R.id.VideoView);
        // Creating MediaController
        mediacontroller = new MediaController(this);
        // The launching intent must carry extras; getExtras returns null when it has none, and
        // this line would then throw before the layout is wired.
        String videoURL = getIntent().getExtras().getString("video_link");
        videoview.setVideoPath(videoURL);
        layer = (RelativeLayout) findViewById(R.id.relative);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress_layer = (LinearLayout) findViewById(R.id.progress_layer);
        close = (ImageView) findViewById(R.id.cross_image);
        // set the media controller in the VideoView
        mediacontroller.setAnchorView(videoview);
        videoview.setMediaController(mediacontroller);
        mediacontroller.setAnchorView(videoview);
        videoview.requestFocus();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once preparation completes; starting earlier has nothing
                // ready to play, so the overlay would stay while the video loads.
                videoview.start();
                progress_layer.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                layer.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtilities.showToast(VideoPlayer.this, "Video format not supported");
                finish();
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog or call a completion listener; the activity has already been asked
                // to finish.
                return true;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopPlayback is called only while playing; finish then closes the screen either
                // way.
                if (videoview.isPlaying()) {
                    videoview.stopPlayback();
                }
                finish();

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; when this is called for a change the activity handles
        // itself, the activity is not recreated and the player keeps its state.
        super.onConfigurationChanged(newConfig);
    }
}
