/*
 * Shows worked answer explanations for one test, one question at a time. The test JSON passed in
 * the launching intent is turned into a six-column grid of question ids. Picking a question (or
 * stepping with back/next) posts the test and question ids to the question-detail service through
 * CallAddr. The reply comes back in getWebResponse and is rendered by setUpQuestion into a
 * WebView, with an optional video button and an optional streamed audio player. quesPos, ques_list
 * and the last successful reply (glo_result) are shared by the navigation, retry and
 * language-toggle paths, so they all re-render or re-fetch the same current question.
 */
package com.raldanix.android.raldanix.test_solution;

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
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.classes.VideoPlayer;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.test_solution.adapters.QuestionNumbersAdapter;
import com.raldanix.android.raldanix.test_solution.handler.QuestionNumberHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSolution extends AppCompatActivity implements QuestionNumbersAdapter.ClickListener, View.OnClickListener, OnWebServiceResult,
        View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Renders the HTML of the current question; it is set up once in setUpWebView and destroyed in
     * onDetachedFromWindow.
     */
    WebView webView;
    /**
     * Zero-based index into ques_list of the question on screen; back/next move it by one, and the
     * retry button and setUpQuestion's question number read it.
     */
    int quesPos;
    /**
     * One entry per question id from the intent's qids list, in the same order as the grid; it
     * stays null if parsing the intent data failed.
     */
    ArrayList<QuestionNumberHandler> ques_list;
    QuestionNumbersAdapter questionNumbersAdapter;
    RelativeLayout back_layer, next_layer, parent, content_view;
    TextView next, back;
    CustomTextviews back_arrow, next_arrow, menu;
    /**
     * Becomes true on the first grid pick and is never cleared, which makes onBackPressed close
     * the grid instead of the activity from then on.
     */
    Boolean isQuestionSelected = false;
    String data;
    CallAddr Task;
    String URL;
    String final_html = "";
    AppBarLayout appBar;
    LinearLayout questionContainer;
    FormBody.Builder formBody;
    ToggleButton switchLanguage;
    TextView error_message;
    ImageView no_network;
    CardView audio_layer, video_layer;
    private ImageButton buttonPlayPause;
    private SeekBar seekBarProgress;
    private TextView testName, seekDuration;
    private MediaPlayer mediaPlayer;
    /**
     * True only between the OnPreparedListener firing and the next error or new player; the play
     * button uses it to choose between preparing and toggling.
     */
    private boolean prepared;
    /**
     * Duration read from the prepared player, used as the divisor for the seek bar percentage and
     * the remaining-time text.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Created on the main thread, so the progress runnables it posts run on the UI thread;
     * onDestroy clears them.
     */
    private final Handler handler = new Handler();
    /**
     * Set to 1 only when a reply's player field is 1; nothing in this class sets it back, and both
     * the play button and stopMediaPlayer do nothing unless it is 1.
     */
    private int player = 0;
    String audio_link;
    String test_id;
    String test_name, video_link;
    FloatingActionButton video_fab;
    /**
     * Read from the intent extra "lang" (default 1); only the value 2 shows the language toggle.
     */
    int lang = 1;
    /**
     * Mirrors the language toggle: true selects the reply's html_hindi field, false its html
     * field.
     */
    private boolean flag;
    /**
     * Holds the last successful question-detail reply, so that flipping the language can re-render
     * without a new request.
     */
    private String glo_result = "", sb_new;

    /**
     * Missing "data" or "test_id" extras become empty strings, which makes getQuestionNumbers
     * return without building the grid. init must run before getQuestionNumbers because the grid
     * code uses views that init binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        if (getIntent().getStringExtra("data") != null)
            data = getIntent().getStringExtra("data");
        else
            data = "";
        if (getIntent().getStringExtra("test_id") != null)
            test_id = getIntent().getStringExtra("test_id");
        else
            test_id = "";


        lang = getIntent().getIntExtra("lang", 1);

        CommonUtilities._Log(CommonUtilities.logs.e, "test_id ", "test_id " + test_id);
        CommonUtilities._Log(CommonUtilities.logs.e, "lang ", "lang " + lang);
        CommonUtilities._Log(CommonUtilities.logs.e, "data ", "data " + data);
        init();
        getQuestionNumbers();

    }


    /**
     * Binds every view and routes all button clicks to onClick and the toggle to onCheckedChanged.
     * The play button and seek bar are bound later in initView, and only when a question with a
     * player arrives.
     */
    public void init() {
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tints the toolbar's up arrow white with SRC_ATOP so the arrow's shape stays the same and
        // only its colour changes.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Answer Explanation");

        parent = (RelativeLayout) findViewById(R.id.parent);
        content_view = (RelativeLayout) findViewById(R.id.content_view);
        testName = (TextView) findViewById(R.id.test_name);
        switchLanguage = (ToggleButton) findViewById(R.id.language);
        // language switch is only shown for tests offered in both languages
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
        back_layer = (RelativeLayout) findViewById(R.id.back_layer);
        next_layer = (RelativeLayout) findViewById(R.id.next_layer);
        menu = (CustomTextviews) findViewById(R.id.optionmenu);
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        next_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        back_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        video_layer.setOnClickListener(this);
        video_fab.setOnClickListener(this);
        next_layer.setOnClickListener(this);
        back_layer.setOnClickListener(this);
        menu.setOnClickListener(this);
        switchLanguage.setOnCheckedChangeListener(this);
        no_network.setOnClickListener(this);

    }

    /**
     * Enables JavaScript and file access for the explanation HTML. Clearing the cache and using
     * LOAD_NO_CACHE makes resources that the HTML references load fresh each time.
     */
    private void setUpWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // Returning true consumes the long press, so the WebView shows no text-selection or
        // context menu.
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
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Parses the intent's test JSON. getString throws when num_ques, maxscore or total_time is
     * missing, even though their values are discarded, so a test without them never gets a grid.
     * No question is fetched here; the grid stays open until the user picks one.
     */
    private void getQuestionNumbers() {
        if (test_id.equalsIgnoreCase("") || data.equalsIgnoreCase("")) {
            return;
        } else {
            try {
                // The grid covers the screen and replaces the toolbar; onBackPressed or a pick
                // reverses this.
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                JSONObject obj = new JSONObject(data);
                obj.getString("num_ques");
                obj.getString("maxscore");
                obj.getString("total_time");
                String test_name = obj.getString("test_name");
                CommonUtilities._Log(CommonUtilities.logs.e, "ques=", "s q=" + obj.getString("qids"));
                // qids arrives as a comma-separated string, so it is wrapped in brackets to parse
                // as a JSON array; for example "101,102,103" becomes three entries, stored in that
                // order.
                String str = "[" + obj.getString("qids") + "]";
                JSONArray arr1 = new JSONArray(str);
                CommonUtilities._Log(CommonUtilities.logs.e, "ques=", "arr1=" + arr1);
                ques_list = new ArrayList<>();
                for (int i = 0; i < arr1.length(); i++) {
                    QuestionNumberHandler quesNumberHandler = new QuestionNumberHandler();
                    quesNumberHandler.setQuesId(arr1.get(i).toString());
                    quesNumberHandler.setQuestionSelected(false);
                    ques_list.add(quesNumberHandler);
                }

                LayoutInflater questionInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = questionInflater.inflate(R.layout.question_numbers_view, null);
                RecyclerView questionRecycler = (RecyclerView) view.findViewById(R.id.ques_recycler);
                ImageView close = (ImageView) view.findViewById(R.id.close);
                close.setOnClickListener(this);
                TextView testName = (TextView) view.findViewById(R.id.test_name);
                testName.setText(Html.fromHtml(test_name));
                // Six question numbers per row.
                questionRecycler.setLayoutManager(new GridLayoutManager(this, 6));
                questionNumbersAdapter = new QuestionNumbersAdapter(this, ques_list, false);
                questionRecycler.setAdapter(questionNumbersAdapter);
                questionNumbersAdapter.setClickListener(this);
                questionContainer.addView(view);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter carries a question id despite its name; the activity's test_id field supplies
     * the test. The request is sent only when the device is online. Its result arrives in
     * getWebResponse as QUESTION_DETAIL, and the loading dialog is shown with the task so it can
     * be tied to that request.
     */
    private void executeQuery(String test_id) {
        formBody = new FormBody.Builder()
                .add("test_id", this.test_id)
                .add("question_id", test_id);
        URL = CommonUtilities.getDomainOneUrl(
                this)
                + "/app/common_services/mode_test_questions.php/question_detail";
        Task = new CallAddr(BookSolution.this, URL, formBody, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(this, "Loading...", Task, false);
            // Old content, video button, error text and audio card are hidden before the request,
            // so a question without video or audio never shows the previous question's controls.
            content_view.setVisibility(View.GONE);
            video_fab.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            audio_layer.setVisibility(View.GONE);
            Task.execute();
        } else {
            // Offline: the no-network image is shown, and tapping it retries quesPos through
            // onClick.
            content_view.setVisibility(View.GONE);
            error_message.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }

    /**
     * Marks a question as selected before calling onBackPressed, so that the call hides the grid
     * and shows the toolbar instead of closing the activity.
     */
    @Override
    public void itemClicked(View view, int ques_position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "itemClicked=", "=" + ques_position);
        if (ques_list == null || ques_position == -1)
            return;
        isQuestionSelected = true;
        onBackPressed();
        quesPos = ques_position;
        getQuestionByPosition(ques_position);
    }

    /**
     * Dims the next label on the last question and the back label on the first; for example, with
     * 3 questions, position 2 dims next and position 0 dims back. Any playing audio is paused, the
     * grid highlight moves to pos, and the question is then fetched.
     */
    public void getQuestionByPosition(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getQuesByPos", "pos=" + pos);

        if (ques_list == null || pos == -1)
            return;

        // Also guards an empty list, where ques_list.get(pos) would throw.
        if (ques_list == null || ques_list.size() == 0)
            return;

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

        stopMediaPlayer();
        questionNumbersAdapter.notifyData(pos);
        executeQuery(ques_list.get(pos).getQuesId());
    }


    /**
     * Stops and destroys the WebView when the window goes away; failures are only logged.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exc=", "=" + e.toString());
        }
    }

    /**
     * The grid is closed by back only after a question has been picked; before that, back finishes
     * the activity even while the grid is open.
     */
    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "back press");
        if (isQuestionSelected) {
            if (questionContainer.getVisibility() == View.VISIBLE) {
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * The toolbar's up arrow behaves like the back key, and the keyboard is then hidden.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                break;

            default:
                handled = false;
        }
        if (handled)
            return true;


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Steps to the previous question only when online and quesPos is above 0; at 0 nothing
            // changes except a log line.
            case R.id.back_layer:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    if (quesPos > 0) {
                        quesPos--;
                        getQuestionByPosition(quesPos);
                    } else
                        CommonUtilities._Log(CommonUtilities.logs.e, "BACK", "no question found");
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;

            // Steps forward only while quesPos is below the last index; for example, with 5
            // questions, quesPos 4 stays put.
            case R.id.next_layer:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    if (quesPos < ques_list.size() - 1) {
                        quesPos++;
                        getQuestionByPosition(quesPos);
                    } else
                        CommonUtilities._Log(CommonUtilities.logs.e, "NEXT", "no question found");
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;

            // Reopens the question grid over the content; audio is paused first so it does not
            // keep playing behind it.
            case R.id.optionmenu:
                stopMediaPlayer();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;

            // Closes the grid through onBackPressed; before any question has been picked this
            // finishes the activity.
            case R.id.close:
                onBackPressed();
                break;

            // The card and the floating button both open VideoPlayer with the video_link of the
            // last rendered question.
            case R.id.video_layer:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("video_link", video_link));
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }

                break;

            case R.id.video_fab:
                if (NetworkStatus.getInstance(this).isConnectedToInternet())
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("video_link", video_link));
                else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);

                }
                break;
            case R.id.ButtonTestPlayPause:
                // The play button only works when the server response enabled the player with
                // player equal to 1. Until the player is prepared, a press sets the data source
                // and prepares it in the background; after that, presses toggle.
                if (player == 1) {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        // prepareAsync returns at once; the OnPreparedListener set in initView
                        // then starts playback if the activity is resumed. The break skips the
                        // toggle below.
                        if (!prepared) {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(audio_link);
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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

                        // Restarts the once-a-second seek bar refresh while playing, or does a
                        // single refresh after pausing.
                        primarySeekBarProgressUpdater();
                    } else {
                        CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                    }
                }
                break;
            // Retries the current question after a failed offline request.
            case R.id.no_network:
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    getQuestionByPosition(quesPos);
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }
                break;
        }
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

    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onStop");
        super.onStop();
    }

    /**
     * Drops pending progress runnables before releasing the player, because they call into
     * mediaPlayer.
     */
    @Override
    protected void onDestroy() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "onDestroy");
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    // Media Player Controls
    private void initView() {
        if (seekBarProgress != null && seekDuration != null) {
            seekBarProgress.setProgress(0);
            seekDuration.setText("");
        }

        buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        buttonPlayPause.setOnClickListener(this);
        seekBarProgress = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        // Progress runs from 0 to 99 and is treated as a percentage.
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(this);
        seekDuration = (TextView) findViewById(R.id.seek_duration);
        // Each question with audio gets a new MediaPlayer; the previous one is released.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Playback starts on its own only if the activity is at least RESUMED, so audio prepared
        // while the screen was paused stays silent.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mediaFileLengthInMilliseconds = mp.getDuration();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mp.start();
                    buttonPlayPause.setImageResource(R.drawable.button_pause);
                    primarySeekBarProgressUpdater();
                }
            }
        });
        // Returning false lets MediaPlayer go on to call onCompletion, which resets the button
        // icon. Clearing prepared makes the next press prepare again.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return false;
            }
        });
    }

    /**
     * Progress is position divided by length, times 100; for example, 30000 ms of 120000 ms gives
     * 0.25 * 100 = 25. While playing, it posts a runnable one second later that calls this method
     * again, so the chain continues until a run finds the player paused or stopped.
     */
    private void primarySeekBarProgressUpdater() {
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                    // Remaining time, for example 120000 - 30000 = 90000 ms, shown as "1:30".
                    int current_long = mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition();
                    seekDuration.setText(formatMilliSecond(current_long));
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * A touch seeks only while audio is playing. The target is (length / 100) * progress, with
     * integer division first; for example, 120000 / 100 = 1200, and progress 50 gives 60000 ms.
     * Returning false lets the SeekBar still handle the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {

            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        buttonPlayPause.setImageResource(R.drawable.button_play);
    }

    /**
     * percent is how much of the stream has buffered, drawn as the bar's secondary progress on the
     * same 0–99 scale.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBarProgress.setSecondaryProgress(percent);
    }

    /**
     * Pauses audio whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "state", "pause");
        stopMediaPlayer();
        super.onPause();

    }

    /**
     * Only acts when the player is enabled and playing. The final refresh finds the player paused,
     * so it posts nothing and ends the progress chain.
     */
    public void stopMediaPlayer() {
        if (player == 1) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlayPause.setImageResource(R.drawable.button_play);
                primarySeekBarProgressUpdater();
            }
        }
    }

    /**
     * Formats as h:m:ss, adding the hour part only when it is above 0; minutes are not
     * zero-padded. For example, 3725000 ms gives hours 1, minutes 125000 / 60000 = 2 and seconds
     * 5, so "1:2:05"; 65000 ms gives "1:05".
     */
    public static String formatMilliSecond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else
            secondsString = "" + seconds;

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        Log.e("time", "=" + finalTimerString);
        return finalTimerString;
    }

    /**
     * Hides the loading dialog for every reply. Only QUESTION_DETAIL is handled; a successful
     * reply is stored before rendering so the language toggle can reuse it.
     */
    @Override
    public void getWebResponse(String glo_result, CommonUtilities.SERVICE_TYPE service_type, boolean result) {
        CommonUtilities.hideLoading();

        switch (service_type) {
            case QUESTION_DETAIL: {
                if (CommonUtilities.checkSuccess(glo_result)) {
                    this.glo_result = glo_result;
                    setUpQuestion(this.glo_result, this.flag);
                }
                else {
                    // Uses the server's error message when there is one, otherwise a generic one,
                    // and shows it both inline and as a snackbar.
                    String message = CommonUtilities.checkErrorMessage(glo_result).isEmpty() ? "Something went wrong" : CommonUtilities.checkErrorMessage(glo_result);
                    content_view.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText(message);
                    CommonUtilities.showSnack(parent, message);
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * The reply's "data" field is read as a string and then parsed again as JSON. flag picks
     * html_hindi over html, so a reply without the chosen field throws and falls into the error
     * branch.
     */
    private void setUpQuestion(final String result, boolean flag) {
        try {
            content_view.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = new JSONObject(jsonObject.getString("data"));
            String test_name = data.getString("test_name");

            if (flag) {
                final_html = data.getString("html_hindi");
            } else {
                final_html = data.getString("html");
            }
            testName.setText(Html.fromHtml(test_name));

            if (data.has("video_link")) {
                video_link = data.getString("video_link");
                // The video button is only ever shown here; executeQuery hides it before each
                // request.
                video_fab.setVisibility(View.VISIBLE);
            }

            CommonUtilities._Log(CommonUtilities.logs.e, "audio_link= ", "=" + data.has("audio_link"));
            if (data.has("audio_link")) {
                audio_link = data.getString("audio_link");
                // Spaces in the audio URL are percent-encoded before it is handed to
                // MediaPlayer.setDataSource.
                audio_link = audio_link.replaceAll(" ", "%20");
                CommonUtilities._Log(CommonUtilities.logs.e, "audio_link= ", "=" + audio_link);

                // The audio card and a fresh player appear only when player is exactly 1;
                // otherwise the audio link is stored but no controls are shown.
                if (data.has("player") && data.getInt("player") == 1) {
                    player = data.getInt("player");
                    initView();
                    audio_layer.setVisibility(View.VISIBLE);
                }

            }


            // Every "Placeholder" in the HTML becomes the one-based question number; for example,
            // quesPos 4 inserts "5". replaceAll treats the first argument as a regular expression.
            final_html = final_html.replaceAll("Placeholder", "" + (quesPos + 1));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null base URL means relative links in the HTML have no page to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, final_html, "text/html; charset=utf-8", "utf-8", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, formBody, result, e);
            content_view.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            error_message.setVisibility(View.VISIBLE);
            error_message.setText("Something went wrong. Please try later");
        }

    }

    /**
     * Re-renders the stored reply in the other language without a network call. Before any
     * successful reply, glo_result is empty, so parsing fails and the error message is shown.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onCheckedChanged ", " isChecked " + isChecked);
        this.flag = isChecked;
        setUpQuestion(this.glo_result, this.flag);
    }


}
