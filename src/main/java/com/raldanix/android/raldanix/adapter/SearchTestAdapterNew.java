/*
 * Shows a list of searchable tests in a RecyclerView and runs each row's actions: open, resume,
 * analyse, download, and view comments. onBindViewHolder picks each row's button label and
 * visibility from the row model plus local database tables (resume_test, test_json, attempted
 * value). Clicks either start an activity or send a test JSON request through CallAddr, which
 * answers in getWebResponse. getResult then stores the JSON and taken id, and either unzips an
 * image archive already on disk or downloads it; progress returns through publishProgress and
 * setProgress, which unzip at 100% and show saveTestDialog. The static downloading flag and the
 * fields testId, pos, isMock, lang and zipfile carry a single in-flight download from the click to
 * these callbacks, so the click handlers refuse a second download while one runs.
 */
package com.raldanix.android.raldanix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.backgroundservices.DownloadFileService;
import com.raldanix.android.raldanix.classes.SearchTests;
import com.raldanix.android.raldanix.classes.Tests;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.CommentDataSet;
import com.raldanix.android.raldanix.models.RemoveTestModel;
import com.raldanix.android.raldanix.models.SearchResultDataSet;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.testplatform.TestPlatform;
import com.raldanix.android.raldanix.utils.CommentsDialogNew;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.DownloadFileFromInternet;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTestAdapterNew extends RecyclerView.Adapter<SearchTestAdapterNew.MyViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {
    /**
     * Static, so the constructor's assignment replaces the list seen by every instance of this
     * adapter and by any class that reads SearchTestAdapterNew.data; all callbacks index into it
     * with pos or commentPos.
     */
    public static ArrayList<SearchResultDataSet> data;
    LayoutInflater inflater;
    Context context;
    /**
     * testId is the test whose JSON or images are being fetched; click handlers set it before a
     * request, and getResult, saveTestDialog, downloadStopped and delEntries read it. zipfile
     * holds the image archive link from the response; downloadimagesfile may replace it with just
     * the file name.
     */
    private String testId = "", zipfile, link, test_name, ttaken_id, imagespath;
    /**
     * Form body of the last request built here. getResult passes it to sendErrorReport.
     * loadComments also replaces it, so the report carries whichever request was built last.
     */
    private FormBody.Builder params;
    private RefreshListener refreshListener;
    /**
     * pos is the adapter position of the row whose download is in progress, used by every download
     * callback to find that row. commentPos is the row whose comments were requested. isMock and
     * lang are copied from the clicked row so saveTestDialog can pass them to TestInfo.
     */
    private int lang, pos, isMock, commentPos;
    private boolean isanalysis = false, error;
    private String path;
    /**
     * Refreshed by externalStorageCheck right before any write; callers go on only when both are
     * true.
     */
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWriteable = false;
    List<CommentDataSet> lvCommentData = new ArrayList<>();
    /**
     * Shared by all adapter instances. It is set true when a test JSON request starts and cleared
     * on failure, on finishing without images, on an archive already present, at 100% progress, or
     * on a stopped download with a non-zero result. While it is true both click handlers show a
     * toast instead of starting work.
     */
    public static boolean downloading;
    private AlertDialog dialog_testcases;
    DBHelper dbHelper;
    File file;
    /**
     * One Intent field reused by every launch in this class; each launch builds a fresh Intent
     * before filling extras.
     */
    private Intent intenttestinfo;
    /**
     * Read once from the hosting activity's intent. In challenge mode, unlocked unattempted rows
     * are labelled Challenge, and their action click with handle 1 starts nothing.
     */
    private boolean ischallenge;

    /**
     * The context is cast to Activity here and in many callbacks, so a non-Activity context throws
     * ClassCastException. Files are later named by appending a name straight onto path.
     */
    public SearchTestAdapterNew(Context context, ArrayList<SearchResultDataSet> data) {
        this.context = context;
        ischallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);
    }

    /**
     * Appends to the shared static list and rebinds every row, so labels are recomputed from the
     * database for all of them.
     */
    public void addItem(SearchResultDataSet data) {
        this.data.add(data);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Sets visibility first from the model flags, then lets the lock and attempt rules override
     * the button and download icon. The click handlers read the row again through
     * getAdapterPosition, so they act on the item's position at click time rather than the one
     * bound here.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final SearchResultDataSet resultDataSet = data.get(position);
        if (resultDataSet.getDownloadVisibility()) {
            holder.download.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.GONE);
        }
        if (resultDataSet.isAction_btn_visibility()) {
            holder.action_btn2.setVisibility(View.VISIBLE);
        } else {
            holder.action_btn2.setVisibility(View.GONE);
        }
        // Progress drawing for a row in a download. Progress 0 shows an indeterminate spinner.
        // Progress 40 shows a determinate bar at 40 with the label "40 %" and keeps the button
        // hidden. At 100 the label is hidden and the button returns.
        if (resultDataSet.getProcessBarViisibility()) {
            holder.progress.setVisibility(View.VISIBLE);
            if (data.get(position).getProcessBarViisibility()) {
                holder.action_btn2.setVisibility(View.GONE);
                if (data.get(position).getProgress() > 0) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(0);
                    holder.progress.setMax(100);
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.progress.setProgress(data.get(position).getProgress());
                    holder.progress.setIndeterminate(false);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(data.get(position).getProgress() + " %");
                    if (data.get(position).getProgress() == 100) {
                        holder.tv.setVisibility(View.GONE);
                        holder.action_btn2.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.progress.setIndeterminate(true);
                }
            }
        } else {
            holder.tv.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.action_btn2.setVisibility(View.VISIBLE);
        }

        CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        // The lock type string is parsed as an int, so a non-numeric value throws
        // NumberFormatException. Lock 0 shows a grey Unlock button with a lock icon, greys the
        // name and hides the download icon.
        if (Integer.parseInt(resultDataSet.getLock_type()) == 0) {//gray lock
            holder.action_btn2.setBackgroundColor(ContextCompat.getColor(context, R.color.category_unlock_col));
            holder.action_btn2.setText("Unlock");
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.action_btn2.setCompoundDrawablePadding(5);
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);

        } else if (resultDataSet.getIsAttempt() == 0 && Integer.parseInt(resultDataSet.getLock_type()) > 0) {
            holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (!ischallenge) {
                if (dbHelper.getFullCount("resume_test", "test_id like '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                    holder.action_btn2.setText("Resume");
                } else {
                    String testattempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                    // The attempted value is compared case-insensitively, so y and Y both select
                    // Analysis.
                    if (!testattempted.equals(null) && testattempted.equalsIgnoreCase("Y")) {
                        holder.action_btn2.setText("Analysis");
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                    } else if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                        holder.action_btn2.setText("Take Test");
                        if (resultDataSet.isAction_btn_visibility()) {
                            holder.action_btn2.setVisibility(View.VISIBLE);
                        } else {
                            holder.action_btn2.setVisibility(View.GONE);
                        }
                        holder.download.setVisibility(View.GONE);

                    } else {
                        holder.action_btn2.setVisibility(View.GONE);
                        holder.download.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.action_btn2.setText("Challenge");
            }
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.locked_test_icon.setVisibility(View.INVISIBLE);


        } else if (resultDataSet.getIsAttempt() == 1) {

            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
            holder.action_btn2.setText("Analysis");
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.locked_test_icon.setVisibility(View.GONE);


        }
        holder.action_btn2.setFocusable(false);

        holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
        holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        holder.test_name.setText(data.get(position).getTestName());
        // Example: 25 questions and a time of 30 give the text "  Q 25 | 30  min".
        holder.que_count_time.setText("  Q " + data.get(position).getTotalQuestions() + " | " + data.get(position).getTotalTime() + "  min");
        // The button's click logic runs on the UI thread. It chooses between the lock dialog,
        // resume, analysis, test info, a JSON download or the web view, using the same local
        // tables as the label logic above.
        holder.action_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here the lock type is compared as the string "0", while binding parses
                        // it as an int.
                        if (data.get(holder.getAdapterPosition()).getLock_type().equals("0")) {
                            CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                        } else {
                            // Any download in progress blocks every action on every row until the
                            // flag is cleared.
                            if (downloading) {
                                CommonUtilities.showToast(context, "Please wait test is downloading....");
                                return;
                            }
                            // Kept in a field so the analysis intents below can pass the server's
                            // taken id for this row.
                            ttaken_id = data.get(holder.getAdapterPosition()).getTtaken();

                            if (data.get(holder.getAdapterPosition()).getIsAttempt() == 0) {

                                // Handle 1 selects the in-app activities; any other value opens
                                // the test page in WebLinkNew.
                                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                    if (!ischallenge) {

                                        // A resume row exists, so TestPlatform is opened in Resume
                                        // mode. It gets the language and taken id stored locally
                                        // for this user and test. languageFlag is true only when
                                        // the stored language is english, in any case.
                                        if (dbHelper.getFullCount("resume_test", "test_id like '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                            String language = dbHelper.getValue("resume_test", "language", "test_id like '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                            String tTakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                            intenttestinfo = new Intent(context, TestPlatform.class);
                                            intenttestinfo.putExtra("ttakenId", tTakenId);
                                            intenttestinfo.putExtra("btn", "Resume");
                                            intenttestinfo.putExtra("testattempted", "");
                                            if (language.equalsIgnoreCase("english")) {
                                                intenttestinfo.putExtra("languageFlag", true);
                                            } else {
                                                intenttestinfo.putExtra("languageFlag", false);
                                            }
                                            intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                            intenttestinfo.putExtra("boolFlag", true);
                                            intenttestinfo.putExtra("no_entry_in_database", false);
                                            intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                            // Passes today's date as an abbreviated month, day,
                                            // comma and four-digit year.
                                            intenttestinfo.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                                            context.startActivity(intenttestinfo);

                                        } else {
                                            // No resume row. An attempted value of Y opens
                                            // GeneralAnalysis; N with stored JSON opens TestInfo;
                                            // N without stored JSON downloads it. Any other value
                                            // starts nothing.
                                            String testattempted = dbHelper.getTestAttemptedVal(data.get(holder.getAdapterPosition()).getTestId() + "", SharedPrefManager.getPrefVal(context, "user_id"));
                                            if (!testattempted.equals(null) && testattempted.equalsIgnoreCase("Y")) {

                                                isanalysis = true;
                                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                // Sectional analysis is requested only when the test
                                                // has more than one section.
                                                if (data.get(holder.getAdapterPosition()).getSectionCount() > 1) {

                                                    intenttestinfo.putExtra("show_sectional_analysis", true);
                                                } else {
                                                    intenttestinfo.putExtra("show_sectional_analysis", false);
                                                }

                                                intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                intenttestinfo.putExtra("boolFlag", false);
                                                intenttestinfo.putExtra("testattempted", "");

                                                // Tells the analysis screen whether the test JSON is
                                                // absent locally.
                                                if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                                    intenttestinfo.putExtra("no_entry_in_database", false);
                                                } else {
                                                    intenttestinfo.putExtra("no_entry_in_database", true);
                                                }


                                                intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                                intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                                intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                                intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                                context.startActivity(intenttestinfo);
                                            } else if (testattempted.equalsIgnoreCase("N")) { // for new entry
                                                // The JSON is already stored, so TestInfo opens with
                                                // a Start button and no network call.
                                                if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                                    intenttestinfo = new Intent(context, TestInfo.class);
                                                    intenttestinfo.putExtra("btn", "Start");

                                                    intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                                    CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + data.get(holder.getAdapterPosition()).getTestId() + "");
                                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                    intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                    contentValues.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                                    context.startActivity(intenttestinfo);
                                                } else {
                                                    // The JSON is not stored, so it is requested here.
                                                    // testId, pos, isMock and lang are saved first
                                                    // because getWebResponse, getResult and
                                                    // saveTestDialog read them instead of the row.
                                                    // Unlike the download icon handler, this path does
                                                    // not switch the row to its progress state.
                                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                        testId = data.get(holder.getAdapterPosition()).getTestId();
                                                        downloading = true;
                                                        pos = holder.getAdapterPosition();
                                                        isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                                        lang = data.get(holder.getAdapterPosition()).getLanguage();
                                                        // Requests the test JSON from the first domain's
                                                        // upgraded exam-prep endpoint, with the test,
                                                        // category and user ids and isChallenge false. The
                                                        // reply goes to getWebResponse as LOAD_TEST.
                                                        String URL_TEST_JSON = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                        params = new FormBody.Builder();
                                                        params.add("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                                        params.add("isChallenge", "false");
                                                        params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                        params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                        CallAddr addr = new CallAddr(context, URL_TEST_JSON + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, SearchTestAdapterNew.this);
                                                        addr.execute();
                                                    }
                                                }
                                            }

                                        }
                                    }
                                } else {
                                    // Uses the row's own analysis link when it is non-empty.
                                    // Otherwise it builds a test platform page URL on the second
                                    // domain carrying the test, category and user ids, app
                                    // version, taken id and device id.
                                    if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";

                                    } else {
                                        link = data.get(holder.getAdapterPosition()).getAnalysis_link();

                                    }

                                    Intent intent_weblink = new Intent(context, WebLinkNew.class);
                                    intent_weblink.putExtra("link", link);
                                    intent_weblink.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                    intent_weblink.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                    context.startActivity(intent_weblink);
                                }
                            } else {
                                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                                holder.action_btn2.setText("Analysis");

                                isanalysis = true;
                                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                    intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                    if (data.get(holder.getAdapterPosition()).getSectionCount() > 1) {

                                        intenttestinfo.putExtra("show_sectional_analysis", true);
                                    } else {
                                        intenttestinfo.putExtra("show_sectional_analysis", false);
                                    }

                                    intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                    intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                    intenttestinfo.putExtra("boolFlag", false);
                                    intenttestinfo.putExtra("testattempted", "");
                                    // no_entry_in_database is true when this user has no stored
                                    // JSON for the test.
                                    if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                        intenttestinfo.putExtra("no_entry_in_database", false);
                                    } else {
                                        intenttestinfo.putExtra("no_entry_in_database", true);
                                    }

                                    intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                    intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                    intenttestinfo.putExtra("ttakenId", ttaken_id);
                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                    intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                    intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                    context.startActivity(intenttestinfo);
                                } else {
                                    if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";

                                    } else {
                                        link = data.get(holder.getAdapterPosition()).getAnalysis_link();

                                    }
                                    Intent intent_weblink = new Intent(context, WebLinkNew.class);
                                    intent_weblink.putExtra("link", link);
                                    intent_weblink.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                    intent_weblink.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                    context.startActivity(intent_weblink);
                                }
                            }

                        }
                    }
                });
            }
        });

        // Shared by the comment count label. A count of 0 sends no request; the count string is
        // parsed as an int, so a non-numeric value throws.
        View.OnClickListener CommentonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Integer.parseInt(data.get(holder.getAdapterPosition()).getComments()) == 0) {

                } else {
                    // Remembered so the GET_COMMENTS branch can hand this row's model to the
                    // comments dialog; page 1 is always requested first.
                    commentPos = holder.getAdapterPosition();
                    loadComments(1, SharedPrefManager.getPrefVal(context, "user_id"), data.get(holder.getAdapterPosition()).getTestId());
                }
            }
        };

        // The count label is hidden at zero, so in practice the listener's zero branch is reached
        // only if the count changes after binding.
        if (Integer.parseInt(data.get(position).getComments()) == 0) {
            holder.comment_count.setVisibility(View.GONE);
        } else {
            holder.comment_count.setVisibility(View.VISIBLE);
        }
        holder.comment_count.setText("Comments: " + data.get(position).getComments());
        holder.comment_count.setOnClickListener(CommentonClickListener);
        // The rating string is parsed as a float, so an empty or non-numeric value throws
        // NumberFormatException during binding.
        holder.rating.setRating(Float.parseFloat(data.get(position).getRating()));

        // The download icon either opens a stored test, starts a JSON download with a progress
        // spinner, or for non-handle-1 tests opens the web page.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                    // Counts this user's stored tests whose entered_via_analysis is 0. This count
                    // is what the five-test limit below checks.
                    int no_test_downloaded_marked = dbHelper.getFullCount("test_json", "user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND entered_via_analysis = 0");
                    if (!downloading) {
                        // keep at most five downloaded tests by dropping the oldest one
                        if (no_test_downloaded_marked >= 5) {
                            // Example: with 5 such rows deleteTest removes one, leaving 4 before
                            // the new test is stored. Only the test_json row goes; resume and
                            // taken rows stay.
                            deleteTest();
                        }
                        // Already stored: writes the row's current mock flag and language into the
                        // stored record, then opens TestInfo with Start.
                        if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                            intenttestinfo = new Intent(context, TestInfo.class);
                            intenttestinfo.putExtra("btn", "Start");

                            intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                            CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + data.get(holder.getAdapterPosition()).getTestId() + "");
                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                            contentValues.put("language", data.get(holder.getAdapterPosition()).getLanguage());

                            dbHelper.updateRecords("test_json", contentValues, "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                            context.startActivity(intenttestinfo);
                        } else {
                            // Saves the state the callbacks need, then switches the row's views
                            // straight to an indeterminate spinner. notifyDataSetChanged in a
                            // failure path rebinds from the model and undoes this.
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                testId = data.get(holder.getAdapterPosition()).getTestId();
                                downloading = true;
                                pos = holder.getAdapterPosition();
                                holder.action_btn2.setVisibility(View.GONE);
                                holder.download.setVisibility(View.GONE);
                                CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 3");
                                isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                lang = data.get(holder.getAdapterPosition()).getLanguage();

                                holder.download.setVisibility(View.GONE);

                                holder.progress.setVisibility(View.VISIBLE);
                                holder.progress.setIndeterminate(true);


                                String URL_TEST_JSON = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                params = new FormBody.Builder();
                                params.add("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                params.add("isChallenge", "false");
                                params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                CallAddr addr = new CallAddr(context, URL_TEST_JSON + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, SearchTestAdapterNew.this);
                                addr.execute();
                            } else {
                                // Offline: the message is shown through the search page's static
                                // view, not this adapter's context.
                                CommonUtilities.noNetwork(SearchTests.search_test_page);
                            }

                        }

                    } else {
                        //A test is downloading.
                        CommonUtilities.showToast(context, "Please wait another test is downloading....");
                    }

                } else {
                    // Same link rule as the action button: the row's analysis link, or else a URL
                    // built on the second domain.
                    if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";

                    } else {
                        link = data.get(holder.getAdapterPosition()).getAnalysis_link();

                    }
                    Intent intent_weblink = new Intent(context, WebLinkNew.class);
                    intent_weblink.putExtra("link", link);
                    intent_weblink.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                    intent_weblink.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                    context.startActivity(intent_weblink);
                }
            }
        });

        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * CallAddr's callback, dispatched on the service type given when each request was made.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean error) {
        switch (serviceType) {
            case LOAD_TEST:
                // An empty body, a success value of 0, or a parse failure each clear downloading.
                // The empty and parse-failure cases also rebind every row so the spinner set
                // directly on the views is replaced by the model's state.
                if (!response.toString().isEmpty()) {
                    try {

                        JSONObject js = new JSONObject(response);
                        // Only a non-zero success hands the full response to getResult, which
                        // parses it again.
                        int success = js.getInt("success");
                        if (success == 0) {
                            downloading = false;
                            CommonUtilities.showToast(context, "Something went wrong. Please try later");
                        } else {
                            getResult(response);
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "STAN", "e=" + e.toString());
                        downloading = false;
                        notifyDataSetChanged();
                    }
                } else {
                    downloading = false;
                    CommonUtilities.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                }
                break;
            case GET_COMMENTS:
                // Hides the blocking loader shown by loadComments before parsing, so it closes
                // even if parsing fails.
                CommonUtilities.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A message key means the server sent no comment list; nothing is shown and
                    // the list is left as is.
                    if (jsonObject.has("message")) {
                        if (CommonUtilities.caseSmall(jsonObject.getString("message")).contains("no comments yet")) {
                        }
                    } else {
                        // Cleared so a second request shows only the new page, not comments
                        // appended to the previous one.
                        lvCommentData.clear();
                        int currentPage = jsonObject.getInt("current_page");
                        int totalPages = jsonObject.getInt("total_pages");
                        JSONArray jsonArray = jsonObject.getJSONArray("comments");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerObject = jsonArray.getJSONObject(i);
                            CommentDataSet commentDataSet = new CommentDataSet();
                            commentDataSet.setUid(innerObject.getString("uid"));
                            commentDataSet.setImage(innerObject.getString("image"));
                            commentDataSet.setUname(innerObject.getString("uname"));
                            commentDataSet.setPostedOn(innerObject.getString("postedon"));
                            commentDataSet.setCommentText(innerObject.getString("comment"));
                            lvCommentData.add(commentDataSet);

                        }
                        // The dialog receives the current and total page counts, the user id, the
                        // row model at commentPos, and the shared comment list.
                        CommentsDialogNew dialogNew = new CommentsDialogNew(context, totalPages, currentPage, SharedPrefManager.getPrefVal(context, "user_id"), data.get(commentPos), lvCommentData, R.style.TransparentDialog);
                        dialogNew.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * callback from download class
     */
    @Override
    public void changeIcon(boolean b) {
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }


    /**
     * Handles a successful test JSON reply. It stores the raw JSON and the taken id for this user
     * and test. If the reply names an image archive, it unzips a copy already on disk or starts
     * downloading one; with no archive it shows saveTestDialog at once.
     */
    private void getResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The total time in seconds is read as a long. It is stored both raw and as the
            // display string from convertTime.
            String time = jsonObject.getLong("total_time_in_sec") + "";
            String total_time = CommonUtilities.convertTime(time);
            String test_name = jsonObject.getString("test_name");
            // totalquestions is read as a string and parsed, so it must hold a decimal integer or
            // the generic catch below clears the download.
            int total_questions = Integer.parseInt(jsonObject.getString("totalquestions"));
            dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, response, 1, 1, test_name, total_questions, total_time, jsonObject.getLong("total_time_in_sec"), 0, 0);
            String tTakenId = jsonObject.getString("test_taken_id");
            // This taken id is what the resume path later reads back from ttaken_table.
            dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, tTakenId);
            zipfile = jsonObject.getString("test_images_link");
            if (!zipfile.equalsIgnoreCase("")) {
                // The archive file name is the last segment of the link after splitting on slash.
                // For example "a/b/t.zip" gives "t.zip", saved as path plus that name.
                String imagestr[] = zipfile.split("/");
                String imageName = imagestr[imagestr.length - 1];
                File image=new File(path + imageName);
                // Already downloaded: unzips into path, marks the row finished and clears the
                // flag. This branch shows no choice dialog.
                if (image.exists()){
                    new Unzip(path + imageName, path).unzip();
                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "if case get result");
                    if (data.size() > 0) {
                        update(pos);
                    }
                    downloading = false;
                }else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "downloading",zipfile);
                    File pdfFile = new File(path + imageName);
                    if (!pdfFile.exists()) {
                        // Creates the folder that will hold the archive before the downloader
                        // writes into it.
                        pdfFile.getParentFile().mkdirs();
                    }
                    externalStorageCheck();
                    // The downloader is started and this adapter is registered for its progress
                    // and errors. downloading stays true until setProgress reaches 100 or
                    // downloadStopped clears it.
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        DownloadFileFromInternet download = new DownloadFileFromInternet(context);
                        download.download(zipfile, pdfFile);
                        download.setPubListener(SearchTestAdapterNew.this);
                        download.setErrorListener(SearchTestAdapterNew.this);
                    } else {
                        CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                        downloading = false;
                    }
                }

            } else {

                // No images to fetch, so the test is ready as soon as the JSON is stored.
                saveTestDialog();

                CommonUtilities._Log(CommonUtilities.logs.e, "if case", "else case get result");
                if (data.size() > 0) {
                    update(pos);
                }
                downloading = false;
            }

        } catch (JSONException e) {
            // A JSON error reports the request form and raw response through sendErrorReport. Both
            // catch branches clear the flag and rebind rows.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, response, e);
            downloading = false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            downloading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Asks whether to take the downloaded test now or keep it; it does nothing if the activity is
     * finishing. It cannot be cancelled by back or an outside touch, and the cross icon is hidden,
     * so only the two buttons close it.
     */
    private void saveTestDialog() {
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog.Builder b2 = new AlertDialog.Builder(context);
            View dailog_container = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
            View header_container = dailog_container.findViewById(R.id.dialog_view_title);
            CustomTextviews header = (CustomTextviews) header_container.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_icon = (CustomTextviews) header_container.findViewById(R.id.cross_icon);
            header.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
            TextView body = (TextView) dailog_container.findViewById(R.id.dialog_message);
            // This local Button named pos hides the field pos, which is why the listener below
            // writes SearchTestAdapterNew.this.pos to reach the downloaded row.
            Button pos = (Button) dailog_container.findViewById(R.id.dialog_pos_btn);
            Button neg = (Button) dailog_container.findViewById(R.id.dialog_neg_btn);

            CommonUtilities.setTypeface(context, body, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, pos, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, neg, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);

            cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
            header.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
            cross_icon.setVisibility(View.GONE);

            body.setText("Select option for the downloaded test.");
            pos.setText("Take Test");
            neg.setText("Save Test");
            builder.setView(dailog_container);
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        // Take Test: handle 1 opens TestInfo with the saved testId, isMock and
                        // lang; other handles open the web page for the row at pos. Any exception,
                        // such as pos no longer being in the list, is only logged.
                        if (data.get(SearchTestAdapterNew.this.pos).getHandle() == 1) {

                            intenttestinfo = new Intent(context, TestInfo.class);
                            intenttestinfo.putExtra("btn", "Start");
                            intenttestinfo.putExtra("test_id", testId + "");
                            CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + testId + "");
                            intenttestinfo.putExtra("isMock", isMock);
                            intenttestinfo.putExtra("lang", lang);
                            context.startActivity(intenttestinfo);
                        } else {
                            if (TextUtils.isEmpty(data.get(SearchTestAdapterNew.this.pos).getAnalysis_link())) {
                                link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(SearchTestAdapterNew.this.pos).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(SearchTestAdapterNew.this.pos).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";
                            } else {
                                link = data.get(SearchTestAdapterNew.this.pos).getAnalysis_link();
                            }
                            test_name = data.get(SearchTestAdapterNew.this.pos).getTestName();
                            Intent intent_weblink = new Intent(context, WebLinkNew.class);
                            intent_weblink.putExtra("link", link);
                            intent_weblink.putExtra("header_text", data.get(SearchTestAdapterNew.this.pos).getTestName());
                            intent_weblink.putExtra("is_header", data.get(SearchTestAdapterNew.this.pos).getIs_header());
                            context.startActivity(intent_weblink);
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }

                }
            });
            // Save Test only closes the dialog; the JSON stored by getResult stays, so the row
            // later binds as Take Test.
            neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            cross_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Clears the window background so only the inflated layout's own background shows.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * callback from download class
     */
    @Override
    public void downloadStopped(int result) {
        if (result == 0) {
            delEntries();
        } else {
            delEntries();

            if (dbHelper.getFullCount("test_json", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                dbHelper.deleteRecords("test_json", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                dbHelper.deleteRecords("ttaken_table", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
            }
            if (dbHelper.getFullCount("resume_test", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                dbHelper.deleteRecords("resume_test", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
            }
            if (dbHelper.getFullCount("resume_question", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                dbHelper.deleteRecords("resume_question", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
            }
            downloading = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Guards pos because the shared list may have been replaced or shortened while
                    // the download ran.
                    if (data != null && data.size() > pos) {
                        data.get(pos).setProcessBarViisibility(false);
                        data.get(pos).setDownloadVisibility(true);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Deletes the archive named testId plus .zip under the external path, if that file exists.
     */
    public void delEntries() {

        File imagefile = new File(CommonUtilities.externalPath(context) + testId + ".zip");
        if (imagefile.exists()) {
            imagefile.delete();
        }
    }

    @Override
    public void publishProgress(int i) {

        setProgress(pos, i);
    }

    /**
     * Mounted means readable and writable, mounted read-only means readable only, and any other
     * state means neither.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An AsyncTask that downloads the archive at zipfile into path, reports percentages through
     * onProgressUpdate, then unzips and shows the choice dialog. On failure it sets error = true.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        int val = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                externalStorageCheck();
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    URL url = new URL(zipfile);
                    // The percentage is total * 100 / content length. For example, 4096 bytes of
                    // 16384 give 25. A content length of 0 makes the division throw, and the catch
                    // turns that into error = true.
                    int length_of_file = url.openConnection().getContentLength();
                    InputStream input = new BufferedInputStream(url.openStream());
                    String zipname = zipfile;
                    String imagestr[] = zipname.split("/");
                    String imageName = imagestr[imagestr.length - 1];

                    // Replacing zipfile with the bare file name lets onPostExecute open path plus
                    // zipfile. A name without .zip leaves the full link in zipfile.
                    if (imageName.contains(".zip")) {
                        zipfile = imageName;
                        imagespath = zipfile;
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "path", "path= " + path);
                    File userJobPath = new File(path);
                    if (!userJobPath.isDirectory()) {
                        userJobPath.mkdirs();
                    }
                    OutputStream output = new FileOutputStream(path + imageName);
                    // This local buffer named data hides the static row list inside this loop.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress((int) (total * 100 / length_of_file));// this method call onProgressUpdate()
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "success");
                    return jsonObject.toString();
                } else {
                    error = true;
                }
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            val = progress[0];
            // Forwards to the adapter's setProgress, which at 100 also unzips and shows the
            // dialog.
            setProgress(pos, progress[0]);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!((Activity) context).isFinishing()) {

                String fullpath = path + zipfile;
                new Unzip(fullpath, path).unzip();
                saveTestDialog();

                downloading = false;
                if (data.size() > 0) {
                    update(pos);
                }

            }
        }


    }

    /**
     * Caches one row's views. The custom progress drawable is set once per holder, so recycled
     * rows keep it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        CustomTextviews locked_test_icon, que_count_time, test_name;
        Button action_btn2;
        RelativeLayout row;
        ImageView download;
        TextView tv;
        RatingBar rating;
        TextView comment_count;

        public MyViewHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            locked_test_icon = (CustomTextviews) itemView.findViewById(R.id.lockd_test_icon);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            que_count_time = (CustomTextviews) itemView.findViewById(R.id.quecount_time);
            action_btn2 = (Button) itemView.findViewById(R.id.action_btn2);
            row = (RelativeLayout) itemView.findViewById(R.id.mRow);
            download = (ImageView) itemView.findViewById(R.id.download);
            tv = (TextView) itemView.findViewById(R.id.text);
            rating = (RatingBar) itemView.findViewById(R.id.search_test_rating);
            comment_count = (TextView) itemView.findViewById(R.id.search_test_cmnts);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);
        }
    }

    /**
     * Marks a row finished: the download icon and progress are hidden and the button is shown.
     * Rebinding every row lets onBindViewHolder find the newly stored JSON and label the button
     * Take Test.
     */
    private void update(final int pos) {
        data.get(pos).setDownloadVisibility(false);
        data.get(pos).setProcessBarViisibility(false);
        data.get(pos).setAction_btn_visibility(true);

        notifyDataSetChanged();
    }

    /**
     * Lets the host reload its list, then rebinds; it is called when the remove-tests dialog
     * closes.
     */
    private void updateResume() {
        if (context != null) {
            if (refreshListener != null) {
                refreshListener.RefreshList();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Download callbacks may arrive off the UI thread, so the model update is posted to it. The
     * progress is written into the model so a rebind redraws it, and only that row is refreshed.
     * Example: 37 draws a 37% bar. 100 unzips the archive named by the link's last segment, shows
     * the choice dialog, clears the flag and marks row pos done.
     */
    private void setProgress(final int position, final int progress) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Ignores updates for a position the shared list no longer holds.
                    if (data != null && data.size() > position) {


                        data.get(position).setProcessBarViisibility(true);
                        data.get(position).setProgress(progress);
                        data.get(position).setAction_btn_visibility(false);
                        notifyItemChanged(position);
                        if (progress == 100) {
                            if (!((Activity) context).isFinishing()) {
                                String fullpath = path;
                                String imagestr[] = zipfile.split("/");
                                String imageName = imagestr[imagestr.length - 1];
                                new Unzip(path + imageName, fullpath).unzip();
                                saveTestDialog();

                                downloading = false;
                                if (data.size() > 0) {
                                    update(pos);
                                }
                            }
                        }

                    }
                }
            });
        }
    }


    /**
     * Lists this user's stored tests with entered_via_analysis 0, each by name. Tapping an item
     * attaches a delete action to that item's remove icon, so a test is removed by a tap on the
     * item followed by a tap on its icon. Deleting removes the JSON and resume rows, closes the
     * dialog, and on dismiss asks the host to refresh.
     */
    private void showTestsToRemove() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View customDialog = layoutInflater.inflate(R.layout.list_dialog, null);
        TextView filter = (TextView) customDialog.findViewById(R.id.filter);
        ListView lvTestNames = (ListView) customDialog.findViewById(R.id.list);
        CustomTextviews icon_close = (CustomTextviews) customDialog.findViewById(R.id.close_icon);

        icon_close.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        builder.setView(customDialog);
        filter.setText("Select Test to Remove");
        final AlertDialog dialog = builder.create();
        ArrayList<RemoveTestModel> arrayListTestNames = new ArrayList<>();
        String allTestids[] = dbHelper.getValues(false, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND entered_via_analysis = 0", null);
        for (int j = 0; j < allTestids.length; j++) {
            // Looks up each test name with one query per stored id.
            String testName = dbHelper.getValue("test_json", "test_name", "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '" + allTestids[j] + "'");
            RemoveTestModel data = new RemoveTestModel();
            data.setTestId(allTestids[j]);
            data.setTestName(testName);
            arrayListTestNames.add(data);

        }
        lvTestNames.setAdapter(new RemoveTestsAdapter(context, arrayListTestNames));
        lvTestNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final RemoveTestModel data = (RemoveTestModel) adapterView.getItemAtPosition(i);
                ImageView delete_test = (ImageView) view.findViewById(R.id.remove_tests);
                delete_test.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbHelper.deleteRecords("test_json", "user_id ='" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '" + data.getTestId() + "'", null);
                        if (dbHelper.getFullCount("resume_test", "test_id = '" + data.getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                            dbHelper.deleteRecords("resume_test", "test_id = '" + data.getTestId() + "' AND user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                        }
                        if (dbHelper.getFullCount("resume_question", "test_id = '" + data.getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                            dbHelper.deleteRecords("resume_question", "test_id = '" + data.getTestId() + "' AND user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                        }
                        dialog.dismiss();
                        notifyDataSetChanged();

                    }
                });
            }
        });
        icon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateResume();
            }
        });

        dialog.show();
    }

    /**
     * Removes the stored test whose id comes first in getValues' result, for tests with
     * entered_via_analysis 0. Its only caller runs it when at least five exist, so the array is
     * not empty there. Logging an array with toString prints its type and hash, not the ids.
     */
    private void deleteTest() {
        String allTestids[] = dbHelper.getValues(false, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND entered_via_analysis = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DeleteTests", "Before delete = " + allTestids.toString());
        dbHelper.deleteRecords("test_json", "user_id ='" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '" + Array.get(allTestids, 0) + "'", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DFT", "Deleted First Test = " + Array.get(allTestids, 0));
        // Read again only so the log shows the list after the delete.
        allTestids = dbHelper.getValues(false, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND entered_via_analysis = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DeleteTests", "After delete  = " + allTestids.toString());
    }

    /**
     * Implemented by the host to reload the list. It is registered through setClickListener and
     * called from updateResume.
     */
    public interface RefreshListener {
        public void RefreshList();
    }

    public void setClickListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Builds and shows a Join Test Series yes/no dialog from the shared dialog layout. It is kept
     * in dialog_testcases so the No and cross listeners can dismiss it.
     */
    private void buyPack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater dialog_inflater = LayoutInflater.from(context);
        View dailog_container = dialog_inflater.inflate(R.layout.dialog_view, null);
        View header_container = dailog_container.findViewById(R.id.dialog_view_title);
        CustomTextviews header = (CustomTextviews) header_container.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) header_container.findViewById(R.id.cross_icon);
        header.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        TextView body = (TextView) dailog_container.findViewById(R.id.dialog_message);

        TextView pos = (TextView) dailog_container.findViewById(R.id.dialog_pos_btn);
        TextView neg = (TextView) dailog_container.findViewById(R.id.dialog_neg_btn);

        CommonUtilities.setTypeface(context, body, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, pos, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, neg, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        header.setText("Join Test Series");
        CommonUtilities.setTypeface(context, cross_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        body.setText("Do you want to join this Test Series?");
        pos.setText("Yes");
        neg.setText("No");
        builder.setView(dailog_container);
        dialog_testcases = builder.create();
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_testcases.dismiss();
            }
        });
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_testcases.dismiss();
            }
        });


        dialog_testcases.show();
    }


    /**
     * Requests one page of comments for a test from the first domain's search endpoint, with
     * action comment_list. It replaces params and shows a blocking loader, which the GET_COMMENTS
     * branch of getWebResponse hides.
     */
    private void loadComments(int pg, String uid, String testID) {
        params = new FormBody.Builder();
        params.add("action", "comment_list");
        params.add("uId", uid);
        params.add("testId", testID);
        params.add("pg", pg + "");
        CallAddr addr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/utils/mobapp_search.php", params, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
        CommonUtilities.showLoading(context, null, false);
        addr.execute();
    }
}
