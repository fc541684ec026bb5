/*
 * Runs one attempt or one review as state split between native code and the page. onCreateView
 * reads the arguments and loads the page, getInfo fetches the test JSON from the table or the
 * service, and parseTest builds parallel per-question arrays indexed by position in section order.
 * pushToPage sends the JSON and the state to initTest only when both the loaded page and the data
 * are there, whichever arrives last. During an attempt the page calls back through the bridge;
 * every answer change is rescored against the local key and upserted into resume_test. Time per
 * question is counted natively from changes of the question label and from onResume/onPause, and
 * PTE questions run a prep, audio and timed-answer sequence on a main-thread Handler.
 */
package com.raldanix.android.raldanix.testplatform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raldanix.android.raldanix.Jsinterfaces.JavaScriptInterfaceNew;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.TrackingAdapter;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Compress;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Question runner of the native test platform (test_mode 0, inside TestPlatform) and the
 * question-wise review of an attempt (test_mode 1, inside GeneralAnalysis). The questions come
 * from the stored test JSON (table test_json, or the test_json service); the page
 * assets/test_page.html shows them in passageWV and talks back through JavaScriptInterfaceNew.
 * Live answers, marks and time per question go to resume_test / resume_question, and the
 * submitted attempt to test_info / test_details, which BackgroundUploading sends to the server.
 */
public class TestViewFragmentNew extends Fragment implements View.OnClickListener, OnWebServiceResult {
    /** Name under which the page reaches JavaScriptInterfaceNew. */
    public static final String JS_NAME = "Android";
    static final String PAGE_URL = "file:///android_asset/test_page.html";
    /** Category whose tests follow the PTE rules: no going back, no marking, no scribble pad. */
    static final String PTE_CATEGORY = "107197";

    /** ques_type values of the stored test JSON. */
    static final int TYPE_SINGLE = 1, TYPE_MULTIPLE = 2, TYPE_GRID = 3, TYPE_FRACTION = 4, TYPE_DESCRIPTIVE = 5,
            TYPE_PTE_SPEAKING = 6, TYPE_PTE_SUMMARY = 7, TYPE_PTE_ESSAY = 8, TYPE_PTE_DICTATION = 9;

    private static final String TAG = "TestViewFragmentNew";
    /**
     * This is the request code passed with the microphone permission request in startRecording.
     */
    private static final int RECORD_AUDIO_REQUEST = 11;

    // Views the JavaScript bridge drives.
    public EditText descriptiveAns;
    public WebView passageWV;
    public View fraction;
    public EditText fractionNum, fractionDen;
    public View txtanswergrid;
    public View viewPass;
    public TextView info_txt;
    public Chronometer timer;
    public TextView Question;
    public TextView markQuestion;
    public TextView next;
    public View back;
    public View menu;
    public View scribble_pad;
    public TextView test_subtitle;
    public Dialog finishAlert;

    // State shared with the JavaScript bridge.
    public DBHelper dbhelper;
    public String testId;
    /**
     * ansCounter is the 0-based overall index of the question on screen, and this class clamps it
     * to 0..total-1 wherever it reads it. sectionCounter and inSectionCounter are that question's
     * section and its position inside the section. For example, with sections of 5 and 4
     * questions, ansCounter 6 means section 1, position 1.
     */
    public int ansCounter, sectionCounter, inSectionCounter;
    /** Answer per question in stored form ("B", "A^C", "2.5", "3^4", text, recording name); "u" = none. */
    public String[] selectedOption = new String[0];
    /** Answer key per question, in the same form. */
    public String[] ansArray = new String[0];
    /** 1 right, 2 wrong, 0 unanswered or not scored. */
    public int[] resultant = new int[0];
    /**
     * This holds the review mark per question, indexed like selectedOption. It is sent to the page
     * as marks and stored as is_marked.
     */
    public boolean[] markQues = new boolean[0];
    public JSONObject testObj;
    /**
     * These are the four grid cells and their trimmed concatenation. readGridCells refreshes them
     * on every edit unless suppressGridWatch is set.
     */
    public String grid_final_ans = "", strgridans1 = "", strgridans2 = "", strgridans3 = "", strgridans4 = "";
    /** Set while the test has spoken answers, which are zipped and uploaded after the submit. */
    public boolean uploadZipFile;
    /** Set until the microphone has been tried once in this test. */
    public boolean checkTCYworking;

    private TextView testTitle;
    private EditText[] gridCells;
    /**
     * This flag is set while refreshNativeInputs rewrites the cells, so that each single setText
     * does not re-read a half-filled grid.
     */
    private boolean suppressGridWatch;

    private Bundle args;
    private int testMode;
    private String userId = "", ttakenId = "", testName = "", mainCatId = "", mainCatName = "", language = "english";
    /**
     * lang is the numeric language argument, 1 when absent. Unless languageFlag decides, 2 selects
     * Hindi. It is stored with a downloaded test and passed on to RateTest.
     */
    private int lang;

    // The test as parsed from the stored JSON.
    private String testJsonString;
    /**
     * This is the question count across all sections. parseTest sizes every per-question array to
     * it, so indexes below total are valid in all of them.
     */
    private int total;
    private String[] qIds = new String[0];
    private int[] qTypes = new int[0];
    /**
     * Each entry is the 0-based position of the question's section, used to index the section
     * arrays. It is not the JSON's section_id.
     */
    private int[] qSection = new int[0];
    private String[] sectionNames = new String[0];
    /**
     * Each entry is the JSON's section_id, or the 1-based position when it is absent. This value
     * goes into resume_test and test_details.
     */
    private int[] sectionIds = new int[0];
    /**
     * These are seconds per section from section_time, with 0 when absent.
     */
    private int[] sectionTimes = new int[0];
    private double[] correctMarks = new double[0], negativeMarks = new double[0];
    private int totalTimeSec;
    /**
     * sectional is true only when there is at least one section and every section has a positive
     * section_time. In that case the time limits and back navigation work per section.
     */
    private boolean sectional, isPte;
    /**
     * This maps a qid to its question index, and database or page rows are matched through it.
     * Rows with unknown qids are skipped, and a duplicated qid keeps the later index.
     */
    private final HashMap<String, Integer> indexOfQid = new HashMap<>();

    // Time per question, in milliseconds, and which questions were shown.
    private long[] timeMs = new long[0];
    private boolean[] visited = new boolean[0];
    /**
     * This is the index whose clock is running, or -1 before any question has been shown.
     */
    private int shownIndex = -1;
    /**
     * This is the elapsedRealtime at which the current stretch began. 0 means no stretch is open,
     * for example while the fragment is paused.
     */
    private long shownSince = 0;
    /**
     * This is true between onResume and onPause. A question shown while paused starts counting
     * only at the next onResume.
     */
    private boolean resumed;

    // Review mode: the attempt's answers.
    private boolean answersLoaded;
    /**
     * These are the seconds per question of the reviewed attempt, taken from the server or from
     * test_details.
     */
    private int[] reviewTimes = new int[0];

    /**
     * viewReady means onViewCreated has run, and infoRequested means getInfo was called, possibly
     * before the view existed. loading means a service call is outstanding, and pageReady means
     * the page finished loading. pushed means initTest was already sent for this view, and
     * finished means the attempt was submitted, after which nothing more is written.
     */
    private boolean viewReady, infoRequested, loading, pageReady, pushed, finished;

    // PTE media.
    private final Handler pteHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer ptePlayer;
    private MediaRecorder pteRecorder;
    /**
     * pteFile is the path of the recording in progress. pteIndex is the question the running PTE
     * sequence belongs to, fixed when the sequence starts so a late callback still saves to the
     * right question.
     */
    private String pteFile;
    private int pteIndex = -1;
    /**
     * This is set while a timed written answer is open, so that endPte knows to disable the answer
     * box.
     */
    private boolean pteWriting;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_view_fragment_new, container, false);
        // An absent arguments Bundle falls back to an empty one, so every read below gets its
        // default.
        args = getArguments() != null ? getArguments() : new Bundle();
        testMode = args.getInt("test_mode", 0);
        testId = args.getString("test_id", "");
        ttakenId = args.getString("ttakenId", "");
        // lang may arrive as an int or as a string, and parseInt accepts either. When the key is
        // absent the value is 1.
        lang = args.containsKey("lang") ? parseInt(args.get("lang")) : 1;
        testName = args.getString("test_name", "");
        // Empty arguments fall back to the value TestPlatform or an earlier launch stored in
        // preferences.
        mainCatId = !TextUtils.isEmpty(args.getString("main_cat_id"))
                ? args.getString("main_cat_id") : SharedPrefManager.getPrefVal(getActivity(), "main_cat_id");
        mainCatName = !TextUtils.isEmpty(args.getString("main_cat_name"))
                ? args.getString("main_cat_name") : SharedPrefManager.getPrefVal(getActivity(), "main_cat_name");
        userId = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        // Only a live attempt honours languageFlag, where true means English. Otherwise lang 2
        // picks Hindi and any other value English. restoreOrStart may later replace this with the
        // language saved alongside paused answers.
        if (testMode == 0 && args.containsKey("languageFlag")) {
            language = args.getBoolean("languageFlag") ? "english" : "hindi";
        } else {
            language = lang == 2 ? "hindi" : "english";
        }
        // isPte is decided by the category alone. It drives the hidden pad here and the
        // back-button rule in endPte.
        isPte = PTE_CATEGORY.equals(mainCatId);
        dbhelper = CommonUtilities.getDBObject(getActivity());

        testTitle = view.findViewById(R.id.test_title);
        test_subtitle = view.findViewById(R.id.test_subtitle);
        scribble_pad = view.findViewById(R.id.test_scribble_pad);
        menu = view.findViewById(R.id.test_menu);
        Question = view.findViewById(R.id.test_question_no);
        viewPass = view.findViewById(R.id.test_view_passage);
        timer = view.findViewById(R.id.test_pte_timer);
        info_txt = view.findViewById(R.id.test_info_txt);
        passageWV = view.findViewById(R.id.test_webview);
        descriptiveAns = view.findViewById(R.id.test_descriptive_ans);
        fraction = view.findViewById(R.id.test_fraction);
        fractionNum = view.findViewById(R.id.test_fraction_num);
        fractionDen = view.findViewById(R.id.test_fraction_den);
        txtanswergrid = view.findViewById(R.id.test_answer_grid);
        gridCells = new EditText[]{view.findViewById(R.id.test_grid_cell1), view.findViewById(R.id.test_grid_cell2),
                view.findViewById(R.id.test_grid_cell3), view.findViewById(R.id.test_grid_cell4)};
        back = view.findViewById(R.id.test_back);
        markQuestion = view.findViewById(R.id.test_mark);
        next = view.findViewById(R.id.test_next);

        testTitle.setText(testName);
        // Back starts disabled. endPte enables it again for non-PTE tests when an earlier question
        // is reachable.
        back.setEnabled(false);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        markQuestion.setOnClickListener(this);
        menu.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        // Review mode hides marking, the pad and the title. A live PTE test, or one hosted outside
        // TestPlatform, only loses the pad, because toggling it needs TestPlatform's drawer.
        if (testMode != 0) {
            markQuestion.setVisibility(View.GONE);
            scribble_pad.setVisibility(View.GONE);
            testTitle.setVisibility(View.GONE);
        } else if (isPte || !(getActivity() instanceof TestPlatform)) {
            scribble_pad.setVisibility(View.GONE);
        }

        TextWatcher gridWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Typing in any cell re-reads all four cells, so grid_final_ans always matches what is
            // on screen.
            public void afterTextChanged(Editable s) {
                if (!suppressGridWatch) {
                    readGridCells();
                }
            }
        };
        for (EditText cell : gridCells) {
            cell.addTextChangedListener(gridWatcher);
        }
        // The page sets the question label right after saveInDB whenever it shows a question:
        // that is when the native side learns which question is on screen.
        Question.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // This fires on every change of the label, including repeated updates. Each call
            // closes the running time stretch and opens a new one.
            public void afterTextChanged(Editable s) {
                onQuestionShown();
            }
        });

        // The dialog is built once and reused. finishInBetween sets its message to the current
        // counts before each show.
        finishAlert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.test_leave_title)
                .setMessage(" ")
                .setPositiveButton(R.string.test_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitTest();
                    }
                })
                .setNeutralButton(R.string.test_pause, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pauseTest();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();

        WebSettings settings = passageWV.getSettings();
        // The page needs JavaScript to reach the bridge and DOM storage for its own state.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // The bridge holds this fragment, so the page's calls land in the public methods and
        // fields of this class.
        passageWV.addJavascriptInterface(new JavaScriptInterfaceNew(getActivity(), this), JS_NAME);
        passageWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A loaded page is one of pushToPage's conditions. If the test JSON arrived first,
                // the push happens from here.
                pageReady = true;
                pushToPage();
            }
        });
        passageWV.loadUrl(PAGE_URL);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        // A live attempt loads at once. A review waits until getInfo is requested, and if that
        // request came before the view existed it is carried out now.
        if (testMode == 0 || infoRequested) {
            getInfo();
        }
    }

    /**
     * Loads the test (and in review mode the attempt's answers) and hands it to the page. The
     * analysis screen calls this when the question-wise page is selected.
     */
    public void getInfo() {
        // infoRequested is set before the guard, so a call made before the view exists is replayed
        // by onViewCreated.
        infoRequested = true;
        // A second call while a request is outstanding is dropped; getWebResponse clears loading
        // when the reply arrives.
        if (!viewReady || loading || getActivity() == null) {
            return;
        }
        // Each call moves one stage forward: first the test JSON, then the answers in review, then
        // the push. The callbacks also chain these stages, and repeated calls are harmless because
        // pushToPage sends only once.
        if (testJsonString == null) {
            // A stored copy is used even when the caller said there is none (no_entry_in_database).
            String stored = readStoredJson();
            if (stored != null) {
                onTestJson(stored, false);
            } else {
                fetchTestJson();
            }
        } else if (testMode != 0 && !answersLoaded) {
            loadReviewAnswers();
        } else {
            pushToPage();
        }
    }

    private String readStoredJson() {
        // This query takes the newest stored copy for this test and user; the first column is the
        // JSON text.
        return latestOfTest("SELECT Jsonstring FROM test_json WHERE test_id = ? AND user_id = ? ORDER BY id DESC LIMIT 1");
    }

    /** The first column of the newest row the query finds for this test and user, or null. */
    private String latestOfTest(String sql) {
        Cursor c = null;
        try {
            // The two placeholders are bound to testId and userId in that order, so every query
            // passed in must take exactly these two.
            c = dbhelper.getRows(sql, new String[]{testId, userId});
            // Only a non-empty first column counts as found. An exception is logged and also gives
            // null, which sends getInfo to the service.
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    private void fetchTestJson() {
        // Offline with no stored copy, showProblem either closes the live attempt through its
        // dialog or shows the message in place in review.
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            showProblem("No internet connection!");
            return;
        }
        loading = true;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("test_id", testId);
        builder.add("isChallenge", "false");
        builder.add("user_id", userId);
        builder.add("category_id", mainCatId);
        // The reply comes back through getWebResponse with LOAD_TEST, which clears loading.
        new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + UrlConstants.BASE_URL + UrlConstants.TEST_JSON,
                builder, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute();
    }

    private void loadReviewAnswers() {
        // Online, the server's answers are requested and the device rows serve only as a fallback.
        // Offline, test_details is read at once and the page is pushed without waiting.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            loading = true;
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("test_id", testId);
            builder.add("ttakenid", ttakenId);
            builder.add("user_id", userId);
            new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + UrlConstants.BASE_URL + UrlConstants.GET_USER_ANSWERS,
                    builder, CommonUtilities.SERVICE_TYPE.TEST_ATTEMPTED, this).execute();
        } else {
            readLocalAnswers();
            answersLoaded = true;
            pushToPage();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean ok) {
        // loading is cleared before the detached check, so a later getInfo can retry even when
        // this reply is dropped.
        loading = false;
        if (getActivity() == null || !isAdded()) {
            return;
        }
        switch (type) {
            case LOAD_TEST:
                // getModifiedJson turns the raw reply into the JSON parsed below. An empty result
                // means the reply cannot be used, and the error text comes from the raw reply when
                // that reply reports failure.
                String modified = TextUtils.isEmpty(result) ? "" : CommonUtilities.getModifiedJson(result);
                try {
                    if (modified.isEmpty()) {
                        if (!TextUtils.isEmpty(result) && !CommonUtilities.checkSuccess(result)) {
                            showProblem(CommonUtilities.checkErrorMessage(result));
                        } else {
                            showProblem("Something went wrong. Please try later");
                        }
                        return;
                    }
                    JSONObject object = new JSONObject(modified);
                    if (object.getInt("success") != 1) {
                        showProblem(CommonUtilities.checkErrorMessage(modified));
                        return;
                    }
                    // Only a live attempt stores the download; a review keeps it for this view
                    // alone.
                    onTestJson(modified, testMode == 0);
                } catch (JSONException e) {
                    CommonUtilities.sendErrorReport(getActivity(), type, result, e);
                    showProblem("Something went wrong. Please try later");
                }
                break;
            case TEST_ATTEMPTED:
                boolean fromServer = false;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("success") == 1) {
                        JSONArray answers = object.getJSONArray("answers");
                        for (int i = 0; i < answers.length(); i++) {
                            JSONObject a = answers.getJSONObject(i);
                            Integer idx = indexOfQid.get(a.optString("qid"));
                            // Answers for qids that are not in this test are skipped.
                            if (idx == null) continue;
                            setAnswer(idx, a.optString("useranswer", "u"));
                            // A result sent by the server is kept. Without one the answer is
                            // rescored against the local key, so a review still shows right and
                            // wrong.
                            resultant[idx] = a.has("result") ? a.optInt("result") : scoreAnswer(idx, selectedOption[idx]);
                            reviewTimes[idx] = a.optInt("time");
                            fromServer = true;
                        }
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
                }
                // The device rows are read when the reply failed to parse, had success other than
                // 1, or matched no question of this test.
                if (!fromServer) {
                    readLocalAnswers();
                }
                // The answers are marked loaded even when both sources were empty, so the page
                // still opens with every question unanswered.
                answersLoaded = true;
                pushToPage();
                break;
            default:
                break;
        }
    }

    /** The attempt's answers as stored on this device (test_details keeps them after the upload). */
    private void readLocalAnswers() {
        Cursor c = null;
        try {
            // Rows are ordered by id, so when a qid has several rows, the one with the highest id
            // is applied last and wins.
            c = dbhelper.getRows("SELECT question_id, answer_given, result, time FROM test_details WHERE test_id = ? AND user_id = ? ORDER BY id",
                    new String[]{testId, userId});
            while (c != null && c.moveToNext()) {
                Integer idx = indexOfQid.get(c.getString(0));
                if (idx == null) continue;
                setAnswer(idx, c.getString(1));
                resultant[idx] = c.getInt(2);
                reviewTimes[idx] = c.getInt(3);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }
    }

    private void setAnswer(int idx, String ans) {
        // A null or empty answer becomes "u", so this path never stores an empty string.
        selectedOption[idx] = TextUtils.isEmpty(ans) ? "u" : ans;
    }

    /** Parses the test; in live mode stores a downloaded copy and restores or starts the attempt. */
    private void onTestJson(String json, boolean downloaded) {
        try {
            parseTest(new JSONObject(json));
        } catch (JSONException e) {
            CommonUtilities.sendErrorReport(getActivity(), CommonUtilities.SERVICE_TYPE.LOAD_TEST, json, e);
            showProblem("This test could not be opened.");
            return;
        }
        // testJsonString is set only after a successful parse, so a broken JSON leaves it null and
        // a later getInfo tries again.
        testJsonString = json;
        if (testMode == 0) {
            if (downloaded) {
                storeDownloadedTest(json);
            }
            // Without a ttakenId (empty or "0"), the newest one stored in ttaken_table for this
            // test is used, and only then the one inside the JSON.
            if (TextUtils.isEmpty(ttakenId) || "0".equals(ttakenId)) {
                String stored = latestTtaken();
                ttakenId = stored != null ? stored : testObjString("test_taken_id");
            }
            // Restoring runs before the push, so the page opens with the saved answers, marks and
            // position.
            restoreOrStart();
            pushToPage();
        } else {
            loadReviewAnswers();
        }
    }

    private String testObjString(String key) {
        try {
            // The stored JSON is parsed again on each call, and the result is "" when the key is
            // absent.
            return new JSONObject(testJsonString).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    private void storeDownloadedTest(String json) {
        try {
            JSONObject o = new JSONObject(json);
            long seconds = o.optLong("total_time_in_sec");
            // The test is stored with its time both as formatted text and in seconds. isMock may
            // be of any type among the arguments, and parseInt reduces it to 0 when it is absent
            // or not numeric.
            dbhelper.insertTestJson(userId, SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"), testId, json,
                    parseInt(args.get("isMock")), lang, o.optString("test_name"), o.optInt("totalquestions"),
                    CommonUtilities.convertTime("" + seconds), seconds, 0, 0);
            // The download's test_taken_id is also saved in ttaken_table, where latestTtaken finds
            // it on later launches.
            if (!TextUtils.isEmpty(o.optString("test_taken_id"))) {
                dbhelper.insertTtaken(userId, testId, o.optString("test_taken_id"));
            }
            if (!TextUtils.isEmpty(o.optString("test_images_link"))) {
                // Images are fetched only when the download names a link, so that passages and
                // questions can load local images.
                TestInfo.downloadImages(getActivity(), o.optString("test_images_link"), null);
            }
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        }
    }

    private String latestTtaken() {
        return latestOfTest("SELECT ttakenId FROM ttaken_table WHERE test_id = ? AND user_id = ? ORDER BY id DESC LIMIT 1");
    }

    static int parseInt(Object value) {
        // A Number is truncated with intValue, and anything else is trimmed and parsed. For
        // example, " 2 " gives 2, while null, "2.5" or "abc" give 0.
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String value) {
        try {
            // An empty or unparsable value gives 0, so an empty negative_mark means no penalty;
            // "0.25" gives 0.25.
            return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void parseTest(JSONObject o) throws JSONException {
        // The name from the arguments wins, and the JSON's name is used only when none was passed.
        if (TextUtils.isEmpty(testName)) {
            testName = o.optString("test_name");
            testTitle.setText(testName);
        }
        JSONArray sections = o.getJSONArray("sections");
        // This is the first of two passes: it counts the questions in every section so that all
        // arrays can be allocated at their final size. The second pass fills them in section
        // order.
        int n = 0;
        for (int s = 0; s < sections.length(); s++) {
            n += sections.getJSONObject(s).getJSONArray("question_array").length();
        }
        total = n;
        qIds = new String[n];
        qTypes = new int[n];
        qSection = new int[n];
        ansArray = new String[n];
        selectedOption = new String[n];
        resultant = new int[n];
        markQues = new boolean[n];
        timeMs = new long[n];
        visited = new boolean[n];
        reviewTimes = new int[n];
        sectionNames = new String[sections.length()];
        sectionIds = new int[sections.length()];
        sectionTimes = new int[sections.length()];
        correctMarks = new double[sections.length()];
        negativeMarks = new double[sections.length()];
        indexOfQid.clear();
        // allTimed can stay true only when there is at least one section; a test with no sections
        // is never sectional.
        boolean allTimed = sections.length() > 0;
        int i = 0;
        for (int s = 0; s < sections.length(); s++) {
            JSONObject section = sections.getJSONObject(s);
            sectionNames[s] = section.optString("section_name", "Section " + (s + 1));
            sectionIds[s] = section.optInt("section_id", s + 1);
            sectionTimes[s] = section.optInt("section_time", 0);
            // Marks arrive as strings. A missing correct_mark counts as 1 and a missing
            // negative_mark as 0; for example, "0.33" deducts 0.33 for each wrong answer in that
            // section.
            correctMarks[s] = parseDouble(section.optString("correct_mark", "1"));
            negativeMarks[s] = parseDouble(section.optString("negative_mark", "0"));
            allTimed = allTimed && sectionTimes[s] > 0;
            JSONArray questions = section.getJSONArray("question_array");
            for (int q = 0; q < questions.length(); q++, i++) {
                JSONObject question = questions.getJSONObject(q);
                qIds[i] = question.optString("qid");
                // A question without ques_type is treated as single choice, and every question
                // starts unanswered as "u".
                qTypes[i] = question.optInt("ques_type", TYPE_SINGLE);
                qSection[i] = s;
                ansArray[i] = question.optString("answer", "");
                selectedOption[i] = "u";
                indexOfQid.put(qIds[i], i);
            }
        }
        // For example, section_time values of 600 and 900 make the test sectional with 1500
        // seconds in total. If either were 0, the test-wide total_time_in_sec would be used
        // instead.
        sectional = allTimed;
        if (sectional) {
            int sum = 0;
            for (int t : sectionTimes) sum += t;
            totalTimeSec = sum;
        } else {
            totalTimeSec = o.optInt("total_time_in_sec", 0);
        }
    }

    /** Restores a paused attempt from resume_test / resume_question, or starts a new one. */
    private void restoreOrStart() {
        String[] where = new String[]{testId, userId};
        boolean restored = false;
        Cursor c = null;
        try {
            // A paused attempt leaves one row per question; whether any row matches decides
            // between restoring and a new start.
            c = dbhelper.getRows("SELECT question_id, answer_given, time, is_marked, language FROM resume_test WHERE test_id = ? AND user_id = ?", where);
            while (c != null && c.moveToNext()) {
                Integer idx = indexOfQid.get(c.getString(0));
                if (idx == null) continue;
                setAnswer(idx, c.getString(1));
                // Stored seconds become milliseconds. The question counts as visited and is
                // rescored, because resume_test keeps no result column.
                timeMs[idx] = c.getInt(2) * 1000L;
                markQues[idx] = c.getInt(3) == 1;
                visited[idx] = true;
                resultant[idx] = scoreAnswer(idx, selectedOption[idx]);
                // The last non-empty language among the rows replaces the one from the arguments,
                // so a resumed attempt keeps its language.
                if (!TextUtils.isEmpty(c.getString(4))) language = c.getString(4);
                restored = true;
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }
        ansCounter = sectionCounter = inSectionCounter = 0;
        if (restored) {
            try {
                c = dbhelper.getRows("SELECT ans_counter FROM resume_question WHERE test_id = ? AND user_id = ? ORDER BY id DESC LIMIT 1", where);
                if (c != null && c.moveToFirst()) {
                    // The newest saved position is clamped to a valid index; for example, 40 in a
                    // 30-question test becomes 29.
                    ansCounter = Math.max(0, Math.min(total - 1, c.getInt(0)));
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
            } finally {
                if (c != null) c.close();
            }
        } else {
            // With no answer rows, leftover position rows are cleared as well, so a new attempt
            // starts at question 0.
            dbhelper.deleteRecords("resume_test", "test_id = ? AND user_id = ?", where);
            dbhelper.deleteRecords("resume_question", "test_id = ? AND user_id = ?", where);
        }
        // The section and the in-section position are derived from ansCounter. This is skipped for
        // an empty test, whose qSection has no entries.
        if (total > 0) {
            sectionCounter = qSection[ansCounter];
            inSectionCounter = ansCounter - firstOfSection(sectionCounter);
        }
        // A position row is written only when none exists. A restored attempt keeps its saved row,
        // and a failed count also leads to an insert.
        if (countRows("resume_question") == 0) {
            ContentValues cv = new ContentValues();
            cv.put("test_id", testId);
            cv.put("user_id", userId);
            cv.put("ans_counter", ansCounter);
            cv.put("section_counter", sectionCounter);
            cv.put("insection_counter", inSectionCounter);
            dbhelper.insertContentVals("resume_question", cv);
        }
        ContentValues started = new ContentValues();
        started.put("test_started", 1);
        // The test is flagged as started in test_json, even before any answer is given.
        dbhelper.updateRecords("test_json", started, "test_id = ? AND user_id = ?", where);
    }

    private int countRows(String table) {
        Cursor c = null;
        try {
            // Any error counts as 0 rows.
            c = dbhelper.getRows("SELECT COUNT(*) FROM " + table + " WHERE test_id = ? AND user_id = ?", new String[]{testId, userId});
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }

    private int firstOfSection(int s) {
        // Sections are contiguous because parseTest fills them in order, so the first match is the
        // section's start. The result is 0 when the section has no questions.
        for (int i = 0; i < total; i++) {
            if (qSection[i] == s) return i;
        }
        return 0;
    }

    /** Hands the test and the attempt's state to the page once both are there. */
    private void pushToPage() {
        // The push is sent at most once per view, and only when the page is loaded, the test is
        // parsed and, in review, the answers are in. Each path that completes one of these
        // conditions calls this again.
        if (!pageReady || pushed || testJsonString == null || (testMode != 0 && !answersLoaded) || passageWV == null) {
            return;
        }
        try {
            JSONObject state = new JSONObject();
            state.put("mode", testMode);
            state.put("language", language);
            state.put("isPTE", isPte);
            state.put("sectional", sectional);
            state.put("totalTime", totalTimeSec);
            state.put("position", ansCounter);
            JSONArray answers = new JSONArray(), marks = new JSONArray(), times = new JSONArray(), results = new JSONArray();
            for (int i = 0; i < total; i++) {
                answers.put(selectedOption[i]);
                marks.put(markQues[i]);
                // Live mode sends the seconds closed so far, without the running stretch. Review
                // sends the attempt's stored seconds.
                times.put(testMode == 0 ? (int) (timeMs[i] / 1000) : reviewTimes[i]);
                results.put(resultant[i]);
            }
            state.put("answers", answers);
            state.put("marks", marks);
            state.put("times", times);
            state.put("results", results);
            // pushed is set before the call, so a second caller in the same turn cannot send
            // initTest twice.
            pushed = true;
            // The test JSON is inlined as a literal object, with the state object as the second
            // argument.
            js("initTest(" + testJsonString + "," + state + ")");
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        }
    }

    /** Runs a script in the page, on the UI thread. */
    private void js(final String script) {
        // Callers on other threads, such as the bridge and service replies, can use this method.
        // pageReady is checked again on the UI thread because the view may have been destroyed in
        // between.
        if (getActivity() == null || passageWV == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (passageWV != null && pageReady) {
                    passageWV.evaluateJavascript(script, null);
                }
            }
        });
    }

    private void showProblem(String message) {
        if (getActivity() == null) {
            return;
        }
        // A live attempt cannot go on, so the dialog's button closes the activity. In review the
        // message is shown in place and the analysis screen stays open.
        if (testMode == 0) {
            CommonUtilities.showDialog(getActivity(), "", message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.hideDialog();
                    if (getActivity() != null) getActivity().finish();
                }
            }, 0);
        } else {
            info_txt.setText(message);
            info_txt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.test_next) {
            // When Next's label reads the submit string (compared ignoring case), the tap opens
            // the leave dialog instead of moving on.
            if (testMode == 0 && next.getText().toString().equalsIgnoreCase(getString(R.string.test_submit))) {
                finishInBetween();
            } else {
                js("nextQuestion()");
            }
        } else if (id == R.id.test_back) {
            js("prevQuestion()");
        } else if (id == R.id.test_mark) {
            js("toggleMark()");
        } else if (id == R.id.test_menu) {
            sectionTrack();
        } else if (id == R.id.test_scribble_pad) {
            // The pad belongs to TestPlatform's drawer, so the tap does nothing when another
            // activity hosts this fragment.
            if (getActivity() instanceof TestPlatform) {
                ((TestPlatform) getActivity()).toggleScribblePad();
            }
        } else if (id == R.id.test_view_passage) {
            js("openPassage()");
        }
    }

    /** Back key of TestPlatform. */
    public void onBackPressed() {
        // A running live attempt asks first. A finished attempt, an empty test or a review simply
        // closes.
        if (testMode == 0 && !finished && total > 0) {
            finishInBetween();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // ---------------------------------------------------------------- question on screen

    private void onQuestionShown() {
        // Review has no time to count, and an empty test has no index.
        if (testMode != 0 || total == 0) {
            return;
        }
        // The clamped ansCounter is taken as the question now shown, which relies on the counter
        // being updated before the label changes.
        int idx = Math.max(0, Math.min(total - 1, ansCounter));
        long now = SystemClock.elapsedRealtime();
        // This closes the previous question's stretch. shownSince 0 means no stretch was open, for
        // example while paused.
        if (shownIndex >= 0 && shownSince > 0) {
            timeMs[shownIndex] += now - shownSince;
        }
        shownIndex = idx;
        // A question shown while paused starts counting at the next onResume instead.
        shownSince = resumed ? now : 0;
        visited[idx] = true;
        // Leaving a question stops its PTE audio, recording or timer, and a recording in progress
        // is kept as that question's answer.
        stopPte();
        refreshNativeInputs(idx);
    }

    /** Fills the native answer fields with the stored answer of the question now on screen. */
    private void refreshNativeInputs(int idx) {
        String ans = selectedOption[idx];
        boolean none = ans == null || "u".equalsIgnoreCase(ans);
        // Watching is suppressed so the four setText calls do not each re-read a partly filled
        // grid; the grid is read once after the loop.
        suppressGridWatch = true;
        for (int c = 0; c < gridCells.length; c++) {
            String cell = "";
            if (qTypes[idx] == TYPE_GRID && !none && c < ans.length()) {
                // Each cell takes one character and the last cell takes the remainder. For
                // example, "12.75" fills 1, 2, . and 75.
                cell = c == gridCells.length - 1 ? ans.substring(c) : ans.substring(c, c + 1);
            }
            gridCells[c].setText(cell);
        }
        suppressGridWatch = false;
        readGridCells();
        String num = "", den = "";
        if (qTypes[idx] == TYPE_FRACTION && !none) {
            // Fraction answers are stored as "num^den". The -1 limit keeps empty parts, so "3^"
            // gives 3 and an empty denominator.
            String[] parts = ans.split("\\^", -1);
            num = parts[0];
            den = parts.length > 1 ? parts[1] : "";
        }
        fractionNum.setText(num);
        fractionDen.setText(den);
        // Non-PTE answers are always editable; PTE boxes stay as startPteAnswer or endPte left
        // them.
        if (!isPteType(qTypes[idx])) {
            descriptiveAns.setEnabled(true);
        }
    }

    private void readGridCells() {
        strgridans1 = gridCells[0].getText().toString();
        strgridans2 = gridCells[1].getText().toString();
        strgridans3 = gridCells[2].getText().toString();
        strgridans4 = gridCells[3].getText().toString();
        // For example, cells "1", "2", "" and "" give "12". Because the result is trimmed, cells
        // holding only spaces give "".
        grid_final_ans = (strgridans1 + strgridans2 + strgridans3 + strgridans4).trim();
    }

    private static boolean isPteType(int type) {
        return type >= TYPE_PTE_SPEAKING && type <= TYPE_PTE_DICTATION;
    }

    /** Takes the answer still held in the native fields of the question on screen. */
    private void flushNativeAnswer() {
        // The question is taken from ansCounter, so this must run before the page moves on. Submit
        // and pause call it first.
        if (total == 0) return;
        int idx = Math.max(0, Math.min(total - 1, ansCounter));
        String ans = null;
        switch (qTypes[idx]) {
            case TYPE_GRID:
                readGridCells();
                // A grid with all cells empty counts as unanswered.
                ans = grid_final_ans.isEmpty() ? "u" : grid_final_ans;
                break;
            case TYPE_FRACTION:
                String num = fractionNum.getText().toString().trim(), den = fractionDen.getText().toString().trim();
                // For example, "3" and "" give "3^". Only when both fields are empty is the answer
                // "u".
                ans = num.isEmpty() && den.isEmpty() ? "u" : num + "^" + den;
                break;
            case TYPE_DESCRIPTIVE:
            case TYPE_PTE_SUMMARY:
            case TYPE_PTE_ESSAY:
            case TYPE_PTE_DICTATION:
                // Only a visible box counts. When it is hidden, ans stays null and the stored
                // answer is kept, though it is still rescored and persisted below.
                if (descriptiveAns.getVisibility() == View.VISIBLE) {
                    String text = descriptiveAns.getText().toString().trim();
                    ans = text.isEmpty() ? "u" : text;
                }
                break;
            default:
                break;
        }
        // A speaking question's recording is stopped here, and releaseRecorder saves its file name
        // as the answer.
        if (qTypes[idx] == TYPE_PTE_SPEAKING) {
            stopPte();
        }
        if (ans != null) {
            setAnswer(idx, ans);
            // The page gets the same answer, so its arrays and the submit it sends agree with the
            // native ones.
            js("setAnswer(" + idx + "," + JSONObject.quote(ans) + ")");
        }
        resultant[idx] = scoreAnswer(idx, selectedOption[idx]);
        persistQuestion(idx);
    }

    // ---------------------------------------------------------------- scoring and storage

    /** 1 right, 2 wrong, 0 unanswered or not scored (no key, spoken answers). */
    int scoreAnswer(int idx, String ans) {
        // An out-of-range index or a null answer scores 0 instead of failing.
        if (idx < 0 || idx >= total || ans == null) return 0;
        ans = ans.trim();
        String key = ansArray[idx] == null ? "" : ansArray[idx].trim();
        // With no key there is nothing to compare, so any answer counts as not scored rather than
        // wrong.
        if (ans.isEmpty() || "u".equalsIgnoreCase(ans) || key.isEmpty() || qTypes[idx] == TYPE_PTE_SPEAKING) {
            return 0;
        }
        switch (qTypes[idx]) {
            case TYPE_GRID:
                // Grid answers are compared numerically when both sides parse, so "2.50" equals
                // "2.5". Otherwise they are compared as text ignoring case, so "abc" matches
                // "ABC".
                Double a = numberOf(ans), k = numberOf(key);
                if (a != null && k != null) return Math.abs(a - k) < 1e-6 ? 1 : 2;
                return ans.equalsIgnoreCase(key) ? 1 : 2;
            case TYPE_FRACTION:
                // Both sides become num/den and are compared by value, so "2^4" is right for the
                // key "1^2". An unparsable side or a zero denominator on either side makes the
                // answer wrong.
                Double af = numberOf(ans.replace('^', '/')), kf = numberOf(key.replace('^', '/'));
                if (af != null && kf != null) return Math.abs(af - kf) < 1e-6 ? 1 : 2;
                return 2;
            default:
                // Single and multiple choice, descriptive and the written PTE types are compared
                // as text ignoring case, so "A^C" must match the key in the same order.
                return ans.equalsIgnoreCase(key) ? 1 : 2;
        }
    }

    private static Double numberOf(String s) {
        try {
            // Only the first slash splits the value; "1/2/3" fails on the denominator and gives
            // null.
            int slash = s.indexOf('/');
            if (slash >= 0) {
                double den = Double.parseDouble(s.substring(slash + 1));
                return den == 0 ? null : Double.parseDouble(s.substring(0, slash)) / den;
            }
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private long timeSpentMs(int idx) {
        long t = timeMs[idx];
        // The running stretch of the question on screen is added, so a read mid-question is
        // current without changing timeMs.
        if (idx == shownIndex && shownSince > 0) {
            t += SystemClock.elapsedRealtime() - shownSince;
        }
        return t;
    }

    /** Seconds left in the test, or in the current section of a sectionally timed test. */
    private int timeLeftSec() {
        // The seconds used are summed over every question, or only over the current section's
        // questions when sectional. For example, a section_time of 600 with 250 seconds spent in
        // that section leaves 350.
        long used = 0;
        int limit = totalTimeSec;
        int sec = total > 0 ? qSection[Math.max(0, Math.min(total - 1, ansCounter))] : 0;
        for (int i = 0; i < total; i++) {
            if (!sectional || qSection[i] == sec) used += timeSpentMs(i);
        }
        if (sectional) limit = sectionTimes[sec];
        // Milliseconds are floored to whole seconds, and the result never goes below 0.
        return (int) Math.max(0, limit - used / 1000);
    }

    /** Writes the question's answer, mark and time to resume_test (one row per question). */
    private void persistQuestion(int idx) {
        // Nothing is written in review, after submit (so finishAttempt's deletes are not undone)
        // or for a bad index.
        if (testMode != 0 || finished || idx < 0 || idx >= total) return;
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", userId);
            cv.put("test_id", testId);
            cv.put("question_id", qIds[idx]);
            cv.put("answer_given", idx < selectedOption.length ? selectedOption[idx] : "u");
            cv.put("language", language);
            cv.put("time", (int) (timeSpentMs(idx) / 1000));
            cv.put("time_left", timeLeftSec());
            cv.put("section_no", sectionIds[qSection[idx]]);
            cv.put("is_marked", idx < markQues.length && markQues[idx] ? 1 : 0);
            String[] where = new String[]{testId, userId, qIds[idx]};
            // The row is updated first and inserted only when no row matched, so at most one row
            // per question stays in resume_test.
            if (dbhelper.updateRecords("resume_test", cv, "test_id = ? AND user_id = ? AND question_id = ?", where) == 0) {
                dbhelper.insertContentVals("resume_test", cv);
            }
            // The time left also goes to the test_json row, along with the started flag.
            ContentValues left = new ContentValues();
            left.put("time_to_resume_test", timeLeftSec());
            left.put("test_started", 1);
            dbhelper.updateRecords("test_json", left, "test_id = ? AND user_id = ?", new String[]{testId, userId});
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        }
    }

    /** Called by the bridge after an answer of the question at index changed. */
    public void saveScore(int index) {
        if (index < 0 || index >= total || index >= selectedOption.length) return;
        int type = qTypes[index];
        // Single and multiple choice keep the result already held in resultant; the other types
        // are rescored here from the key.
        if (type != TYPE_SINGLE && type != TYPE_MULTIPLE) {
            resultant[index] = scoreAnswer(index, selectedOption[index]);
        }
        persistQuestion(index);
    }

    /**
     * The page leaves a question: mark is its answer ("u" = none), isReview its review mark.
     * Returns 1 when saved.
     */
    public int saveScoreNew(String questionId, boolean isReview, String mark, int sectionId) {
        Integer idx = indexOfQid.get(questionId);
        // An unknown qid, or an index beyond the arrays, returns 0 and saves nothing.
        if (idx == null || idx >= selectedOption.length || idx >= markQues.length) {
            return 0;
        }
        // A null answer keeps the stored one, and only the review mark changes.
        if (mark != null) {
            setAnswer(idx, mark);
        }
        markQues[idx] = isReview;
        resultant[idx] = scoreAnswer(idx, selectedOption[idx]);
        persistQuestion(idx);
        return 1;
    }

    private double[] scoreTotals() {
        // The result is {score rounded to 2 places, maximum score, attempted, correct}. For
        // example, two questions in a section with correct 1 and negative 0.25, one right and one
        // wrong, give 0.75, 2, 2 and 1.
        double score = 0, totalScore = 0, attempted = 0, correct = 0;
        for (int i = 0; i < total; i++) {
            int s = qSection[i];
            // The maximum counts every question at its section's correct mark, answered or not.
            totalScore += correctMarks[s];
            if (resultant[i] == 1) {
                score += correctMarks[s];
                correct++;
            } else if (resultant[i] == 2) {
                score -= negativeMarks[s];
            }
            if (i < selectedOption.length && selectedOption[i] != null && !"u".equalsIgnoreCase(selectedOption[i]) && !selectedOption[i].isEmpty()) {
                attempted++;
            }
        }
        return new double[]{Math.round(score * 100) / 100.0, totalScore, attempted, correct};
    }

    /**
     * The page submits: writes the test_info row of the attempt (not yet uploaded). tab and
     * exam_qid are where the page stood, totalTime the seconds the attempt took, questionTime the
     * seconds on the last question, totalFraction the page's own running score (logged only: the
     * score is worked out here from the answer key and the section marks).
     */
    public boolean saveTestInfo(int tab, int exam_qid, int sectionSize, int totalTime, int questionTime, float totalFraction) {
        if (testMode != 0 || finished || total == 0) {
            return false;
        }
        CommonUtilities._Log(CommonUtilities.logs.e, TAG, "saveTestInfo section=" + tab + " question=" + exam_qid
                + " last=" + questionTime + " pageScore=" + totalFraction);
        // Every question is rescored first, so the stored score does not depend on results set
        // elsewhere.
        for (int i = 0; i < total; i++) {
            resultant[i] = scoreAnswer(i, i < selectedOption.length ? selectedOption[i] : "u");
        }
        double[] totals = scoreTotals();
        long spent = totalTime;
        // When the page sends 0 or less, the native per-question seconds are summed instead.
        if (spent <= 0) {
            for (int i = 0; i < total; i++) spent += timeSpentMs(i) / 1000;
        }
        String[] where = new String[]{testId, userId};
        // Earlier rows for this test and user are cleared, so only the newest attempt stays on the
        // device.
        dbhelper.deleteRecords("test_info", "test_id = ? AND user_id = ?", where);
        dbhelper.deleteRecords("test_details", "test_id = ? AND user_id = ?", where);
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("test_id", testId);
        cv.put("test_name", testName);
        cv.put("totalsections", sectionSize > 0 ? sectionSize : sectionNames.length);
        cv.put("totalquestions", total);
        cv.put("totalscore", totals[1]);
        cv.put("score", totals[0]);
        cv.put("attempted", (int) totals[2]);
        cv.put("correct", (int) totals[3]);
        // This is the start time, worked back from now; for example, 1800 seconds spent gives half
        // an hour before the submit.
        cv.put("stamptime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - spent * 1000)));
        cv.put("test_type", 1);
        cv.put("ttakenId", ttakenId);
        cv.put("language", language);
        cv.put("DTflag", "N");
        // saveTestDetails changes test_attempted to Y once the detail rows exist.
        cv.put("test_attempted", "N");
        return dbhelper.insertContentVals("test_info", cv) > 0;
    }

    /**
     * The page's per-question arrays after saveTestInfo: writes the test_details rows, completes
     * test_info, clears the resume rows and goes on to the rating screen.
     */
    public void saveTestDetails(int questionSize, int[] sectionId, String[] sectionName, String[] exam_qid,
                                String[] selectedOption, int[] sectionTime, int[] totalTime, String[] status) {
        if (testMode != 0 || finished || exam_qid == null) {
            return;
        }
        // The shorter of the given count and the qid array is used.
        int n = Math.min(questionSize, exam_qid.length);
        String[] where = new String[]{testId, userId};
        dbhelper.deleteRecords("test_details", "test_id = ? AND user_id = ?", where);
        for (int i = 0; i < n; i++) {
            Integer found = indexOfQid.get(exam_qid[i]);
            // A qid this test does not know goes to the same position, clamped; for example, row 5
            // of a 3-question test goes to index 2.
            int idx = found != null ? found : Math.min(i, total - 1);
            // A missing or empty answer in the page's array is stored as "u".
            String ans = selectedOption != null && i < selectedOption.length && !TextUtils.isEmpty(selectedOption[i]) ? selectedOption[i] : "u";
            setAnswer(idx, ans);
            resultant[idx] = scoreAnswer(idx, ans);
            // The page's section id and seconds are used when given, and the native ones
            // otherwise.
            int sec = sectionId != null && i < sectionId.length ? sectionId[i] : sectionIds[qSection[idx]];
            int time = totalTime != null && i < totalTime.length ? totalTime[i] : (int) (timeSpentMs(idx) / 1000);
            dbhelper.insertTestDetails(userId, testId, sec, String.valueOf(qTypes[idx]), exam_qid[i], ans,
                    ansArray[idx], resultant[idx], time);
        }
        double[] totals = scoreTotals();
        ContentValues cv = new ContentValues();
        cv.put("score", totals[0]);
        cv.put("attempted", (int) totals[2]);
        cv.put("correct", (int) totals[3]);
        cv.put("test_attempted", "Y");
        // test_info gets the totals after the page's answers, which may differ from those
        // saveTestInfo scored.
        dbhelper.updateRecords("test_info", cv, "test_id = ? AND user_id = ?", where);
        finishAttempt();
    }

    private void finishAttempt() {
        // finished is set first, so later bridge calls and onPause write nothing back into the
        // resume tables deleted below.
        finished = true;
        stopPte();
        String[] where = new String[]{testId, userId};
        dbhelper.deleteRecords("resume_test", "test_id = ? AND user_id = ?", where);
        dbhelper.deleteRecords("resume_question", "test_id = ? AND user_id = ?", where);
        // The upload runs on its own thread and keeps going after the activity finishes.
        uploadRecordings();
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The switch to the next screen is posted to the UI thread, since saveTestDetails can be
        // reached from the page's bridge calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, RateTest.class);
                intent.putExtra("test_name", testName);
                intent.putExtra("test_id", testId);
                intent.putExtra("ttakenId", ttakenId);
                // The sectional analysis is offered only when the test has more than one section.
                intent.putExtra("show_sectional_analysis", sectionNames.length > 1);
                intent.putExtra("lang", lang);
                intent.putExtra("main_cat_name", mainCatName);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /** Submit from the leave dialog: the page sends its arrays; without a running page, the held ones go. */
    private void submitTest() {
        if (testMode != 0 || finished || total == 0) return;
        // The native fields are flushed first, so the last answer is in the arrays and in the
        // page.
        flushNativeAnswer();
        // While the page runs, it submits its own arrays through the bridge, and the native path
        // below is skipped.
        if (pageReady && pushed) {
            js("submitTest(false)");
            return;
        }
        // Without the page, the same two steps run on the native arrays. Each question gets its
        // section's total seconds, its own seconds and its status.
        int n = total;
        int[] secIds = new int[n], secTimes = new int[n], times = new int[n];
        String[] secNames = new String[n], statuses = new String[n];
        long[] perSection = new long[sectionNames.length];
        // For example, section 0's questions with 30 and 45 seconds both get 75 as their section
        // time.
        for (int i = 0; i < n; i++) perSection[qSection[i]] += timeSpentMs(i) / 1000;
        int spent = 0;
        for (int i = 0; i < n; i++) {
            secIds[i] = sectionIds[qSection[i]];
            secNames[i] = sectionNames[qSection[i]];
            secTimes[i] = (int) perSection[qSection[i]];
            times[i] = (int) (timeSpentMs(i) / 1000);
            statuses[i] = statusOf(i);
            spent += times[i];
        }
        double[] totals = scoreTotals();
        // The details follow only if test_info was written. The clones stop saveTestDetails's
        // setAnswer calls from writing into the array it is reading.
        if (saveTestInfo(sectionCounter, ansCounter, sectionNames.length, spent, times[Math.max(0, Math.min(n - 1, ansCounter))], (float) totals[0])) {
            saveTestDetails(n, secIds, secNames, qIds.clone(), selectedOption.clone(), secTimes, times, statuses);
        }
    }

    /** Pause from the leave dialog: keeps the attempt in the resume tables and closes the test. */
    private void pauseTest() {
        if (testMode != 0 || finished || total == 0) return;
        flushNativeAnswer();
        // While the page runs it carries out the pause itself. Otherwise the activity closes, and
        // the resume rows written so far keep the attempt.
        if (pageReady && pushed) {
            js("pauseTest()");
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private boolean answered(int i) {
        return selectedOption[i] != null && !selectedOption[i].isEmpty() && !"u".equalsIgnoreCase(selectedOption[i]);
    }

    private String statusOf(int i) {
        // Not visited takes precedence, then the mark. For example, a marked question answered "B"
        // is answered_marked.
        if (!visited[i]) return "not_visited";
        if (markQues[i]) return answered(i) ? "answered_marked" : "marked";
        return answered(i) ? "answered" : "not_answered";
    }

    /** Asks whether to leave: submit, pause for later, or stay. */
    public void finishInBetween() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks run on the UI thread: there is no second dialog, and none after
                // submit or for an empty test.
                if (finishAlert == null || finishAlert.isShowing() || finished || total == 0) return;
                int answeredCount = 0, marked = 0;
                for (int i = 0; i < total; i++) {
                    if (answered(i)) answeredCount++;
                    if (markQues[i]) marked++;
                }
                ((AlertDialog) finishAlert).setMessage("Answered " + answeredCount + " of " + total + " questions"
                        + (marked > 0 ? ", " + marked + " marked for review" : "") + ".\nSubmit now, or pause and resume later.");
                finishAlert.show();
            }
        });
    }

    // ---------------------------------------------------------------- dialogs

    /** Shows a passage (HTML) over the question. */
    public void passageDialog(String message) {
        if (getActivity() == null) return;
        WebView web = new WebView(getActivity());
        // The base URL is the app's external folder, so relative image paths in the passage load
        // from downloaded files.
        web.loadDataWithBaseURL("file://" + CommonUtilities.externalPath(getActivity()), message == null ? "" : message,
                "text/html", "utf-8", null);
        new AlertDialog.Builder(getActivity())
                .setTitle("Passage")
                .setView(web)
                .setPositiveButton("Close", null)
                .show();
    }

    /** Lists the sections with the count of questions in each state; a tap opens that section's questions. */
    public void sectionTrack() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (total == 0 || getActivity() == null) return;
                // A single section skips straight to its question list.
                if (sectionNames.length == 1) {
                    questionTrack(0);
                    return;
                }
                ArrayList<SaveCurrentState> rows = new ArrayList<>();
                for (int s = 0; s < sectionNames.length; s++) {
                    SaveCurrentState row = new SaveCurrentState();
                    row.setSectionNumber(sectionNames[s]);
                    int a = 0, na = 0, nv = 0, m = 0, am = 0;
                    for (int i = 0; i < total; i++) {
                        if (qSection[i] != s) continue;
                        // Live counts use statusOf. In review, correct and answered fall in the
                        // first bucket, wrong in the second, and not_attempted in the last.
                        String st = testMode == 0 ? statusOf(i) : reviewStatus(i);
                        if (st.equals("answered") || st.equals("correct")) a++;
                        else if (st.equals("not_answered") || st.equals("wrong")) na++;
                        else if (st.equals("marked")) m++;
                        else if (st.equals("answered_marked")) am++;
                        else nv++;
                    }
                    row.setAnswered(a);
                    row.setNot_answered(na);
                    row.setNot_visited(nv);
                    row.setMark_as_review(m);
                    row.setMark_ans_review(am);
                    // Unanswered and marked-unanswered are added together for this figure.
                    row.setNot_answer_string(na + m);
                    // The adapter renders this HTML, with image names matching the state
                    // drawables.
                    row.setAttempt(testMode == 0
                            ? "<img src='q_answered'/> " + a + " &nbsp; <img src='q_not_answered'/> " + na + " &nbsp; <img src='q_not_visited'/> " + nv
                            + " &nbsp; <img src='q_marked'/> " + m + " &nbsp; <img src='q_answered_marked'/> " + am
                            : "<img src='q_answered'/> " + a + " correct &nbsp; <img src='q_not_answered'/> " + na + " wrong &nbsp; <img src='q_not_visited'/> " + nv + " skipped");
                    row.setImage(0);
                    rows.add(row);
                }
                showTrackDialog("Sections", rows, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        questionTrack(position);
                    }
                });
            }
        });
    }

    /** Lists the questions of a section with their state; a tap goes to that question. */
    public void questionTrack(int sectionPosition) {
        if (total == 0 || getActivity() == null || sectionPosition < 0 || sectionPosition >= sectionNames.length) return;
        // indices maps list positions back to question indices, because the list holds only this
        // section's questions.
        final ArrayList<Integer> indices = new ArrayList<>();
        ArrayList<SaveCurrentState> rows = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            if (qSection[i] != sectionPosition) continue;
            indices.add(i);
            String st = testMode == 0 ? statusOf(i) : reviewStatus(i);
            SaveCurrentState row = new SaveCurrentState();
            row.setSectionNumber("Question " + (i + 1));
            // For example, answered_marked is shown as "answered marked".
            row.setAttempt(st.replace('_', ' '));
            row.setImage(imageOf(st));
            rows.add(row);
        }
        showTrackDialog(sectionNames[sectionPosition], rows, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                js("goToQuestion(" + indices.get(position) + ")");
            }
        });
    }

    private String reviewStatus(int i) {
        return resultant[i] == 1 ? "correct" : resultant[i] == 2 ? "wrong" : answered(i) ? "answered" : "not_attempted";
    }

    private static int imageOf(String status) {
        switch (status) {
            case "answered":
            case "correct":
                return R.drawable.q_answered;
            case "not_answered":
            case "wrong":
                return R.drawable.q_not_answered;
            case "marked":
                return R.drawable.q_marked;
            case "answered_marked":
                return R.drawable.q_answered_marked;
            // Any other status, including not_visited and not_attempted, gets the not-visited
            // icon.
            default:
                return R.drawable.q_not_visited;
        }
    }

    private void showTrackDialog(String title, ArrayList<SaveCurrentState> rows, final AdapterView.OnItemClickListener click) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.test_track_dialog, null);
        ((TextView) content.findViewById(R.id.track_title)).setText(title);
        ListView list = content.findViewById(R.id.track_list);
        list.setAdapter(new TrackingAdapter(getActivity(), rows));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(content).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the action, so a follow-up list from
                // questionTrack does not open beneath it.
                dialog.dismiss();
                click.onItemClick(parent, view, position, id);
            }
        });
        dialog.show();
    }

    // ---------------------------------------------------------------- PTE questions

    /** Speaking (and listening) question: {instruction, audio, prep_time, answer_time, record}. */
    public void viewPteSpeaking(String que_object) {
        runPte(que_object, 0);
    }

    /** Summary written in 10 minutes unless answer_time says otherwise. */
    public void viewPteWriting(String que_object) {
        runPte(que_object, 600);
    }

    /** Essay written in 20 minutes unless answer_time says otherwise. */
    public void viewPteWritingforEssay(String que_object) {
        runPte(que_object, 1200);
    }

    /** Instruction, then preparation time or the audio, then the timed answer (recording or writing). */
    private void runPte(String queObject, int defaultAnswerSec) {
        if (getActivity() == null || total == 0) return;
        // Any earlier sequence is cancelled, so its delayed phases cannot fire into this question.
        stopPte();
        JSONObject q;
        try {
            q = new JSONObject(queObject);
        } catch (Exception e) {
            // Unreadable JSON gives an empty object, so every default below applies.
            q = new JSONObject();
        }
        // The question is fixed now, so later phases save to it even if ansCounter has changed
        // meanwhile.
        pteIndex = Math.max(0, Math.min(total - 1, ansCounter));
        String instruction = q.optString("instruction");
        if (!instruction.isEmpty()) {
            info_txt.setText(Html.fromHtml(instruction));
            info_txt.setVisibility(View.VISIBLE);
        }
        final int answerSec = q.optInt("answer_time", defaultAnswerSec);
        // record defaults to true only for speaking questions.
        final boolean record = q.optBoolean("record", qTypes[pteIndex] == TYPE_PTE_SPEAKING);
        final String audio = q.optString("audio");
        // The phases chain as prep delay, then audio if any, then the answer. For example, a
        // prep_time of 25 with audio waits 25 seconds, plays the audio to the end, then answers
        // for answer_time seconds.
        final Runnable answerPhase = new Runnable() {
            @Override
            public void run() {
                startPteAnswer(record, answerSec);
            }
        };
        Runnable afterPrep = new Runnable() {
            @Override
            public void run() {
                if (!audio.isEmpty()) {
                    playPteAudio(audio, answerPhase);
                } else {
                    answerPhase.run();
                }
            }
        };
        int prep = q.optInt("prep_time", 0);
        if (prep > 0) {
            startPteTimer("Get ready %s");
            pteHandler.postDelayed(afterPrep, prep * 1000L);
        } else {
            afterPrep.run();
        }
    }

    private void startPteTimer(String format) {
        timer.setFormat(format);
        // The timer counts up from now. setActivated marks it as running, which stopPte checks.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.setVisibility(View.VISIBLE);
        timer.setActivated(true);
        timer.start();
    }

    private void playPteAudio(String link, final Runnable then) {
        try {
            // http(s) links are streamed, and other links are paths under the app's external
            // folder.
            Uri uri = link.startsWith("http") ? Uri.parse(link) : Uri.fromFile(new File(CommonUtilities.externalPath(getActivity()) + link));
            ptePlayer = new MediaPlayer();
            ptePlayer.setDataSource(getActivity(), uri);
            ptePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Completion and error both lead to the answer phase, so a broken audio file does not
            // stall the question.
            ptePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                    then.run();
                }
            });
            ptePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releasePlayer();
                    then.run();
                    return true;
                }
            });
            startPteTimer("Listening %s");
            ptePlayer.prepareAsync();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
            // A setup failure skips straight to the answer phase.
            releasePlayer();
            then.run();
        }
    }

    private void startPteAnswer(boolean record, int seconds) {
        if (getActivity() == null) return;
        if (record) {
            startRecording();
            startPteTimer("Recording %s");
        } else if (seconds > 0 && descriptiveAns.getVisibility() == View.VISIBLE) {
            pteWriting = true;
            descriptiveAns.setEnabled(true);
            descriptiveAns.requestFocus();
            startPteTimer("Time %s");
        } else {
            endPte();
            return;
        }
        // With 0 seconds, a recording stays open until the question is left or the fragment
        // pauses.
        if (seconds > 0) {
            pteHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endPte();
                }
            }, seconds * 1000L);
        }
    }

    private void startRecording() {
        // Without the permission nothing is recorded this time; after the user allows it, the next
        // start can record.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
            CommonUtilities.showToast(getActivity(), "Allow the microphone to record your answer.");
            return;
        }
        try {
            File dir = new File(CommonUtilities.externalPath(getActivity()) + "pte/" + testId);
            if (!dir.isDirectory()) dir.mkdirs();
            // There is one file per question id, so recording a question again overwrites its
            // earlier file.
            pteFile = dir.getAbsolutePath() + "/" + qIds[pteIndex] + ".3gp";
            pteRecorder = new MediaRecorder();
            pteRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            pteRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            pteRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            pteRecorder.setOutputFile(pteFile);
            pteRecorder.prepare();
            pteRecorder.start();
            // A working recorder marks the attempt for upload and ends the one-time microphone
            // warning.
            uploadZipFile = true;
            checkTCYworking = false;
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
            releaseRecorder(false);
            // The warning appears at most once, because the flag is cleared before the dialog
            // shows.
            if (checkTCYworking) {
                checkTCYworking = false;
                CommonUtilities.showDialog(getActivity(), "", "The microphone is not working, so spoken answers cannot be recorded.");
            }
        }
    }

    /** The answer time is over: keeps the recording as the answer and closes the writing box. */
    private void endPte() {
        // Any pending phase is cancelled first, so a queued timeout cannot end the next question.
        pteHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        releaseRecorder(true);
        if (timer != null) {
            timer.stop();
            timer.setActivated(false);
            timer.setVisibility(View.GONE);
        }
        if (pteWriting && descriptiveAns != null) {
            descriptiveAns.setEnabled(false);
        }
        pteWriting = false;
        // PTE tests never go back. For example, with sectional timing, the first question of
        // section 2 cannot go back to section 1.
        if (!isPte && back != null && total > 0) {
            int idx = Math.max(0, Math.min(total - 1, ansCounter));
            back.setEnabled(idx > 0 && (!sectional || qSection[idx - 1] == qSection[idx]));
            menu.setEnabled(true);
            markQuestion.setEnabled(true);
        }
    }

    private void stopPte() {
        // The full end runs only when something PTE is active, so moving between ordinary
        // questions leaves the answer box and buttons as they are.
        if (ptePlayer != null || pteRecorder != null || (timer != null && timer.isActivated())) {
            endPte();
        } else {
            pteHandler.removeCallbacksAndMessages(null);
        }
    }

    private void releasePlayer() {
        if (ptePlayer != null) {
            try {
                ptePlayer.release();
            } catch (Exception ignored) {
            }
            ptePlayer = null;
        }
    }

    private void releaseRecorder(boolean keep) {
        if (pteRecorder == null) return;
        try {
            // stop throws when nothing valid was recorded, for example right after start, and the
            // file is then not kept.
            pteRecorder.stop();
        } catch (Exception e) {
            keep = false;
        }
        pteRecorder.release();
        pteRecorder = null;
        if (keep && pteFile != null && pteIndex >= 0 && pteIndex < total) {
            // Only the file name is stored; uploadRecordings finds it under pte/ and the test id.
            setAnswer(pteIndex, new File(pteFile).getName());
            // Spoken answers are never scored locally.
            resultant[pteIndex] = 0;
            persistQuestion(pteIndex);
            js("setAnswer(" + pteIndex + "," + JSONObject.quote(selectedOption[pteIndex]) + ")");
        }
        pteFile = null;
    }

    /** Zips the spoken answers of the attempt and posts them with the attempt's ids. */
    private void uploadRecordings() {
        // Only speaking answers whose files still exist are zipped.
        if (!uploadZipFile || getActivity() == null) return;
        ArrayList<String> files = new ArrayList<>();
        String dir = CommonUtilities.externalPath(getActivity()) + "pte/" + testId + "/";
        for (int i = 0; i < total; i++) {
            if (qTypes[i] == TYPE_PTE_SPEAKING && answered(i) && new File(dir + selectedOption[i]).exists()) {
                files.add(dir + selectedOption[i]);
            }
        }
        if (files.isEmpty()) return;
        final String zip = CommonUtilities.externalPath(getActivity()) + "pte/" + testId + "_" + ttakenId + ".zip";
        final String[] paths = files.toArray(new String[0]);
        final String url = CommonUtilities.getDomainOneUrl(getActivity()) + UrlConstants.PTE_RECORDINGS;
        final String token = CommonUtilities.getToken(getActivity(), "");
        // The values are copied here because the worker can outlive the fragment.
        final String user = userId, test = testId, ttaken = ttakenId;
        // Zipping and the network call run off the UI thread, and a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Compress(paths, zip).zip();
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("user_id", user)
                            .addFormDataPart("test_id", test)
                            .addFormDataPart("ttakenid", ttaken)
                            .addFormDataPart("file", new File(zip).getName(),
                                    RequestBody.create(MediaType.parse("application/zip"), new File(zip)))
                            .build();
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url)
                            .addHeader("token", token).post(body).build()).execute();
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, "recordings uploaded: " + response.code());
                    response.close();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (shownIndex >= 0) {
            // The shown question's clock restarts; shownSince stays 0 while no question has been
            // shown.
            shownSince = SystemClock.elapsedRealtime();
        }
        if (passageWV != null) passageWV.onResume();
        // The page runs its own clock, which pauses and resumes together with this one.
        if (testMode == 0) js("resumeClock()");
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (testMode == 0 && !finished && shownIndex >= 0) {
            stopPte();
            // The running stretch is folded into timeMs and closed, then saved, so the attempt
            // resumes with this time even if the process ends.
            if (shownSince > 0) {
                timeMs[shownIndex] += SystemClock.elapsedRealtime() - shownSince;
            }
            shownSince = 0;
            persistQuestion(shownIndex);
            js("pauseClock()");
        }
        if (passageWV != null) passageWV.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending PTE phases and media are stopped, and a recording in progress is discarded
        // rather than saved.
        pteHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        releaseRecorder(false);
        if (finishAlert != null && finishAlert.isShowing()) finishAlert.dismiss();
        if (passageWV != null) {
            // The page and the bridge go with the view. The flags are reset so a new view loads
            // and pushes again, reusing the parsed test JSON.
            passageWV.removeJavascriptInterface(JS_NAME);
            passageWV.destroy();
            passageWV = null;
        }
        pageReady = false;
        pushed = false;
        viewReady = false;
        super.onDestroyView();
    }
}
