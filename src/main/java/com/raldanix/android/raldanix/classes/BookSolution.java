/*
 * Shows a test's answer explanations one question at a time. The "data" extra holds question ids
 * that parse as a JSON array once wrapped in brackets; they fill a grid of question numbers, and
 * picking one hides the grid and posts that id to the question_detail service through CallAddr.
 * The reply comes back in getWebResponse, which keeps it in glo_result so setUpQuestion can render
 * it again in the other language when the toggle changes. setUpQuestion loads the question's HTML
 * into the WebView and may show a video button and an audio player. Next and back move quesPos and
 * repeat the request; the MediaPlayer is paused on navigation and pause and released on destroy.
 */
package com.raldanix.android.raldanix.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.test_solution.adapters.QuestionNumbersAdapter;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.test_solution.handler.QuestionNumberHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSolution extends AppCompatActivity implements QuestionNumbersAdapter.ClickListener, View.OnClickListener, OnWebServiceResult, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,ToggleButton.OnCheckedChangeListener {
    /**
     * Raw id list from the intent, or an empty string when the extra is missing; an empty value
     * makes getQuestionNumbers skip building the grid.
     */
    String data;
    String test_name;
    ArrayList<QuestionNumberHandler> ques_list;
    /**
     * Index into ques_list of the question on screen; it starts at 0 and is changed by
     * itemClicked, next and back. setUpQuestion also uses it to put the 1-based question number
     * into the HTML.
     */
    int quesPos;
    RelativeLayout parent;
    FormBody.Builder formBody;
    CallAddr Task;
    String URL;
    RelativeLayout content_view;
    WebView webView;
    LinearLayout questionContainer;
    QuestionNumbersAdapter questionNumbersAdapter;
    String test_id;
    FloatingActionButton video_fab;
    ImageView no_network;
    String video_link;
    String audio_link;
    TextView error_message;
    TextView next, back;
    CustomTextviews back_arrow, next_arrow, menu;
    /**
     * HTML of the current question in the chosen language, after the placeholder has been
     * replaced; the UI-thread runnable in setUpQuestion reads it.
     */
    String final_html = "";
    private ImageButton buttonPlayPause;
    private SeekBar seekBarProgress;
    private TextView seekDuration, testName;
    private MediaPlayer mediaPlayer;
    /**
     * True only once onPrepared has fired for the current MediaPlayer; initView and onError reset
     * it. While it is false, a play press starts preparation instead of playback.
     */
    private boolean prepared;
    private int mediaFileLengthInMilliseconds;
    /**
     * Posts the seek bar updater on the main thread; onDestroy removes every pending callback.
     */
    private final Handler handler = new Handler();
    /**
     * Set to 1 only when a response carries audio_link and player equal to 1. Play/pause handling
     * and stopMediaPlayer do nothing unless it is 1.
     */
    private int player = 0;
    /**
     * Language mode from the intent. The language toggle is shown only when this is 2.
     */
    int lang = 1;
    private String sb_new;
    CardView video_layer, audio_layer;
    ToggleButton switchLanguage;
    /**
     * Last successful QUESTION_DETAIL response, kept so the language toggle can re-render without
     * a new request; it is empty before the first success.
     */
    private String glo_result="";
    /**
     * Last state of the language toggle; each new response is rendered with it, so a new question
     * opens in the language last chosen.
     */
    private boolean flag;
    private AppBarLayout appBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        // Missing string extras become empty strings, so the later equalsIgnoreCase checks need no
        // null handling. Bundle.getInt returns 0 when "lang" is absent.
        data = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        test_id = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        test_name = getIntent().getStringExtra("test_name") != null ? getIntent().getStringExtra("test_name") : "";
        lang = getIntent().getExtras().getInt("lang");
        CommonUtilities._Log(CommonUtilities.logs.e, "lang ", "lang " + lang);
        // init must run before getQuestionNumbers, because that method uses appBar and
        // questionContainer, which init looks up.
        init();
        getQuestionNumbers();
    }

    public void init() {
        appBar = (AppBarLayout)findViewById(R.id.appbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP so it shows on the toolbar.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Answer Explanation");
        parent = (RelativeLayout) findViewById(R.id.parent);
        content_view = (RelativeLayout) findViewById(R.id.content_view);

        testName = (TextView) findViewById(R.id.test_name);
        switchLanguage = (ToggleButton) findViewById(R.id.language);
        if (lang == 2)
            switchLanguage.setVisibility(View.VISIBLE);
        else
            switchLanguage.setVisibility(View.GONE);


        setUpWebView();
        video_fab = (FloatingActionButton) findViewById(R.id.video_fab);
        video_layer = (CardView) findViewById(R.id.video_layer);
        audio_layer = (CardView) findViewById(R.id.audio_layer);
        questionContainer = (LinearLayout) findViewById(R.id.question_container);
        error_message = (TextView) findViewById(R.id.error_message);
        no_network = (ImageView) findViewById(R.id.no_network);
        next = (TextView) findViewById(R.id.next);
        next_arrow = (CustomTextviews) findViewById(R.id.next_arrow);
        back = (TextView) findViewById(R.id.back);
        back_arrow = (CustomTextviews) findViewById(R.id.back_arrow);
        menu = (CustomTextviews) findViewById(R.id.optionmenu);
        // The menu and arrow glyphs are characters of an icon font, so they need this typeface to
        // render as icons.
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        next_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        back_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        video_layer.setOnClickListener(this);
        video_fab.setOnClickListener(this);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        switchLanguage.setOnCheckedChangeListener(this);
        no_network.setOnClickListener(this);
    }

    /**
     * Stays false until the first grid item is clicked. While it is false, back finishes the
     * activity directly. After that, back first closes the question grid if it is open.
     */
    Boolean isQuestionSelected = false;
    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onResume");
        super.onResume();


    }

    @Override
    protected void onStart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onRestart");
        super.onRestart();

    }
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The cache is cleared and disabled so that resources the question HTML references are
        // fetched again for each question.
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // Returning true consumes long clicks, so the WebView opens no text-selection menu. The
        // later call at the end of this method replaces this listener with one that does the same.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    private void getQuestionNumbers() {
        // Both test_id and data are needed. Without them no grid is built and ques_list stays
        // null, which itemClicked and getQuestionByPosition check for.
        if (!test_id.equalsIgnoreCase("") && !data.equalsIgnoreCase("")) {
            try {
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                CommonUtilities._Log(CommonUtilities.logs.e, "ques=", "s q=" + data);
                // Example: data "12,15,20" becomes "[12,15,20]", which yields three entries whose
                // ids are the strings "12", "15" and "20".
                String ques_array = "[" + data + "]";
                JSONArray arr1 = new JSONArray(ques_array);
                CommonUtilities._Log(CommonUtilities.logs.e, "ques=", "arr1=" + arr1);
                ques_list = new ArrayList<>();
                for (int i = 0; i < arr1.length(); i++) {
                    QuestionNumberHandler question = new QuestionNumberHandler();
                    question.setQuesId(arr1.get(i).toString());
                    question.setQuestionSelected(false);
                    ques_list.add(question);
                }
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View quesView = inflater.inflate(R.layout.question_numbers_view, null, false);
                RecyclerView ques_recycler = (RecyclerView) quesView.findViewById(R.id.ques_recycler);
                ImageView close = (ImageView) quesView.findViewById(R.id.close);
                close.setOnClickListener(this);
                TextView test_name_handler = (TextView) quesView.findViewById(R.id.test_name);
                test_name_handler.setText(Html.fromHtml(test_name));
                // Six numbers per row; for example, 14 questions fill rows of 6, 6 and 2.
                ques_recycler.setLayoutManager(new GridLayoutManager(this, 6));
                questionNumbersAdapter = new QuestionNumbersAdapter(this, ques_list, false);
                ques_recycler.setAdapter(questionNumbersAdapter);
                questionNumbersAdapter.setClickListener(this);
                // The grid is shown with the app bar hidden, so the user picks a first question
                // before any content loads.
                questionContainer.addView(quesView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void executeQuery(String ques_id) {
        // Posts test_id and question_id to the question_detail endpoint. The reply arrives in
        // getWebResponse tagged QUESTION_DETAIL.
        formBody = new FormBody.Builder()
                .add("test_id", test_id)
                .add("question_id", ques_id);
        URL = CommonUtilities.getDomainOneUrl(this) + "/app/common_services/mode_test_questions.php/question_detail";
        Task = new CallAddr(this, URL, formBody, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, this);
        // When online, a loading dialog is shown and the content, video button, error text,
        // offline image and audio card are hidden, so nothing from the previous question stays
        // visible. When offline, the offline image is shown, and tapping it retries the question
        // at quesPos.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(this, "Loading...", Task, false);
            content_view.setVisibility(View.GONE);
            video_fab.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            audio_layer.setVisibility(View.GONE);
            Task.execute();
        } else {
            content_view.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }

    @Override
    public void itemClicked(View view, int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "itemClicked=", "=" + pos);
        // Position -1 is ignored.
        if (ques_list != null)
            if (pos != -1) {
                // The flag is set before onBackPressed so that the back call closes the
                // still-visible grid instead of finishing the activity; only then is the picked
                // question loaded.
                isQuestionSelected = true;
                onBackPressed();
                quesPos = pos;
                getQuestionByPosition(quesPos);
            }
    }

    public void getQuestionByPosition(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getQuesByPos", "pos=" + pos);
        if (ques_list != null && pos != -1) {
            if (ques_list.size() == 0)
                return;
            // Next is dimmed on the last question and back on the first. With a single question,
            // both are dimmed. The buttons stay clickable, but onClick bound-checks quesPos.
            if (pos == ques_list.size() - 1) {
                next_arrow.setTextColor(Color.parseColor("#93b4da"));
                next.setTextColor(Color.parseColor("#93b4da"));
            } else {
                next_arrow.setTextColor(Color.parseColor("#157fd2"));
                next.setTextColor(Color.parseColor("#157fd2"));
            }
            if (pos == 0) {
                back_arrow.setTextColor(Color.parseColor("#93b4da"));
                back.setTextColor(Color.parseColor("#93b4da"));
            } else {
                back_arrow.setTextColor(Color.parseColor("#157fd2"));
                back.setTextColor(Color.parseColor("#157fd2"));
            }
            // Audio of the previous question is paused before the new request, and the adapter is
            // told which position to mark.
            stopMediaPlayer();
            questionNumbersAdapter.notifyData(pos);
            executeQuery(ques_list.get(pos).getQuesId());
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "back press");
        if (isQuestionSelected) {
            // With the grid open, back only closes it and restores the app bar. Otherwise the
            // WebView is stopped and destroyed before the activity finishes.
            if (questionContainer.getVisibility() == View.VISIBLE) {
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
            } else {
                try {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.removeAllViews();
                        webView.destroy();
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "exc=", "=" + e.toString());
                }
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up button behaves like the back key and also hides the keyboard.
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                handled = true;
                break;
        }

        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Moves forward only while a later question exists; at the last index it just
                    // logs.
                    if (quesPos < ques_list.size() - 1) {
                        quesPos = quesPos + 1;
                        getQuestionByPosition(quesPos);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NEXT", "no question found");
                    }
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            case R.id.back:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Moves back only while quesPos is above 0.
                    if (quesPos > 0) {
                        quesPos = quesPos - 1;
                        getQuestionByPosition(quesPos);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "BACK", "no question found");
                    }
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            // The video button and the video card both open VideoPlayer with the video_link from
            // the latest response.
            case R.id.video_fab:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("video_link", video_link));
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            case R.id.video_layer:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("video_link", video_link));
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
            case R.id.close:
                onBackPressed();
                break;
            // The menu reopens the question grid, pausing audio first.
            case R.id.optionmenu:
                stopMediaPlayer();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.ButtonTestPlayPause:
                // Playback controls do anything only once a response has enabled the player. Until
                // the player is prepared, a press sets the data source and prepares it in the
                // background; after that, presses toggle between start and pause.
                if (player == 1) {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        if (!prepared) {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(audio_link);
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The first press after setup only starts preparation; onPrepared then
                            // starts playback if the activity is resumed.
                            break;
                        }
                        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL

                        if (!mediaPlayer.isPlaying()) {

                            mediaPlayer.start();
                            buttonPlayPause.setImageResource(R.drawable.button_pause);
                        } else {
                            mediaPlayer.pause();
                            buttonPlayPause.setImageResource(R.drawable.button_play);
                        }
                        // Starts the once-a-second progress updates again, or sets the final
                        // position after pausing.
                        primarySeekBarProgressUpdater();
                    } else {
                        CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                    }
                }
                break;
            case R.id.no_network:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    getQuestionByPosition(quesPos);
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
        }

    }


    private void initView() {
        // Clears the seek bar and time text left from a previous question before the views are
        // bound again.
        if (seekBarProgress != null && seekDuration != null) {
            seekBarProgress.setProgress(0);
            seekDuration.setText("");
        }
        buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        buttonPlayPause.setOnClickListener(this);
        seekBarProgress = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        // Progress values range from 0 to 99. A computed 100% is clamped to the maximum by the
        // SeekBar.
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);
        seekDuration = (TextView) findViewById(R.id.seek_duration);
        // Any previous player is released and a new one is made, so each question with audio
        // starts unprepared with its own listeners.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mediaFileLengthInMilliseconds = mp.getDuration();
                // Playback starts automatically only if the activity is still resumed, so a
                // preparation that finishes after onPause does not play in the background.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mp.start();
                    buttonPlayPause.setImageResource(R.drawable.button_pause);
                    primarySeekBarProgressUpdater();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing prepared makes the next press set the source and prepare again.
                // Returning false makes MediaPlayer call onCompletion, which resets the icon to
                // play.
                prepared = false;
                return false;
            }
        });
    }


    private void primarySeekBarProgressUpdater() {
        // Example: position 30000 of 120000 ms gives 0.25 × 100 = 25.
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            // While playing, the updater reschedules itself every second and shows the remaining
            // time. It stops rescheduling once playback is paused or finished. Example: 120000 −
            // 30000 = 90000 ms shows "1:30".
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    primarySeekBarProgressUpdater();
                    int duration = mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition();
                    seekDuration.setText(formatMilliSecond(duration));
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // Each bar step is 1% of the length, using integer division. Example: a length of
                // 120000 ms gives 1200 ms per step, so progress 50 seeks to 60000 ms. Seeking
                // happens only while playing, and returning false lets the SeekBar handle the
                // touch itself.
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        buttonPlayPause.setImageResource(R.drawable.button_play);

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Buffering percent is shown as the seek bar's secondary progress.
        seekBarProgress.setSecondaryProgress(percent);
    }

    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        // Audio is paused whenever the activity leaves the foreground.
        stopMediaPlayer();
        super.onPause();
    }

    @Override
    protected void onStop() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onDestroy");
        // Pending updater runnables are removed before the player is released, so none of them
        // runs against a released player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void stopMediaPlayer() {
        // Acts only when an audio player is enabled and currently playing; the icon and bar are
        // synced after pausing.
        if (player == 1)
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.button_play);
                primarySeekBarProgressUpdater();
            }
    }

    /**
     * Hours appear only when nonzero, and minutes are not padded. Example: 3725000 ms gives hours
     * 1, minutes 2, seconds 5, so "1:2:05"; 90000 ms gives "1:30".
     */
    public static String formatMilliSecond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        Log.e("time", "=" + finalTimerString);
        // return timer string
        return finalTimerString;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean r) {
        // The loading dialog is dismissed before the result is checked.
        CommonUtilities.hideLoading();
        switch (service_type) {
            case QUESTION_DETAIL:
                // On success the reply is stored and rendered in the language last chosen. On
                // failure the service's error text, or a default message, is shown both in the
                // view and in a snackbar.
                if (CommonUtilities.checkSuccess(result)) {
                    glo_result=result;
                    setUpQuestion(glo_result,flag);
                } else {
                    String error = "";
                    error = CommonUtilities.checkErrorMessage(result).isEmpty() ? "Something went wrong" : CommonUtilities.checkErrorMessage(result);
                    content_view.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText(error);
                    CommonUtilities.showSnack(parent, error);
                }
                break;
        }
    }

    /**
     * r selects the "html_hindi" field when true and "html" otherwise. The "data" member is read
     * as a string and parsed again as a JSON object.
     */
    private void setUpQuestion(String glo_result, boolean r) {
        try {

            content_view.setVisibility(View.VISIBLE);

            JSONObject obj = new JSONObject(glo_result);
            JSONObject data = new JSONObject(obj.getString("data"));
            String test_name = data.getString("test_name");
            if (r)
                final_html = data.getString("html_hindi");
            else
                final_html = data.getString("html");

            testName.setText(Html.fromHtml(test_name));
            // executeQuery hid the video button, so it reappears only for replies that carry
            // video_link.
            if (data.has("video_link")) {
                video_link = data.getString("video_link");
                video_fab.setVisibility(View.VISIBLE);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "audio_link= ", "=" + data.has("audio_link"));
            if (data.has("audio_link")) {
                audio_link = data.getString("audio_link");
                // Spaces are escaped for use in the URL; for example, "a b.mp3" becomes
                // "a%20b.mp3".
                audio_link = audio_link.replaceAll(" ", "%20");
                CommonUtilities._Log(CommonUtilities.logs.e, "audio_link= ", "=" + audio_link);
                // The audio card is shown, and a fresh player is built, only when the reply has
                // player equal to 1.
                if (data.has("player"))
                if (data.getInt("player") == 1 ) {
                    player = data.getInt("player");
                    initView();
                    audio_layer.setVisibility(View.VISIBLE);
                }

            }

            // Every "Placeholder" in the HTML becomes the 1-based question number; for example,
            // quesPos 4 inserts "5".
            final_html = final_html.replaceAll("Placeholder", "" + (quesPos + 1));

            // The WebView load is posted to the UI thread before it uses final_html.
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadDataWithBaseURL(null, final_html, "text/html; charset=utf-8", "utf-8", null);
                }
            });
        } catch (Exception e) {
            // Any parse error, including a missing field, hides the content and shows a generic
            // message.
            e.printStackTrace();
            content_view.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            error_message.setVisibility(View.VISIBLE);
            error_message.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onCheckedChanged ", " isChecked " + b);
        flag = b;
        setUpQuestion(glo_result,b);
    }
}
