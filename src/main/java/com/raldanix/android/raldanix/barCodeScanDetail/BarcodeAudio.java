/*
 * Shows the media sections of one test, built from a JSON string passed in the launching intent,
 * and lets the user open each one. Video sections go to a separate player activity, audio sections
 * stream in an in-page MediaPlayer, and sections with a nested array open a detail screen.
 * Sections with local_track 1 are tracked per test and user in audio_section_table; they must be
 * played in order and only once, and finishing one marks its row played. Once no unplayed local
 * rows remain, executeQuery posts to the enable_solution service and, on success, deletes the
 * stored audio records. Network state is checked before each play action and by a connectivity
 * receiver that is registered from onResume to onPause.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, completion, prepared, list-item and web-service listener, so every
 * callback below shares the same fields: audioList, pos, mediaPlayer and the views.
 */
public class BarcodeAudio extends AppCompatActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, BarcodeAudioListAdapter.ClickListener, MediaPlayer.OnPreparedListener, OnWebServiceResult {

    RelativeLayout parent, audioLayer;
    RecyclerView audioRecycler;
    TextView quesTitle;
    private TextView seekDuration;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onPrepared from the player's duration; the progress runnable subtracts the current
     * position from it to show the time remaining.
     */
    private int mediaFileLengthInMilliseconds;//length of current played audio

    /**
     * Handler to update UI timer, progress bar etc, calculations
     */
    private final android.os.Handler playerHandler = new android.os.Handler();

    private DBHelper dbhelper;
    private String testId = "", userId, testName = "";

    /**
     * One entry per element of the JSON data array, in the same order, so list index i is
     * section_no i + 1 in the database tables.
     */
    private ArrayList<AudioBarcodeHandler> audioList;
    private BarcodeAudioListAdapter adapter;
    private ImageButton buttonPlayPause;
    private AudioBarcodeHandler handler;
    /**
     * localTrackCount is the number of entries with local_track 1 and is recomputed on each parse.
     * pos is the index of the section last started; onCompletion reads it, and the video result
     * overwrites it.
     */
    private int localTrackCount, pos;
    /**
     * JSON from the intent; onResume parses it only when it is not null.
     */
    private String avData = "";
    private FormBody.Builder formBody;
    /**
     * Set true in onCreate and cleared by the first onResume, so the list is parsed and the
     * completion check runs once per creation, or again whenever the flag is true at resume.
     */
    public static boolean isResumeSectionView;
    WebView transcriptWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isResumeSectionView = true;
        super.onCreate(savedInstanceState);
        dbhelper = CommonUtilities.getDBObject(this);
        setContentView(R.layout.barcode_audio);
        // Keeps the screen awake while the activity is shown, so the display does not time out
        // during listening.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Used together with testId in every database filter and as the beta_id form field.
        userId = SharedPrefManager.getPrefVal(this, "beta_id");
        testName = getIntent().getStringExtra("test_name");
        testId = getIntent().getStringExtra("test_id");
        avData = getIntent().getStringExtra("av_data");
        // Wires the toolbar and views only; the list stays empty until onResume calls setResult.
        init();
    }


    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar was just given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(testName);
        parent = (RelativeLayout) findViewById(R.id.parent);
        audioRecycler = (RecyclerView) findViewById(R.id.audio_recycler);
        audioLayer = (RelativeLayout) findViewById(R.id.audio_layer);
        quesTitle = (TextView) findViewById(R.id.ques_title);
        transcriptWeb = (WebView) findViewById(R.id.transcript_web);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        switch (item.getItemId()) {

            // The toolbar's up arrow runs the same path as the back key, so an open transcript is
            // closed first instead of leaving the screen.
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(BarcodeAudio.this);
                isHandle = true;
                break;

        }
        if (isHandle)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Counts entries whose local_track equals 1; entries without the key count as non-local. If
     * reading an entry throws, the count reached so far is returned.
     */
    private int getLocalTrackCount(JSONArray data) {
        int cnt = 0;
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                if (obj.has("local_track") && obj.getInt("local_track") == 1)
                    cnt++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

    //get played status of video differently saved in local database
    private ArrayList<AudioBarcodeHandler> getSecPlayedList(ArrayList<AudioBarcodeHandler> audioList) {
        // Reads every stored section row for this test and user, ordered by id, so a later row for
        // the same section overwrites an earlier one in the list.
        Cursor c = dbhelper.getTableRecords("audio_section_table", new String[]
                        {"section_no", "played"},
                "test_id = " + quote(testId) + " AND user_id = " + quote(userId), "id");
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                int sec = c.getInt(c.getColumnIndex("section_no"));
                int pl = c.getInt(c.getColumnIndex("played"));
                CommonUtilities._Log(CommonUtilities.logs.e, "BA", "getSecPlayedList sec_no=" + sec + " played=" + pl);
                // section_no is 1-based, while the list is 0-based. For example, section 3 maps to
                // index 2, and a value of 0 or below is clamped to index 0.
                if (sec > 0)
                    sec -= 1;
                else
                    sec = 0;
                // Rows whose section has no list entry, for example section 5 with only 4 entries,
                // are skipped.
                if (audioList.size() > sec) {
                    AudioBarcodeHandler handler = audioList.get(sec);
                    // Only local tracks take the stored played value; any other entry is forced to
                    // 0 even when a row matches it.
                    pl = audioList.get(sec).getLocal_track() == 1 ? pl : 0;
                    handler.setPlayed(pl);
                }

            } while (c.moveToNext());
        }
        // Closed on every path after the read, including when no rows were found.
        c.close();
        return audioList;
    }

    //parse json data of audio links
    public void setResult(String data) {
        // Parses avData into audioList, stores rows for local tracks, applies the saved played
        // flags and attaches a new adapter. Any exception aborts the parse and leaves the previous
        // adapter on screen.
        try {

            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "av_data=" + data);
            JSONObject response = new JSONObject(data);
            JSONArray dataL = response.getJSONArray("data");
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "data=" + dataL.toString());
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "dataL=" + dataL.length());
            // An empty data array changes nothing: the list, the adapter and localTrackCount keep
            // their earlier values.
            if (dataL.length() > 0) {
                audioList = new ArrayList<>();
                localTrackCount = getLocalTrackCount(dataL);
                CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "localTrackCount=" + localTrackCount);
                for (int i = 0; i < dataL.length(); i++) {
                    JSONObject obj = dataL.getJSONObject(i);
                    handler = new AudioBarcodeHandler();
                    handler.setId(obj.has("id") ? obj.getString("id") : "");
                    // ques_title and html are read without a has() check, so an entry missing
                    // either one throws and stops the whole parse.
                    handler.setQues_title(obj.getString("ques_title"));
                    handler.setText(obj.has("text") ? obj.getString("text") : "");
                    handler.setAudio_link(obj.has("audio_link") ? obj.getString("audio_link") : "");
                    handler.setVideo_link(obj.has("video_link") ? obj.getString("video_link") : "");
                    handler.setTranscript(false);
                    handler.setHtml(obj.getString("html"));
                    // The nested array is stored as JSON text; an empty array becomes "", which
                    // barcodeAudioItemClicked reads as having no detail screen.
                    handler.setMain_arr(obj.has("main_arr") && obj.getJSONArray("main_arr").length() > 0 ? obj.getJSONArray("main_arr") + "" : "");
                    handler.setPlayed(0);
                    if (obj.has("local_track") && obj.getInt("local_track") == 1) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "local track 1");
                        handler.setLocal_track(obj.getInt("local_track"));
                        // Rows are inserted only while the stored row count for this test and user
                        // is below localTrackCount. With 3 local tracks and no rows, each of the
                        // three iterations sees 0, 1 and then 2 rows and inserts; on a later parse
                        // the count is 3, so nothing is added.
                        int count = dbhelper.getFullCount("audio_section_table", "test_id = " + quote(testId) + " AND user_id = " + quote(userId));
                        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "count=" + count);
                        if (localTrackCount > count) {
                            //insert into audio_section_table if not inserted earlier
                            dbhelper.insertContentVals("audio_section_table", setContentValues(i + 1, testId, userId, obj.has("audio_link") ? obj.getString("audio_link") : "", obj.has("video_link") ? obj.getString("video_link") : ""));
                        }
                    }
                    audioList.add(handler);
                }
                //set the play status of videos from save values
                audioList = getSecPlayedList(audioList);
                adapter = new BarcodeAudioListAdapter(this, audioList);
                audioRecycler.setAdapter(adapter);
                audioRecycler.setLayoutManager(new LinearLayoutManager(this));
                adapter.setClickListener(BarcodeAudio.this);

            }
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "JSONException=" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult", "Exception=" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * sec is the 1-based position of the entry in the data array; updateSectionValues and ups
     * match rows by this same number.
     */
    public ContentValues setContentValues(int sec, String testId, String userId, String audio, String video) {
        //row for a local track in audio_section_table, not yet played
        CommonUtilities._Log(CommonUtilities.logs.e, "BAD", "setContentValues sec_no=" + sec + " test_id=" + testId + " user_id=" + userId + " audio_link=" + audio + " video_link=" + video);
        ContentValues cv = new ContentValues();
        cv.put("section_no", sec);
        cv.put("test_id", testId);
        cv.put("user_id", userId);
        cv.put("audio_link", audio);
        cv.put("video_link", video);
        cv.put("played", 0);
        return cv;
    }

    @Override
    public void barcodeAudioItemClicked(View v, int position) {
        // A position of -1 is ignored before any list access.
        if (position == -1)
            return;

        // Only the entry just before this one is checked. If index 1 is a local track that has not
        // been played, tapping index 2 shows this dialog; tapping index 3 is allowed when index 2
        // is not a local track.
        if ((position > 0 && audioList.get(position - 1).getLocal_track() == 1 && audioList.get(position - 1).getPlayed() == 0)) {
            CommonUtilities.showDialog(BarcodeAudio.this, "", "The section can only be played sequentially.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.hideDialog();
                }
            }, 1, "ok", "");

        } else if (audioList.get(position).getLocal_track() == 1 && audioList.get(position).getPlayed() == 1) {
            // A local track that is already played cannot be replayed; non-local entries pass this
            // check even when marked played.
            CommonUtilities.showDialog(BarcodeAudio.this, "", "You have already listened this section", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.hideDialog();
                }
            }, 1, "", "");

        } else {
            // Remembered so that onCompletion knows which section finished.
            pos = position;
            // The media kinds are tried in a fixed order: video link, then audio link, then nested
            // array, then a "no media" message.
            if (!audioList.get(position).getVideo_link().equalsIgnoreCase("")) {
                if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                    // Request code 8777 is matched in onActivityResult, and the player hands "pos"
                    // back so doneSection can mark the section played.
                    startActivityForResult(new Intent(BarcodeAudio.this, VideoPlayerExo.class).putExtra("video_link", audioList.get(position).getVideo_link()).
                            putExtra("isCloseAfterCompletion", true).putExtra("pos", position), 8777);
                    audioLayer.setVisibility(View.GONE);
                } else {
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                }
            } else if (!audioList.get(position).getAudio_link().equalsIgnoreCase("")) {
                // Re-enabled here because doneSection disables the button after a local track
                // finishes.
                buttonPlayPause.setEnabled(true);
                if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                    quesTitle.setText(audioList.get(position).getQues_title());
                    // Stops any audio that is playing before setAudioPlayPause replaces the
                    // player.
                    resetMediaPlayer();

                    //now to play audio file with url
                    setAudioPlayPause(position);
                } else {
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                }

            } else if (!audioList.get(position).getMain_arr().equalsIgnoreCase("")) {
                startActivity(new Intent(BarcodeAudio.this, BarcodeAudioDetail.class).putExtra("sec_name", audioList.get(position).getQues_title()).
                        putExtra("sec_no", position + 1).putExtra("test_id", testId).putExtra("main_arr", audioList.get(position).getMain_arr()));
                audioLayer.setVisibility(View.GONE);

            } else {
                CommonUtilities.ShowSnackBar(parent, "No media available.", true);
            }
        }
    }

    private void setAudioPlayPause(int position) {
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            // The loading dialog is cleared in onPrepared, in the error listener, in the catch
            // block, in onPause or by the receiver when the network drops.
            CommonUtilities.showLoading(BarcodeAudio.this, null, "Please wait...", false, false);
            audioLayer.setVisibility(View.VISIBLE);
            try {
                //media player object
                if (mediaPlayer != null)
                    mediaPlayer.release();
                // A fresh player is created for each section after the old one is released, so
                // listeners and the data source never carry over between sections.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        CommonUtilities.hideLoading();
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call onCompletion and the section is not counted as finished.
                        return true;
                    }
                });
                mediaPlayer.setDataSource(audioList.get(position).getAudio_link());//setting audio url
                mediaPlayer.setOnPreparedListener(this);
                // Returns immediately; playback begins in onPrepared once enough of the stream is
                // buffered.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                CommonUtilities.hideLoading();
                e.printStackTrace();
            }
        } else {
            audioLayer.setVisibility(View.GONE);
            stopMediaPlayer();
            CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
        }
    }

    //stop and reset the playing audio before another one is played
    public void resetMediaPlayer() {
        // Acts only while audio is playing; reset puts the player back into its idle state.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.reset();
                buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
            }
        }
    }

    //for pause/play on current playing audio
    public void startMedia() {
        // Toggles playback and swaps the button icon: ic_audio while paused, ic_barcode_pause
        // while playing.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);

            } else {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_audio);

            }
            // Schedules countdown updates only if the player is playing after the toggle.
            primarySeekBarProgressUpdater();//update progress data
        }
    }

    @Override
    public void menuIconClicked(View v, int position) {
        // Opens the transcript of an entry. Playback is paused first, and nothing is shown unless
        // doneSection has set the transcript flag.
        CommonUtilities._Log(CommonUtilities.logs.e, "menuIconClicked", "position=" + position + " transcript=" + audioList.get(position).getHtml()
        );
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            stopMediaPlayer();
            // The flag is set only by doneSection, for non-local entries that have html, so a
            // transcript opens only after its audio has finished.
            if (audioList.get(position).getTranscript()) {
                setUpWebView(audioList.get(position).getHtml());

            }
        } else {
            CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
        }
    }

    private void setUpWebView(final String data) {

        // The transcript replaces both the list and the player bar; onBackPressed restores them.
        audioRecycler.setVisibility(View.GONE);
        audioLayer.setVisibility(View.GONE);
        transcriptWeb.setVisibility(View.VISIBLE);
        try {
            transcriptWeb.getSettings().setJavaScriptEnabled(true);
            transcriptWeb.clearCache(true);
            transcriptWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Together with clearCache, this makes each transcript load fresh instead of from the
            // WebView cache.
            transcriptWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            transcriptWeb.getSettings().setAllowFileAccess(true);
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // Long presses are consumed, so no text selection or context menu appears on the
            // transcript.
            transcriptWeb.setLongClickable(false);
            transcriptWeb.setWebChromeClient(new WebChromeClient());
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The html is passed as data with a null encoding, so it is not
                    // base64-decoded.
                    transcriptWeb.loadData(data, "text/html", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open transcript and restores the list and player; only a second
        // back leaves the screen.
        if (transcriptWeb.isShown()) {
            transcriptWeb.setVisibility(View.GONE);
            audioRecycler.setVisibility(View.VISIBLE);
            audioLayer.setVisibility(View.VISIBLE);
            // Blanks the page so the old transcript is not shown briefly when the next one opens.
            transcriptWeb.loadUrl("about:blank");
        } else {
            if (transcriptWeb != null) {
                transcriptWeb.stopLoading();
                transcriptWeb.removeAllViews();
                // The WebView is destroyed before the activity finishes, releasing its resources.
                transcriptWeb.destroy();
            }
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
    }

    /**
     * seekDuration is still null on the first call, so the reset only happens if this runs again.
     */
    private void initView() {

        //Initializing seekDuration.
        if (seekDuration != null) {
            seekDuration.setText("");
        }

        buttonPlayPause = (ImageButton) findViewById(R.id.play_pause);

        buttonPlayPause.setOnClickListener(this);

        seekDuration = (TextView) findViewById(R.id.seek_duration);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // When offline at completion, the section is not marked done; the player is only paused.
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            CommonUtilities._Log(CommonUtilities.logs.e, "media player", "d=" + mediaPlayer.getDuration() + " c=" + mediaPlayer.getCurrentPosition());

            // A section counts as finished only when the player stopped within one second of the
            // end. For example, duration 180000 and position 179500 give 500, which is under 1000,
            // so doneSection runs.
            if (adapter != null && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 1000)
                doneSection(pos);
        } else
            stopMediaPlayer();
    }

    public void onPrepared(MediaPlayer mp) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onPrepared", "=onPrepared");
        CommonUtilities.hideLoading();
        // Saved for the countdown before startMedia begins playback.
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); //gets the song length in milliseconds from URL

        // The new player is not yet playing, so startMedia starts it and sets the pause icon.
        startMedia();

    }

    /**
     * Pauses without releasing, so the play button can resume from the same position.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.ic_audio);
            }
        }
    }

    /**
     * Method to update progress.
     */
    private void primarySeekBarProgressUpdater() {

        // Each runnable calls this again first, so updates keep firing once a second while playing
        // and stop after a pause or completion.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                    // Shows time remaining, not time played.
                    int duration = mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition();
                    seekDuration.setText(formatMilliSecond(duration));
                }
            };
            playerHandler.postDelayed(notification, 1000);

        }

    }

    /**
     * Method to convert milliseconds to time format
     *
     * @param milliseconds long
     * @return String   [h:]m:ss
     */
    public static String formatMilliSecond(long milliseconds) {
        // Converts milliseconds to text. For example, 3725000 gives 1 hour, 2 minutes and 5
        // seconds, so "1:2:05", and 65000 gives "1:05".
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Only seconds get a leading zero; minutes and hours are printed unpadded.
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        CommonUtilities._Log(CommonUtilities.logs.e, "time", "=" + finalTimerString);
        return finalTimerString;
    }

    @Override
    public void onClick(View v) {

        // Play/pause is blocked while offline because the audio streams from a URL.
        if (v.getId() == R.id.play_pause) {
            if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                startMedia();
            } else {
                CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
            }
        }
    }

    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume", "onResume");
        super.onResume();
        // Registered on each resume and paired with unregisterReceiver in onPause.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Parses only when the flag is set, then checks whether all local sections are already
        // played, which can trigger the solution request right away.
        if (isResumeSectionView) {
            isResumeSectionView = false;
            if (avData != null)
                setResult(avData);

            //now check the video sections if all played then execute query
            executeQuery();
        }
    }

    private void doneSection(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "doneSection played=" + 1 + " sec=" + pos);
        // Ignores the call until the list and adapter exist and pos is within range.
        if (adapter != null && audioList != null && audioList.size() > pos) {
            if (audioList.get(pos).getLocal_track() == 1) {
                // Disabled because a played local track may not be replayed;
                // barcodeAudioItemClicked enables it again for the next audio section.
                buttonPlayPause.setEnabled(false);
                // The database uses 1-based section numbers, so index 0 becomes section 1.
                updateSectionValues(pos + 1);
                audioList.get(pos).setPlayed(1);
                adapter.notifyDoneSection(pos, 1);

                //now check the video sections if all played then execute query
                executeQuery();
            } else {
                // Non-local entries are never stored as played; instead, finishing them unlocks
                // the transcript icon when html is present.
                if (!TextUtils.isEmpty(audioList.get(pos).getHtml())) {
                    audioList.get(pos).setTranscript(true);
                    adapter.notifyData(pos);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        // Clears any loading dialog and pauses audio so nothing keeps playing while the activity
        // is not visible.
        CommonUtilities.hideLoading();
        stopMediaPlayer();
        super.onPause();
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException if the receiver
            // is not registered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Drops pending progress runnables before the player is released, so none runs against a
        // released player.
        playerHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Responds to connectivity changes: on loss it clears loading, pauses audio and shows the
     * no-network snackbar; on connection it only logs.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (!NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) {
                    CommonUtilities.hideLoading();
                    stopMediaPlayer();
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet disconnected");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "onReceive=", "internet connected");
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception=", e.toString());
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled or other results leave the played flags unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    default:
                        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "default");
                        break;

                    case 8777:
                        // The video player returns the index it was given, and doneSection uses it
                        // to mark that section played.
                        if (data.hasExtra("pos")) {
                            pos = data.getIntExtra("pos", 0);
                            doneSection(pos);//to update the played status
                        }
                        break;
                }

                break;

        }
    }

    private void executeQuery() {
        // Tests without local tracks never call the service.
        if (localTrackCount <= 0) return;
        // Counts stored section rows for this test and user that are still unplayed.
        int count = dbhelper.getFullCount("audio_section_table", "test_id = " + quote(testId) + " AND user_id = " + quote(userId) + " AND played = '0'");
        CommonUtilities._Log(CommonUtilities.logs.e, "BA", "onResume count=" + count);
        // Returns while any local section is unplayed, so the request fires only once every row
        // has played set to 1.
        if (count > 0) return;
        if (NetworkStatus.getInstance(BarcodeAudio.this).isConnectedToInternet()) { //service call to enable solution button
            formBody = new FormBody.Builder()
                    .add("testid", testId)
                    .add("beta_id", SharedPrefManager.getPrefVal(BarcodeAudio.this, "beta_id"));
            // The result comes back through getWebResponse with SERVICE_TYPE.ENABLE_SOLUTION.
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/mode_test_questions.php/enable_solution", formBody, CommonUtilities.SERVICE_TYPE.ENABLE_SOLUTION, this);
            // The call object is passed to showLoading along with the dialog text.
            CommonUtilities.showLoading(this, call, "Please wait...", false, false);
            call.execute();
        } else {
            CommonUtilities.showDialog(BarcodeAudio.this, "", Constants.NO_NETWORK);
        }
    }

    //callback from service call
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isCompleted) {
        // Called when the enable_solution request returns; the loading dialog opened by
        // executeQuery is cleared first.
        CommonUtilities.hideLoading();

        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("success") == 1) {
                // Stored audio rows for this test and user are removed only when success is 1, so
                // a failed request leaves them in place and executeQuery can send it again on the
                // next check.
                dbhelper.deleteAudioRecords(testId, userId);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BA-result", "e=" + e.toString());
        }
        // A dialog is shown whether or not parsing succeeded, with text built by checkErrorMessage
        // from the raw result.
        CommonUtilities.showDialog(this, "", CommonUtilities.checkErrorMessage(result));
    }

    /**
     * Marks a section played in audio_section_table only after checking audio_table. For example,
     * section 2 with no unplayed audio_table rows for this test and user is updated.
     */
    public void updateSectionValues(int sec) {

        int count = dbhelper.getFullCount("audio_table", "section_no = '" + sec + "' AND test_id = " + quote(testId) + " AND user_id = " + quote(userId) + " AND played = '0'");
        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "count=" + count);
        if (count < 1) {//no unplayed tracks left in this section, mark the section as played
            ContentValues cv = new ContentValues();
            cv.put("played", 1);
            dbhelper.updateRecords("audio_section_table", cv, "section_no = '" + sec + "' AND test_id = " + quote(testId) + " AND user_id = " + quote(userId), null);
            CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");
        }
    }

    /**
     * Sets played to 1 for the given section in both audio_table and audio_section_table for this
     * test and user, without checking either table first.
     */
    public void ups(int sec) {
        ContentValues cv = new ContentValues();
        cv.put("played", 1);
        dbhelper.updateRecords("audio_table", cv, "section_no = '" + sec + "' AND test_id = " + quote(testId) + " AND user_id = " + quote(userId), null);
        dbhelper.updateRecords("audio_section_table", cv, "section_no = '" + sec + "' AND test_id = " + quote(testId) + " AND user_id = " + quote(userId), null);
        CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");

    }

    private static String quote(String value) {
        // Wraps the value in single quotes and doubles any quotes inside it; a null value becomes
        // the quoted text 'null', since String.valueOf(null) gives "null".
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
