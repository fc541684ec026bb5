/*
 * Resolves a stream address from the Intent, sets the title, and finishes at once with a toast
 * when no address was found. Otherwise it attaches the media controls and the prepared, completion
 * and error listeners before handing the URI to VideoView. Preparation runs asynchronously: the
 * progress bar shows until onPrepared starts playback. onPause pauses and onDestroy stops
 * playback. The caller gets a result only when it asked for close-after-completion.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

/**
 * Plays one video or audio stream with the framework's VideoView and media controls. The address
 * comes from the intent data, or else the extra "link", or else "video_link" (callers use all
 * three). Extras: video_name (title), for_video (a video rather than a sound clip),
 * isCloseAfterCompletion with pos: when playback completes the screen closes with RESULT_OK and
 * the same "pos" extra (request 8777 of the audio screens).
 */
public class VideoPlayerExo extends AppCompatActivity {

    VideoView videoView;
    ProgressBar progress;
    TextView videoTitle;
    MediaController mediaController;
    /**
     * Stays empty when neither the Intent data nor either extra holds an address, and onCreate
     * then closes the screen.
     */
    String link = "";
    boolean isCloseAfterCompletion, forVideo;
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_exo);

        Intent intent = getIntent();
        if (intent.getData() != null) {
            link = intent.getData().toString();
        } else if (!TextUtils.isEmpty(intent.getStringExtra("link"))) {
            link = intent.getStringExtra("link");
        } else if (!TextUtils.isEmpty(intent.getStringExtra("video_link"))) {
            link = intent.getStringExtra("video_link");
        }
        forVideo = intent.getBooleanExtra("for_video", false);
        isCloseAfterCompletion = intent.getBooleanExtra("isCloseAfterCompletion", false);
        // Defaults to 0 when absent; it is only returned to the caller, never used for playback.
        pos = intent.getIntExtra("pos", 0);
        String name = intent.getStringExtra("video_name");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(TextUtils.isEmpty(name) ? getString(R.string.video_player_title) : name);
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        progress = (ProgressBar) findViewById(R.id.video_progress);
        videoTitle = (TextView) findViewById(R.id.video_player_name);
        videoTitle.setText(name == null ? "" : name);
        // The title line shows only for a sound clip that has a name. Videos and unnamed clips
        // rely on the action bar title.
        videoTitle.setVisibility(forVideo || TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);

        CommonUtilities._Log(CommonUtilities.logs.e, "VideoPlayerExo", "link=" + link + " for_video=" + forVideo);
        // The check runs before any player is set up, and the return keeps the listeners from
        // being attached after finish.
        if (link.isEmpty()) {
            CommonUtilities.showToast(this, getString(R.string.error_file_not_supported));
            finish();
            return;
        }

        mediaController = new MediaController(this);
        // Anchoring to the VideoView positions the controls over the video area.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                // Playback starts on its own as soon as the stream is prepared, and the spinner is
                // hidden at the same time.
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without the flag the screen stays open when playback ends, and the user can
                // replay with the controls.
                if (isCloseAfterCompletion) {
                    // The pos extra is echoed back so the calling screen knows which item
                    // finished.
                    setResult(RESULT_OK, new Intent().putExtra("pos", pos));
                    finish();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtilities.showToast(VideoPlayerExo.this, "Video format not supported");
                finish();
                // Returning true tells VideoView the error was handled, so it does not show its
                // own error dialog.
                return true;
            }
        });
        // Setting the URI starts asynchronous preparation, which later triggers onPrepared or
        // onError.
        videoView.setVideoURI(Uri.parse(link));
        videoView.requestFocus();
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
        // Playback is paused when the screen leaves the foreground. There is no matching resume,
        // so the user restarts it with the controls.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stopping playback releases the media player before the activity goes away.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
