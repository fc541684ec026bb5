/*
 * Shows one section of a test as a list of audio and video items and plays them in order while
 * saving progress in a local SQLite table. On the first visit, the JSON array passed in the
 * launching intent is turned into rows of audio_table. Those rows are then read back through the
 * DB helper into the adapter. A video item is handed to a separate player activity, and its result
 * comes back through onActivityResult. An audio item is streamed through an ExoPlayer that is
 * built fresh for each item. When an item finishes, activeForPlay marks it played and moves to the
 * next item, or after the last item marks the section played in audio_section_table. Click
 * handling, player callbacks and the progress loop all share the fields pos, exoPlayer and
 * bIsPlaying.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item taps from the adapter arrive in AudioDetailItemClicked. The ExoPlayer.Listener methods on
 * the activity itself are empty; player events are handled by the anonymous listener that
 * initPlayer installs.
 */
public class BarcodeAudioDetail extends AppCompatActivity implements QuestionAudioDetailAdapter.ClickListener, ExoPlayer.Listener{
    private String userId;
    private String secName;
    private int secNo;
    private String testId;
    private DBHelper dbhelper;
    private RelativeLayout parent;
    private TextView instructionText;
    private QuestionAudioDetailAdapter adapter;
    List<AudioDetailHandler> list;
    /**
     * Index into list of the item being played. It is set by a tap or by the video result, and
     * activeForPlay reads it to know which row to mark.
     */
    private int pos;
    /**
     * Raw JSON text from the "main_arr" extra. It is parsed only when the section has no rows yet.
     */
    private String mainArr;
    private LinearLayout audioLayer;
    private ExoPlayer exoPlayer;
    private final Handler playerHandler = new Handler();
    /**
     * Drives the play/pause toggle and keeps the progress loop alive. Once it turns false, the
     * loop stops at its next tick.
     */
    private boolean bIsPlaying = false;
    /**
     * Nothing in this class changes this, so playback starts as soon as a player is built.
     */
    private boolean bAutoplay = true;
    private SeekBar seekBar;
    public int mediaFileLengthInMilliseconds;
    private Handler handler;
    private ImageButton buttonPlayPause;
    private TextView seekDuration;
    private  StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Makes updateSectionValues alternate. A call that completes the section sets this flag, and
     * the next call only clears it again.
     */
    private boolean isSecValUpdated = false;
    RecyclerView rec_quesList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BarcodeAudio.isResumeSectionView = true;
        super.onCreate(savedInstanceState);
        // Keeps the display awake so the screen does not sleep during long playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dbhelper = CommonUtilities.getDBObject(this);
        setContentView(R.layout.activity_audio_detail);

        // userId, secNo and testId together scope every audio_table query and update in this
        // class. secNo falls back to 0 when the extra is missing.
        userId = SharedPrefManager.getPrefVal(this,"beta_id");
        secName = getIntent().getStringExtra("sec_name");
        secNo = getIntent().getIntExtra("sec_no", 0);
        testId = getIntent().getStringExtra("test_id");
        mainArr = getIntent().getStringExtra("main_arr");

        CommonUtilities._Log(CommonUtilities.logs.e,"BAD","secName="+secName+" secNo="+secNo+" testId="+testId+" userId="+userId);
        CommonUtilities._Log(CommonUtilities.logs.e,"BAD","main_arr="+mainArr);
        // Seeding must come before getAudioDetailBean so that a first visit loads the rows just
        // inserted. setViews runs last because it needs both list and adapter.
        setAudioValues();
        list = dbhelper.getAudioDetailBean(secNo, testId, userId);
        init();
        setAdapter();
        setViews();
    }
    /**
     * Sets up the toolbar with an up arrow and the section name as title, then caches the views
     * used by playback.
     */
    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(secName);
        parent=(RelativeLayout)findViewById(R.id.parent);
        audioLayer=(LinearLayout)findViewById(R.id.audio_layer);
        instructionText=(TextView) findViewById(R.id.instruction_text);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        buttonPlayPause = (ImageButton)findViewById(R.id.ib_playPause);
    }
    public void setAdapter(){
        rec_quesList=(RecyclerView)findViewById(R.id.rec_quesList);
        adapter = new QuestionAudioDetailAdapter(this,list);
        adapter.setClickListener(this);
        rec_quesList.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            CommonUtilities.hideKeyboard(this);
            flag = true;
        }
        if (flag) {
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Each element of the main array becomes one type 1 part row, followed by one type 2 row for
     * each entry of its ques_arr, and all of these share part_no i+1. For example, two parts with
     * 3 and 2 questions give 2 + 5 = 7 rows. A missing key or malformed text is caught and logged,
     * and rows inserted before the failure stay in the table.
     */
    public void setAudioValues(){
        try{
            int count = dbhelper.getFullCount("audio_table", "section_no = '" + secNo + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId));
            CommonUtilities._Log(CommonUtilities.logs.e,"BAD","count="+count);
            // A count above zero means this section was already seeded for this user and test.
            // Skipping the insert keeps the played flags from earlier visits.
            if(count<=0){
                JSONArray array = new JSONArray(mainArr);
                CommonUtilities._Log(CommonUtilities.logs.e,"BAD","main_arr length="+array.length());
                for(int i=0;i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    CommonUtilities._Log(CommonUtilities.logs.e,"BAD","main loop="+i);
                    // The part's instruction is copied onto each of its question rows, so any row
                    // can fill the instruction text when it plays.
                    String inst = obj.getString("instruction");
                    // Parts are numbered from 1
                    dbhelper.insertContentVals("audio_table",setContentValues(1,secNo,i+1,testId,userId,inst,obj.getString("audio_link"),obj.getString("video_link"),"",0));
                    JSONArray array1 = obj.getJSONArray("ques_arr");
                    CommonUtilities._Log(CommonUtilities.logs.e,"BAD","ques_arr length="+array1.length());
                    for(int j=0;j<array1.length();j++){
                        CommonUtilities._Log(CommonUtilities.logs.e,"BAD","que loop="+j);
                        JSONObject obj1 = array1.getJSONObject(j);
                        dbhelper.insertContentVals("audio_table",setContentValues(2,secNo,i+1,testId,userId,inst,obj1.getString("audio_link"),obj1.getString("video_link"),obj1.getString("id"),obj1.getInt("ques")));
                    }
                }
            }else {
                CommonUtilities._Log(CommonUtilities.logs.e,"BAD","already inserted");
            }
        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e,"BAD","setAudioValues e="+e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Builds one audio_table row. played always starts at 0. A part row carries an empty question
     * id and question number 0.
     */
    public ContentValues setContentValues(int type,int sec_no,int part_no,String test_id,String user_id,String inst,String aidLink,String vidLink,String ques_id,int ques_no){
        CommonUtilities._Log(CommonUtilities.logs.e,"BAD","setContentValues type="+type+" sec_no="+sec_no+" part_no="+part_no+" test_id="+test_id+" user_id="+user_id+" inst="+inst+" audio_link="+aidLink+" video_link="+vidLink+" ques_id="+ques_id+" ques_no="+ques_no);
        ContentValues cv = new ContentValues();
        cv.put("type",type);
        cv.put("section_no",sec_no);
        cv.put("part_no",part_no);
        cv.put("test_id",test_id);
        cv.put("user_id",user_id);
        cv.put("instructions",inst);
        cv.put("audio_link",aidLink);
        cv.put("video_link",vidLink);
        cv.put("question_id",ques_id);
        cv.put("ques_no",ques_no);
        cv.put("played",0);
        return cv;
    }
    /**
     * Filters on type, section, part, test, user and unplayed. Strings are quoted through
     * sqlLiteral and the numbers are inserted as quoted text. The count is only logged. If no row
     * matches, the subquery yields NULL and the UPDATE changes nothing.
     */
    public void updateAudioValues(int type,int sec_no,int part_no,String test_id,String user_id,int played){
        int count=dbhelper.getFullCount("audio_table", "type = '"+type+"' AND section_no = '" + sec_no + "' AND part_no = '" + part_no + "' AND test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id) + " AND played = '0'");
        CommonUtilities._Log(CommonUtilities.logs.e,"updateAudioValues","count="+count);
        String whereClause = " WHERE type = '"+type+"' AND section_no = '" + sec_no + "' AND part_no = '" + part_no + "' AND test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id) + " AND played = '0'";
        // Marks only the first unplayed matching row
        String sql = "UPDATE audio_table SET played = '"+played+"' WHERE id = (SELECT id FROM audio_table"+whereClause+" order by id ASC LIMIT 1)";
        dbhelper.updateWithRawQuery(sql);
        CommonUtilities._Log(CommonUtilities.logs.e,"updateAudioValues","table updated");
    }
    /**
     * Sets played on a single row picked by its primary id. The count is only logged.
     */
    public void updateAudioValues(int id,int played){
        ContentValues cv;
        int count=dbhelper.getFullCount("audio_table", "id = '"+id+"'");
        CommonUtilities._Log(CommonUtilities.logs.e,"updateAudioValues","count="+count);
        cv = new ContentValues();
        cv.put("played",played);
        String where = "id = '"+id+"'";
        dbhelper.updateRecords("audio_table",cv,where,null);
        CommonUtilities._Log(CommonUtilities.logs.e,"updateAudioValues","table updated");
    }
    /**
     * Called after the last item finishes. If no unplayed rows remain for this section, it marks
     * the section played and offers to close. For example, if the first call finds 0 unplayed rows
     * it updates the table and sets the flag; a second call just clears the flag; a third call
     * checks the table again.
     */
    public void updateSectionValues(){
        ContentValues cv;
        CommonUtilities._Log(CommonUtilities.logs.e,"updateSectionValues","isSecValUpdated="+isSecValUpdated);
        if(isSecValUpdated){
            isSecValUpdated = false;
        }else {
            int count = dbhelper.getFullCount("audio_table", "section_no = '" + secNo + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId) + " AND played = '0'");
            CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "count=" + count);
            // If any row is still unplayed, for instance because an item was left before it
            // finished, the section is not marked complete.
            if (count < 1) {
                cv = new ContentValues();
                cv.put("played", 1);
                String where = "section_no = '" + secNo + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId);
                dbhelper.updateRecords("audio_section_table", cv, where, null);
                CommonUtilities._Log(CommonUtilities.logs.e, "updateSectionValues", "table updated");
                isSecValUpdated = true;
                CommonUtilities.showDialog(this, "", "Section completed, Move to next section?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtilities.hideDialog();
                        finish();
                    }
                }, 1);
            }
        }
    }
    /**
     * Resumes at the first unplayed row. A type 1 row first asks whether the user is ready, and
     * "No" closes the screen. A type 2 row starts at once with no prompt. For example, played
     * flags 1,1,0 start the item at index 2. If every row is played, nothing starts.
     */
    public void setViews(){
        int i;
        for(i=0;i<list.size();i++){
            if(list.get(i).getPlayed()==0){
                if(list.get(i).getType()==1) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "QADA", "type1 performClick" + i);
                    final int finalI = i;
                    CommonUtilities.showDialog(this, "", "Are you ready to begin?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            adapter.performAutoClick(finalI, true);
                            adapter.notifyData();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            finish();
                        }
                    },2,"Yes","No",0);

                    // Stops after the first unplayed row of type 1 or 2. Unplayed rows of any
                    // other type are passed over.
                    break;
                }else if(list.get(i).getType()==2){
                    CommonUtilities._Log(CommonUtilities.logs.e, "QADA", "type1 active click" + i);
                    adapter.performAutoClick(i,false);
                    adapter.notifyData();
                    break;
                }
            }
        }
    }
    @Override
    public void AudioDetailItemClicked(View view, int position) {
        if(position == -1){
            return;
        }
        pos=position;
        buttonPlayPause.setEnabled(true);
        if(!list.get(pos).getVideo_link().equalsIgnoreCase("") ) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                // pos travels to the player and back, so onActivityResult knows which item
                // finished. Request code 8777 is what onActivityResult checks for.
                startActivityForResult(new Intent(this,VideoPlayerExo.class).putExtra("video_link",list.get(pos).getVideo_link()).putExtra("isCloseAfterCompletion",true).putExtra("pos", pos), 8777);
            } else {
                CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
            }
        }else if(!list.get(pos).getAudio_link().equalsIgnoreCase("") ) {
                if(NetworkStatus.getInstance(this).isConnectedToInternet())
                {
                    instructionText.setText(list.get(pos).getInstruction());

                    CommonUtilities.showLoading(this,null,"",false,false);
                    // The previous player is released before a new one is built, so only one
                    // stream is open at a time. The loading spinner stays up until the new player
                    // reports STATE_READY.
                    releaseExoPlayer();
                    setAudioPlayer(list.get(pos).getAudio_link());
                }
                else {
                    CommonUtilities.ShowSnackBar(parent, Constants.NO_NETWORK, true);
                }
            }else {
                CommonUtilities.ShowSnackBar(parent, "No media available.", true);
        }
    }

    /**
     * The size check keeps pos inside the list. The item is marked played in memory, in
     * audio_table by primary id, and in the adapter. If the next item is a part header, the user
     * is asked before it starts; otherwise it starts at once. For example, with 5 items and pos 4
     * there is no next item, so the section check runs instead.
     */
    private void activeForPlay() {
        if(adapter != null && list!=null && list.size()>pos){
            list.get(pos).setPlayed(1);
            updateAudioValues(list.get(pos).getPrimary_id(),1);
            adapter.updatePlayed(pos);
            if(list.size()>pos+1){
                if(list.get(pos+1).getType()==1) {
                    CommonUtilities.showDialog(this, "", "Do you want to continue to the next part?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            adapter.performAutoClick(pos+1,true);
                            adapter.notifyData();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            finish();
                        }
                    },2,"Yes","No",0);

                }else {
                    adapter.performAutoClick(pos+1,true);
                    adapter.notifyData();

                }
            }else {
                adapter.notifyData();
                updateSectionValues();
            }
        }
    }

    /**
     * Runs on each connectivity change. Going offline hides the spinner, pauses playback and shows
     * a snackbar. Coming back online only logs, and playback does not resume by itself.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                if(NetworkStatus.getInstance(BarcodeAudioDetail.this).isConnectedToInternet()){
                    CommonUtilities._Log(CommonUtilities.logs.e,"onReceive=","internet connected");
                }
                else {
                    CommonUtilities.hideLoading();
                    pauseExoPlayer();
                    CommonUtilities.ShowSnackBar(parent,Constants.NO_NETWORK,true);
                    CommonUtilities._Log(CommonUtilities.logs.e,"onReceive=","internet disconnected");
                }
            }
            catch (Exception e){
                CommonUtilities._Log(CommonUtilities.logs.e,"Exception=",e.toString());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so network changes are watched only while
        // the screen is in the foreground.
        registerReceiver(receiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e,"state","pause");
        CommonUtilities.hideLoading();
        // Playback is paused when the screen is left and is not resumed in onResume; the user taps
        // play to continue.
        pauseExoPlayer();
        super.onPause();
        try
        {
            // A failure to unregister is printed instead of being thrown out of onPause.
            unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the stream when the screen closes.
        releaseExoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 8777 counts. A cancelled video leaves its item
        // unplayed. The hasExtra check means the default 0 is never what sets pos.
        if (resultCode == Activity.RESULT_OK && requestCode == 8777 ) {
            if(data.hasExtra("pos")){
                pos = data.getIntExtra("pos",0);
                activeForPlay();
            }
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }

    /**
     * Runs from STATE_ENDED. When offline it pauses instead of completing. An ending counts only
     * within 1000 ms of the duration. For example, duration 120000 and position 119500 leave 500,
     * so the item completes. A stream that stops at 90000 leaves 30000, so the item stays
     * unplayed.
     */
    private void onCompleteAudio() {
        if(NetworkStatus.getInstance(this).isConnectedToInternet()) {
            buttonPlayPause.setImageResource(R.drawable.ic_audio);

            CommonUtilities._Log(CommonUtilities.logs.e, "media player", "d=" + exoPlayer.getDuration() + " c=" + exoPlayer.getCurrentPosition());
            // Only treat as completed when playback reached (nearly) the end
            if(adapter!=null && (exoPlayer.getDuration()-exoPlayer.getCurrentPosition()) < 1000 ) {
                // Disabled so a finished item cannot be restarted. AudioDetailItemClicked enables
                // the button again for the next item.
                buttonPlayPause.setEnabled(false);
                activeForPlay();
            }
        }else
            pauseExoPlayer();
    }

    /**
     * Back always asks for confirmation. "No" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        CommonUtilities.showDialog(this, "", "Do you want to exit?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideDialog();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideDialog();
            }
        }, 2, "Yes", "No", 0);
    }

    /**
     * Builds the player for the link and, since autoplay is set, starts it right away and starts
     * the progress loop.
     */
    private void setAudioPlayer(String audioLink) {
        initPlayer(audioLink);
        if (this.bAutoplay)
        {
            if (this.exoPlayer != null) {
                this.exoPlayer.setPlayWhenReady(true);

                bIsPlaying = true;
                setProgress();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }


    /**
     * Wires the play button, the seek bar and the remaining-time label. initPlayer calls this each
     * time it builds a new player.
     */
    private void initMediaControls(){
        initPlayButton();
        initSeekBar();
        seekDuration = (TextView) findViewById(R.id.seek_duration);
    }

    /**
     * Formats milliseconds as h:mm:ss, or as mm:ss under one hour. For example, 3725000 ms gives
     * 3725 s and "1:02:05", and 65000 gives "01:05". A negative input such as -1500 gives -1 s,
     * which is clamped to "00:00".
     */
    private String stringForTime(int timeMs) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (seconds < 0) { seconds = 0; }
        if (minutes < 0) { minutes = 0; }
        if (hours < 0) { hours = 0; }
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Resets the bar and starts a loop that reposts itself every 300 ms while a player exists and
     * bIsPlaying is true. Otherwise it stops without reposting. For example, duration 95000 and
     * position 30000 give max 95, progress 30 and the label "01:05".
     */
    private void setProgress() {
        seekBar.setProgress(0);
        // The seekBar works in seconds, the player reports milliseconds.
        seekBar.setMax(0);
        seekBar.setMax((int) exoPlayer.getDuration()/1000);
        handler = new Handler();
        // Update the progress bar and remaining time every 300 ms while playing

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null && BarcodeAudioDetail.this.bIsPlaying) {
                            seekBar.setMax(0);
                            int getDuration = (int) exoPlayer.getDuration();
                            int getCurrentProgress = (int) exoPlayer.getCurrentPosition();
                            seekBar.setMax((int) getDuration/1000);
                            seekBar.setProgress((int) getCurrentProgress/1000);
                            seekDuration.setText(stringForTime((int) (getDuration - getCurrentProgress)));

                            handler.postDelayed(this, 300);


                }
            }
        });

    }

    /**
     * Only changes flagged as coming from the user reach the seek call. Touch input is consumed
     * before it can produce such changes.
     */
    private void initSeekBar() {
        // Consume touches so the user cannot seek
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        seekBar.requestFocus();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                // Progress is in seconds, so it is converted back to milliseconds for the player.
                exoPlayer.seekTo(progress*1000);
            }
        });
        seekBar.setMax(0);
        seekBar.setMax((int) exoPlayer.getDuration()/1000);

    }

    /**
     * Starts with the pause icon because playback begins at once. Each tap toggles play and pause.
     */
    private void initPlayButton() {
        buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
        buttonPlayPause.requestFocus();
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseExoPlayer();
            }
        });
    }

    /**
     * Toggles on bIsPlaying. Resuming calls setProgress again because the earlier loop stopped
     * itself when the flag went false.
     */
    private void playPauseExoPlayer() {
        if (exoPlayer == null)
            return;
        if (bIsPlaying) {

            CommonUtilities._Log(CommonUtilities.logs.e,"IsPlay","1");
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            exoPlayer.setPlayWhenReady(false);
            bIsPlaying = false;
        }
        else {
            CommonUtilities._Log(CommonUtilities.logs.e,"IsPlay","2");
            buttonPlayPause.setImageResource(R.drawable.ic_barcode_pause);
            exoPlayer.setPlayWhenReady(true);
            bIsPlaying = true;
            setProgress();
        }
    }


    /**
     * Acts only while playing, so repeated calls from onPause, the network receiver and the error
     * callback change nothing more.
     */
    private void pauseExoPlayer() {
        if (exoPlayer == null) {
            return;
        }
        if(bIsPlaying) {

            CommonUtilities._Log(CommonUtilities.logs.e,"IsPlay","1");
            buttonPlayPause.setImageResource(R.drawable.ic_audio);
            exoPlayer.setPlayWhenReady(false);
            bIsPlaying = false;
        }
    }

    /**
     * One extractor sample source reads the URI and feeds both a video renderer and an audio
     * renderer, and the player is prepared with both of them. The listener hides the spinner on
     * STATE_READY and hands STATE_ENDED to onCompleteAudio. Errors hide the spinner and pause
     * playback. The media controls are wired after the player exists because the seek bar reads
     * its duration.
     */
    private void initPlayer(String audioLink) {

        CommonUtilities._Log(CommonUtilities.logs.e,"initplayer","calling here");
        DefaultAllocator allocator = new DefaultAllocator(250000);
        String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0";
        DefaultUriDataSource dataSource = new DefaultUriDataSource(BarcodeAudioDetail.this, null, userAgent);

        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(audioLink),dataSource, allocator, 2097152);
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(this, sampleSource, MediaCodecSelector.DEFAULT, 1);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        exoPlayer = ExoPlayer.Factory.newInstance(300000);
        exoPlayer.prepare(videoRenderer, audioRenderer);
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {



                switch (playbackState){
                    case ExoPlayer.STATE_IDLE:
                        CommonUtilities._Log(CommonUtilities.logs.e,"buffering ","STATE_IDLE");

                        break;
                    case ExoPlayer.STATE_PREPARING:
                        CommonUtilities._Log(CommonUtilities.logs.e,"buffering ","STATE_PREPARING");

                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        CommonUtilities._Log(CommonUtilities.logs.e,"buffering ","STATE_BUFFERING");

                        break;
                    case ExoPlayer.STATE_READY:
                        CommonUtilities._Log(CommonUtilities.logs.e,"buffering ","STATE_READY");
                        CommonUtilities.hideLoading();
                        break;
                    case ExoPlayer.STATE_ENDED:
                        buttonPlayPause.setImageResource(R.drawable.ic_audio);
                        bIsPlaying=true;
                        CommonUtilities._Log(CommonUtilities.logs.e,"buffering ","STATE_ENDED");
                        onCompleteAudio();
                        break;
                    default:
                        CommonUtilities._Log(CommonUtilities.logs.e,"buffering","buffering");
                }

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                CommonUtilities._Log(CommonUtilities.logs.e,"ExoPlaybackException",""+e.getMessage());
                CommonUtilities.hideLoading();
                pauseExoPlayer();
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }
        });
        exoPlayer.seekTo(0);
        initMediaControls();

    }
    /**
     * Clearing the field makes the null checks in the pause, toggle and progress code treat the
     * player as gone, so the progress loop stops at its next tick. Any exception from release is
     * logged.
     */
    public void releaseExoPlayer(){
        try {
            if (exoPlayer == null) {
                return;
            }
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e,"BAD","releaseExoPlayer e"+e.toString());
        }

    }
/**
 * For the given section of the current test and user, marks parts 1 and 2 played and resets part 3
 * to unplayed. Parts are matched by part_no only, so both part rows and question rows change.
 */
public void ups(int sec_no){
    ContentValues cv;
    cv = new ContentValues();
    cv.put("played", 1);
    dbhelper.updateRecords("audio_table", cv,  "section_no = '" + sec_no + "' AND test_id = " + sqlLiteral(testId) + " AND part_no = '1' AND user_id = " + sqlLiteral(userId), null);
    dbhelper.updateRecords("audio_table", cv,  "section_no = '" + sec_no + "' AND test_id = " + sqlLiteral(testId) + " AND part_no = '2' AND user_id = " + sqlLiteral(userId), null);
    cv = new ContentValues();
    cv.put("played", 0);
    dbhelper.updateRecords("audio_table", cv,  "section_no = '" + sec_no + "' AND test_id = " + sqlLiteral(testId) + " AND part_no = '3' AND user_id = " + sqlLiteral(userId), null);
    CommonUtilities._Log(CommonUtilities.logs.e,"updateSectionValues","table updated");
}
    /**
     * String.valueOf turns null into the text "null" before quoting. sqlEscapeString wraps the
     * value in single quotes and doubles any quote inside it, so ab'c becomes 'ab''c'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
