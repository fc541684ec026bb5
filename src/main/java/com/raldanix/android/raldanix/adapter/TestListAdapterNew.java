/*
 * Drives a RecyclerView of tests, choosing for each row which button label, icon and progress
 * state to show from the row model and from the user's records in the local database, and sending
 * taps to analysis, test-info, solution or web screens. Rows whose mode is "0" carry a file link
 * that is either opened from local storage or fetched through DownloadFileService, whose
 * completion relabels the row through changeIcon. Other rows can fetch a test: a form POST through
 * CallAddr returns to getWebResponse, getResult stores the JSON and taken id, and the inner
 * AsyncTask then downloads the image archive with per-row progress before it is unzipped on a
 * separate thread. Because these steps are asynchronous, the tapped row's position, test id, mock
 * flag, language and archive name are kept in fields shared by the click handlers and the
 * callbacks, and the downloading flag keeps the download icon from starting a second fetch.
 */
package com.raldanix.android.raldanix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.backgroundservices.DownloadFileService;
import com.raldanix.android.raldanix.classes.BookSolution;
import com.raldanix.android.raldanix.classes.TestPlatformWebView;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.RemoveTestModel;
import com.raldanix.android.raldanix.models.TestListModel;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives test_json responses through getWebResponse (OnWebServiceResult) and file-download
 * completion through changeIcon (DownloadFileService.DownloadComplete), so each request made here
 * passes this adapter as its callback.
 */
public class TestListAdapterNew extends RecyclerView.Adapter<TestListAdapterNew.MyViewHolder> implements  OnWebServiceResult, DownloadFileService.DownloadComplete{
    Context context;
    LayoutInflater inflater;
    /**
     * Static, so every instance and any other class reading TestListAdapterNew.data sees whichever
     * list the most recently constructed adapter created; the constructor replaces it rather than
     * sharing it.
     */
    public static List<TestListModel> data=new ArrayList<TestListModel>();
    AlertDialog dialog_testcases;
    private String path;
    private String zipfile;
    private String imagespath;
    private boolean isanalysis=false;
    /**
     * Kept so that delEntries can cancel a running archive download; getResult assigns it each
     * time an archive must be fetched.
     */
    private downloadimagesfile downloadTask;
    private File localFile;
    private String filename;
    private Intent intenttestinfo;
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWriteable = false;
    /**
     * Id of the test whose JSON was last requested; getResult stores records under it, the archive
     * task's failure path deletes them by it, and delEntries and saveTestDialog read it later.
     */
    private String testId="";
    private int lang;
    private int isMock;
    private String link;
    private String ttaken_id;
    private DBHelper dbHelper;
    private String test_name;
    /**
     * Written by the archive task's background thread and read, then reset to false, in its
     * onPostExecute on the UI thread.
     */
    private boolean error;
    /**
     * Public and set to true when a test_json request starts; the download icon refuses a new
     * fetch while it is true, and every end of the fetch chain (empty response, success 0, parse
     * failure, archive failure, archive done) sets it back to false.
     */
    public boolean downloading=false;
    /**
     * Adapter position of the row a download was started from; only one is tracked, so progress,
     * completion and failure all update whichever row was tapped last.
     */
    private int pos;
    private boolean ischallenge;

    public TestListAdapterNew(Context c){
        this.context=c;
        // The context is cast to Activity to read the launching intent, so the adapter must be
        // built with an Activity; any other Context throws ClassCastException here.
        this.ischallenge = ((Activity)context).getIntent()
                .getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the shared static list, so rows added through another instance are dropped from
        // view once this one is constructed.
        data=new ArrayList<TestListModel>();
        dbHelper = CommonUtilities.getDBObject(c);
        // File paths below are built by plain concatenation onto this prefix, so any separator it
        // needs must already be at its end.
        path = CommonUtilities.externalPath(context);
    }

    /**
     * Appends one row and rebinds all rows; callers fill the list one model at a time.
     */
    public void addItem(TestListModel t){
        data.add(t);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TestListModel model = data.get(position);
        // getOnlineOfflineMode() and, below, getLink() and getTest_type() are called with equals
        // on their results, so each must be non-null or binding throws NullPointerException.
        if(model.getOnlineOfflineMode().equals("0") ) {
            // A mode "0" row with an empty link skips this whole block, so only the typeface at
            // the end of the method is applied to it.
            if(!model.getLink().equals("")) {
                // Link rows hide the progress, download icon, percentage text, question/time line
                // and lock glyph, showing just the name and one button.
                holder.action_btn2.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.que_count_time.setVisibility(View.GONE);
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.test_name.setText(data.get(position).getTestName());

                String link = model.getLink();
                if (!link.equals("")) {
                    // The file name is everything after the last slash, e.g. "docs/unit1.pdf"
                    // gives "unit1.pdf"; a link with no slash gives lastIndexOf -1, so
                    // substring(0) keeps the whole link.
                    filename = link.substring(link.lastIndexOf("/") + 1);
                    // localFile and filename are fields, so after binding they describe the last
                    // row bound, not necessarily this one; the click handler recomputes them for
                    // its own row.
                    localFile = new File(this.path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                }

                // A locked row always shows the orange "Unlock" button, even for test type "6",
                // because this check comes first.
                if (model.getUnlocked() == 0) {
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2.setText("Unlock");
                    holder.action_btn2.setCompoundDrawablePadding(5);
                    holder.action_btn2.setBackgroundResource(R.drawable.orange_btn_states);
                } else if (model.getTest_type().equalsIgnoreCase("6")) {
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                    holder.action_btn2.setText("View Solution");
                    holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.locked_test_icon.setVisibility(View.GONE);
                } else {
                    // A "Download" row shows "View" when the file is already under path/user_id/,
                    // otherwise "Download"; any other action text shows "View" directly.
                    if (model.getActionBtnText().equals("Download")) {
                        if (!model.getLink().equals("")) {
                            if (localFile.exists()) {
                                holder.action_btn2.setText("View");
                            } else {
                                holder.action_btn2.setText("Download");
                            }
                            holder.action_btn2.setVisibility(View.VISIBLE);
                        } else {
                            holder.action_btn2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.action_btn2.setText("View");
                    }

                    holder.action_btn2.setVisibility((View.VISIBLE));
                    holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                holder.action_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network check runs before every branch, so even opening a file
                        // already on disk needs a connection.
                        if (!CommonUtilities._isNetworkAvailable(context)) {
                            CommonUtilities.showToast(context, "No internet connection!");
                            return;
                        }
                        // Reads the row through getAdapterPosition() at tap time rather than the
                        // bound position, which may be stale after rows move or are added.
                        if (data.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                            CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                        }else if(data.get(holder.getAdapterPosition()).getTest_type().equalsIgnoreCase("6")) {
                            Intent intent = new Intent(context, BookSolution.class);
                            intent.putExtra("data", data.get(holder.getAdapterPosition()).getQ_ids());
                            intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                            intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                            context.startActivity(intent);
                        }else {
                            // Recomputes filename and localFile from the model captured at bind
                            // time, because other rows bound since then may have overwritten both
                            // fields.
                            String link = model.getLink();
                            if (!link.equals("")) {
                                filename = link.substring(link.lastIndexOf("/") + 1);
                                localFile = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                            }
                            if (localFile.exists()) {
                                CommonUtilities.openFile(context, path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                            } else {
                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                    // Stores the row position so that changeIcon, called when
                                    // DownloadFileService finishes, relabels this row to "View".
                                    pos = holder.getAdapterPosition();
                                    DownloadFileService task = new DownloadFileService(context);
                                    task.setDownloadComplete(TestListAdapterNew.this);
                                    // The service receives the remote link and the bare file name;
                                    // where it writes the file is decided inside
                                    // DownloadFileService.
                                    task.execute(model.getLink(), filename);
                                } else {
                                    holder.action_btn2.setText("Download");
                                    CommonUtilities.showToast(context, "Check your internet connection");
                                }
                            }
                        }
                    }
                });
            }
        }else {
            // Test rows start from the model's own visibility flags, which the download flow
            // (setProgress, update, archive failure) writes; the state checks further down may
            // then override them.
            if (data.get(position).getDownloadVisibility()) {
                holder.download.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.GONE);
            }

            if (data.get(position).isAction_btn_visibility()) {
                holder.action_btn2.setVisibility((View.VISIBLE));
            } else {
                holder.action_btn2.setVisibility((View.GONE));
            }

            // Progress state: a progress above 0 shows a determinate bar out of 100 with a percent
            // label, e.g. 37 gives "37 %", and 100 hides the label and brings the button back; 0
            // shows an indeterminate bar while the JSON request is still pending.
            if (data.get(position).getProcessBarViisibility()) {
                holder.progress.setVisibility(View.VISIBLE);
                if (data.get(position).getProcessBarViisibility()) {
                    holder.action_btn2.setVisibility((View.GONE));
                    if (data.get(position).getProgress() > 0) {
                        holder.progress.setIndeterminate(false);
                        holder.progress.setProgress(0);
                        holder.progress.setMax(100);
                        holder.action_btn2.setVisibility((View.GONE));
                        holder.progress.setProgress(data.get(position).getProgress());
                        holder.progress.setIndeterminate(false);
                        holder.tv.setVisibility(View.VISIBLE);
                        holder.tv.setText(String.format(Locale.ENGLISH, "%d %%", data.get(position).getProgress()));
                        if (data.get(position).getProgress() == 100) {
                            holder.tv.setVisibility(View.GONE);
                            holder.action_btn2.setVisibility((View.VISIBLE));
                        }
                    } else {
                        holder.progress.setIndeterminate(true);
                    }
                }
            } else {
                // Without the progress flag the bar and label are hidden and the button is shown,
                // overriding the action-button flag read just above.
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.action_btn2.setVisibility(View.VISIBLE);
            }

            CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

            // State priority: locked first, then test type "6", then unlocked but not attempted,
            // then attempted == 1; a row matching none keeps the visibilities set above and
            // whatever label its recycled holder last had.
            if (data.get(position).getUnlocked() == 0) {
                holder.action_btn2.setBackgroundResource(R.drawable.orange_btn_states);
                holder.action_btn2.setText("Unlock");
                holder.action_btn2.setCompoundDrawablePadding(5);
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.col999));
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
            } else if (data.get(position).getTest_type().equalsIgnoreCase("6")) {
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                holder.action_btn2.setText("View Solution");
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
            } else if (data.get(position).getAttempted() == 0 && data.get(position).getUnlocked() > 0) {
                holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // In challenge mode every unattempted, unlocked row simply reads "Challenge"; the
                // database checks below run only outside it.
                if (!ischallenge) {
                    // A resume_test row for this test and user means a test left part way,
                    // labelled "Resume"; test_id is matched with LIKE, so any '%' or '_' in an id
                    // act as wildcards.
                    int resumeCheck = dbHelper.getFullCount("resume_test", "test_id like '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                    if (resumeCheck <= 0) {
                        // getTestAttemptedVal returning "Y" means the local record marks the test
                        // finished, so the button becomes "Scorecard" for challenge-played tests
                        // and "Analysis" otherwise, even though the model's attempted value is 0.
                        String getTestAttempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));

                        if (getTestAttempted != null && getTestAttempted.equalsIgnoreCase("Y")) {
                            holder.action_btn2.setText(data.get(position).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                        } else {
                            // With the test JSON already stored the row offers "Take Test" (button
                            // visibility still following the model flag); without it only the
                            // download icon is shown.
                            int testJsonCheck = dbHelper.getFullCount("test_json", "test_id = '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                            if (testJsonCheck > 0) {
                                holder.action_btn2.setText(data.get(position).getTest_type().equalsIgnoreCase("6") ? "View Solution" : "Take Test");
                                if (model.isAction_btn_visibility()) {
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
                        holder.action_btn2.setText("Resume");
                    }
                } else {
                    holder.action_btn2.setText("Challenge");
                }
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                // INVISIBLE rather than GONE keeps the lock glyph's space, so unattempted rows
                // keep the same layout width as locked ones.
                holder.locked_test_icon.setVisibility(View.INVISIBLE);
            } else if (data.get(position).getAttempted() == 1) {
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                holder.action_btn2.setText(data.get(position).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
            }

            holder.action_btn2.setFocusable(false);
            // The lock glyph is a string resource drawn with the icon font, coloured grey; whether
            // it shows was decided by the state checks above.
            holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
            holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            holder.test_name.setText(data.get(position).getTestName());
            // Shows the question count and getTotalTime() divided by 60; for an integer total of
            // 5400 and 100 questions this reads "Q 100 | 90  min", and any remainder is dropped.
            holder.que_count_time.setText("Q " + data.get(position).getTotalQuestions() + " | " + data.get(position).getTotalTime() / 60 + "  min");

            holder.action_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CommonUtilities._isNetworkAvailable(context)) {
                        CommonUtilities.showToast(context, "No internet connection!");
                        return;
                    }
                    // Skips the tap when the list holds a null entry at the current position.
                    if (data.get(holder.getAdapterPosition()) == null)
                        return;

                    if (data.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                        CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                    } else {
                        // Type "6" opens BookSolution with the row's question ids, id, name and
                        // language, the same as on link rows.
                        if(data.get(holder.getAdapterPosition()).getTest_type().equalsIgnoreCase("6")) {
                            Intent intent = new Intent(context, BookSolution.class);
                            intent.putExtra("data", data.get(holder.getAdapterPosition()).getQ_ids());
                            intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                            intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                            context.startActivity(intent);
                        }else {
                            // Saved in a field because both analysis intents below pass it on as
                            // "ttakenId".
                            ttaken_id = data.get(holder.getAdapterPosition()).getTest_taken_id();
                            if (data.get(holder.getAdapterPosition()).getAttempted() == 0) {
                                // A handle of 1 means the test runs in the app's own screens; any
                                // other value sends the user to a web page, either the row's
                                // analysis link or a built test-platform URL.
                                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                    // In challenge mode this branch has no else, so tapping an
                                    // unattempted native test does nothing here.
                                    if (!ischallenge) {
                                        int resumeCheck = dbHelper.getFullCount("resume_test", "test_id like '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                                        CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapterNew ", "resumeCheck " + resumeCheck);

                                        // No resume record: the local attempted value decides
                                        // between analysis ("Y"), starting or fetching the test
                                        // ("N"), and, for null or any other value, no action.
                                        if (resumeCheck <= 0) {
                                            String getTestAttempted = dbHelper.getTestAttemptedVal("" + data.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));

                                            if (getTestAttempted != null && getTestAttempted.equalsIgnoreCase("Y")) {
                                                isanalysis = true;

                                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                // The placeholder value is replaced a few lines down
                                                // by the test_json check, which sets it false when
                                                // the JSON is stored and true otherwise.
                                                intenttestinfo.putExtra("no_entry_in_database", true);
                                                intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                                                intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                intenttestinfo.putExtra("boolFlag", false);
                                                intenttestinfo.putExtra("testattempted", "");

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
                                                intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());

                                                context.startActivity(intenttestinfo);

                                            } else if (getTestAttempted != null && getTestAttempted.equalsIgnoreCase("N")) {
                                                int testJsonCheck = dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                                // Stored JSON means the test was fetched before, so
                                                // TestInfo is opened with "Start" without another
                                                // request.
                                                if (testJsonCheck > 0) {
                                                    /* previously started the test*/
                                                    intenttestinfo = new Intent(context, TestInfo.class);
                                                    intenttestinfo.putExtra("btn", "Start");
                                                    intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                    intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                    cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                                    context.startActivity(intenttestinfo);
                                                } else {
                                                    // No JSON yet: the tapped row's id, position, mock
                                                    // flag and language go into fields before the
                                                    // request, because getResult and the archive task
                                                    // read them after the response arrives; offline, the
                                                    // tap does nothing.
                                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                        testId = data.get(holder.getAdapterPosition()).getTestId();
                                                        downloading = true;
                                                        pos = holder.getAdapterPosition();
                                                        isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                                        lang = data.get(holder.getAdapterPosition()).getLanguage();
                                                        // The endpoint name "test_json" is appended to this
                                                        // base; the POST carries test_id, user_id and
                                                        // isChallenge "false", and the reply arrives in
                                                        // getWebResponse as LOAD_TEST.
                                                        String url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                        FormBody.Builder formBuilder = new FormBody.Builder();
                                                        formBuilder.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                                        formBuilder.add("isChallenge", "false");
                                                        formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                        CallAddr call = new CallAddr(context, url + "test_json", formBuilder, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestListAdapterNew.this);
                                                        call.execute();
                                                    }
                                                }
                                            }
                                        } else {
                                            // Resuming reads the language saved with the paused
                                            // attempt and the taken id from ttaken_table; getValue
                                            // must return non-null here because equalsIgnoreCase
                                            // is called on the result.
                                            String langs = dbHelper.getValue("resume_test", "language", "test_id like '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                            String idts = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                                            intenttestinfo = new Intent(context, TestInfo.class);
                                            intenttestinfo.putExtra("ttakenId", idts);
                                            intenttestinfo.putExtra("btn", "Resume");
                                            intenttestinfo.putExtra("testattempted", "");
                                            // languageFlag is true only when the stored language
                                            // is "english" in any letter case; every other value
                                            // resumes with false.
                                            if (langs.equalsIgnoreCase("english")) {
                                                intenttestinfo.putExtra("languageFlag", true);
                                            } else {
                                                intenttestinfo.putExtra("languageFlag", false);
                                            }

                                            intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                            intenttestinfo.putExtra("boolFlag", true);
                                            intenttestinfo.putExtra("no_entry_in_database", false);
                                            intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                            // The date extra is today's date formatted with a
                                            // three-letter English month, day, comma and
                                            // four-digit year, independent of the device locale.
                                            intenttestinfo.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                            context.startActivity(intenttestinfo);
                                        }
                                    }
                                } else {
                                    // A non-empty analysis link from the model takes priority and
                                    // opens in TestPlatformWebView with its header setting; only
                                    // when it is empty is a test-platform URL built.
                                    if (!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                        Intent intent = new Intent(context, TestPlatformWebView.class);
                                        intent.putExtra("link", data.get(holder.getAdapterPosition()).getAnalysis_link());
                                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                        intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                        context.startActivity(intent);
                                    } else {
                                        // The URL query carries test id, category id, user id,
                                        // platform, app name, app version, taken id and device id,
                                        // concatenated as they are; the result is also kept in the
                                        // link field.
                                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id="
                                                + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") +
                                                "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) +
                                                "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTest_taken_id() + "&device_id=" + CommonUtilities.deviceID(context);
                                        test_name = data.get(holder.getAdapterPosition()).getTestName();
                                        Intent intent = new Intent(context, WebLinkNew.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                // Attempted rows are relabelled green "Scorecard" or "Analysis" at
                                // tap time, matching what onBindViewHolder shows for attempted ==
                                // 1.
                                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                                holder.action_btn2.setText(data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                                isanalysis = true;
                                // The native analysis screen receives whether the test has more
                                // than one section, the main category from shared preferences, and
                                // whether the test JSON is stored locally.
                                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                    intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                    intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                                    intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                    intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                    intenttestinfo.putExtra("boolFlag", false);
                                    intenttestinfo.putExtra("testattempted", "");

                                    if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId()
                                            + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                        intenttestinfo.putExtra("no_entry_in_database", false);
                                    } else {
                                        intenttestinfo.putExtra("no_entry_in_database", true);
                                    }
                                    intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                    intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                    intenttestinfo.putExtra("ttakenId", ttaken_id);
                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                    intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                    intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                    context.startActivity(intenttestinfo);
                                } else {
                                    // Non-native attempted tests follow the same web routing as
                                    // unattempted ones: the row's analysis link if present, else
                                    // the built test-platform URL.
                                    if (!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                        Intent intent = new Intent(context, TestPlatformWebView.class);
                                        intent.putExtra("link", data.get(holder.getAdapterPosition()).getAnalysis_link());
                                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                        intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                        context.startActivity(intent);
                                    } else {
                                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id="
                                                + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") +
                                                "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) +
                                                "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTest_taken_id() + "&device_id=" + CommonUtilities.deviceID(context);
                                        test_name = data.get(holder.getAdapterPosition()).getTestName();
                                        Intent intent = new Intent(context, WebLinkNew.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download icon fetches only native (handle 1) tests; for any other handle
                    // it opens the web page instead.
                    if (data.get(holder.getAdapterPosition()).getHandle()==1) {
                        // At most five tests fetched this way (entered_via_analysis = 0) are kept
                        // per user; at five or more the user is asked to remove one before a new
                        // fetch.
                        if (dbHelper.getFullCount("test_json", "user_id= '" + SharedPrefManager.getPrefVal(context, "user_id")+"' AND entered_via_analysis = 0") >= 5) {
                            showTestsToRemove();
                        } else {
                            // Only one fetch runs at a time from this icon; the flag is cleared by
                            // the callbacks when the chain ends.
                            if (!downloading) {
                                // If the JSON arrived in the meantime the icon starts the test
                                // directly, first saving the row's current mock flag and language
                                // into the stored record.
                                if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                    intenttestinfo = new Intent(context, TestInfo.class);
                                    intenttestinfo.putExtra("btn", "Start");
                                    intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                    intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                    ContentValues cv = new ContentValues();
                                    cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                    cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                    dbHelper.updateRecords("test_json", cv, "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                                    context.startActivity(intenttestinfo);
                                } else {
                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()){
                                        testId = data.get(holder.getAdapterPosition()).getTestId();
                                        downloading = true;

                                        pos = holder.getAdapterPosition();
                                        // The holder's views are switched to a spinner directly,
                                        // but the model's flags are untouched until setProgress
                                        // runs, so a rebind before the first progress update shows
                                        // the model's earlier state.
                                        holder.action_btn2.setVisibility(View.GONE);
                                        holder.download.setVisibility(View.GONE);

                                        isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                        lang = data.get(holder.getAdapterPosition()).getLanguage();

                                        holder.download.setVisibility(View.GONE);
                                        holder.progress.setVisibility(View.VISIBLE);
                                        holder.progress.setIndeterminate(true);

                                        String url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                        FormBody.Builder formBuilder = new FormBody.Builder();
                                        formBuilder.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                        formBuilder.add("isChallenge", "false");
                                        formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                        CallAddr call = new CallAddr(context, url + "test_json", formBuilder, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestListAdapterNew.this);
                                        call.execute();
                                    } else
                                        CommonUtilities.showToast(context, "No internet connection!");
                                }
                            } else {
                                CommonUtilities.showToast(context, "Please wait another test is downloading....");
                            }
                        }
                    } else {
                        // Same web routing as the action button: analysis link first, otherwise a
                        // test-platform URL built from ids, version and device id.
                        if(!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link()))
                        {
                            Intent intent = new Intent(context,TestPlatformWebView.class);
                            intent.putExtra("link",data.get(holder.getAdapterPosition()).getAnalysis_link());
                            intent.putExtra("header_text",data.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("is_header",data.get(holder.getAdapterPosition()).getIs_header());
                            context.startActivity(intent);
                        } else {
                            String WEB_LINK = CommonUtilities.getDomainTwoUrl(context)+"/app/test_platform/html.php?test_id="
                                    +data.get(holder.getAdapterPosition()).getTestId()+"&category_id="+ SharedPrefManager.getPrefVal(context,"main_cat_id")+
                                    "&user_id="+SharedPrefManager.getPrefVal(context,"user_id")+"&platform=android&app_name=exam_prep&version="+CommonUtilities.getAppVersion(context)+
                                    "&t_taken_id="+data.get(holder.getAdapterPosition()).getTest_taken_id()+"&device_id="+CommonUtilities.deviceID(context);
                            Intent intent = new Intent(context,WebLinkNew.class);
                            intent.putExtra("link",WEB_LINK);
                            intent.putExtra("header_text",data.get(holder.getAdapterPosition()).getTestName());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
        // Applied to every row whatever branch ran, including link rows with an empty link.
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Downloads the image archive named by the zipfile field into path, reporting percentages to
     * row pos; it takes no parameters, so zipfile must be set before execute.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String>{
        /**
         * Holds the last percentage published.
         */
        int val=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Sets both storage flags; when storage is missing or read-only the task only
                // records an error and returns "".
                externalStorageCheck();
                if(mExternalStorageAvailable && mExternalStorageWriteable) {
                    int count=0;
                    long total = 0;
                    URL url = new URL(zipfile);
                    URLConnection conection = url.openConnection();
                    // The first connection is used only for the content length; if the server
                    // sends no length this is -1 and the computed percentages are negative, and a
                    // length of 0 makes the long division throw ArithmeticException, which the
                    // catch turns into the error path.
                    count = conection.getContentLength();

                    // openStream opens a second connection to the same URL for the actual bytes.
                    InputStream input = new BufferedInputStream(url.openStream());

                    String fullpath = zipfile;
                    String[] files = fullpath.split("/");

                    // The local name is the last URL segment, e.g. "media/tests/img_12.zip" gives
                    // "img_12.zip".
                    String fileName = files[files.length - 1];

                    // For a ".zip" name zipfile is shortened to that bare name, so onPostExecute's
                    // path + zipfile points at the local copy rather than the URL.
                    if (fileName.contains(".zip")) {
                        zipfile=fileName;
                        imagespath = zipfile;
                    }
                    // Creates the target directory, including parents, when it does not exist yet.
                    File directory = new File(path);
                    if (!directory.isDirectory()) {
                        directory.mkdirs();
                    }
                    OutputStream output = new FileOutputStream(path + fileName);

                    byte data[] = new byte[4096];

                    int len=0;
                    while ((len = input.read(data)) != -1) {
                        total += len;
                        // Percent is total * 100 / count in long arithmetic, e.g. 204800 of 409600
                        // bytes gives 50; the long math avoids int overflow for large files before
                        // the cast.
                        publishProgress((int) ((total * 100) / count));
                        output.write(data, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // onPostExecute decides success by the error flag, not by this returned
                    // string.
                    JSONObject object = new JSONObject();
                    object.put("message","success");
                    return object.toString();
                } else{
                    error=true;
                }
            } catch (Exception e) {
                error=true;
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            val=progress[0];
            setProgress(pos,progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is updated once the activity is finishing, so the error flag and downloading
            // state remain as they were in that case.
            if(!((Activity)context).isFinishing()) {
                if (error) {
                    // the images did not come: the partial file and the stored test go, so the
                    // row offers the download again
                    error = false;
                    downloading = false;
                    // zipfile may still be the full URL or already the bare name; taking the last
                    // slash segment gives the local file name either way.
                    String[] parts = zipfile.split("/");
                    new File(path + parts[parts.length - 1]).delete();
                    String[] args = {testId, SharedPrefManager.getPrefVal(context, "user_id")};
                    // Removing both the stored JSON and the taken id means the row's next bind
                    // finds no test_json and shows the download icon again.
                    dbHelper.deleteRecords("test_json", "test_id = ? AND user_id = ?", args);
                    dbHelper.deleteRecords("ttaken_table", "test_id = ? AND user_id = ?", args);
                    data.get(pos).setProcessBarViisibility(false);
                    data.get(pos).setDownloadVisibility(true);
                    CommonUtilities.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                    return;
                }
                // Extraction runs on a plain thread and update(pos) does not wait for it, so the
                // row shows as ready while images may still be unpacking.
                final String myZipFILE = path + zipfile;
                final String myExtractLocation = path;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Unzip unzip = new Unzip(myZipFILE, myExtractLocation);
                        unzip.unzip();
                    }
                }).start();
                downloading = false;
                update(pos);
            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean error) {
        switch(serviceType){
            case LOAD_TEST:
                // The reply passes through getModifiedJson before parsing, and the unmodified
                // string is not used afterwards.
                if(!result.isEmpty())
                    getResult(CommonUtilities.getModifiedJson(result));
                else{
                    downloading=false;
                    CommonUtilities.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Cancels a running archive download and deletes path + testId + ".zip", which matches the
     * downloaded archive only when it is named after the test id.
     */
    public void delEntries(){
        if(downloadTask != null){
            downloadTask.cancel(true);
            downloadTask = null;
        }
        File file = new File(CommonUtilities.externalPath(context)+ testId +".zip");
        if(file.exists())
            file.delete();
    }

    /**
     * Handles a test_json reply: success 0 ends the fetch; otherwise the JSON and taken id are
     * stored for the user and test, then the image archive is extracted, downloaded, or skipped
     * when no link is given.
     */
    private void getResult(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.getInt("success")==0){
                downloading=false;
                notifyDataSetChanged();
            }else{
                // total_time_in_sec is read as a long and converted to text by convertTime; the
                // raw seconds are also passed to insertTestJson.
                String   total_time_spent = CommonUtilities.convertTime(""+jsonObject.getLong("total_time_in_sec"));
                String   test_name = jsonObject.getString("test_name");
                // totalquestions arrives as a string; a non-numeric value throws
                // NumberFormatException, which the generic catch below turns into a reset without
                // an error report.
                int noq = Integer.parseInt(jsonObject.getString("totalquestions"));
                dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, result,1,1,test_name,noq,total_time_spent,jsonObject.getLong("total_time_in_sec"),0,0);

                String taken_id=jsonObject.getString("test_taken_id");
                // The taken id stored here is what the Resume path later reads back from
                // ttaken_table.
                dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, taken_id);

                // getString throws JSONException when the key is missing, which sends an error
                // report; an empty value means the test has no images.
                zipfile = jsonObject.getString("test_images_link");

                if(!zipfile.equalsIgnoreCase("")) {
                    String[] files = zipfile.split("/");
                    String file = files[files.length - 1];

                    // An archive already on disk from an earlier fetch is re-extracted without
                    // downloading it again.
                    if (new File(path+file).exists()) {
                        final String myZipFILE = path+file;
                        final String myExtractLocation = path;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Unzip unzip = new Unzip(myZipFILE, myExtractLocation);
                                unzip.unzip();
                            }
                        }).start();
                        update(pos);
                        downloading=false;
                    } else {
                        downloadTask = new downloadimagesfile();
                        downloadTask.execute();
                    }
                }else{
                    update(pos);
                    downloading=false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, result, e);
            downloading=false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            downloading=false;
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a non-cancellable dialog asking whether to take or keep the just-fetched test; "Take
     * Test" opens TestInfo with the testId, isMock and lang fields from the last fetch, while
     * "Save Test" and the cross only dismiss.
     */
    private void saveTestDialog(){

        if(context!=null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder = new AlertDialog.Builder(this.context);
            View convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_view, null);

            View dialogHeader = convertView.findViewById(R.id.dialog_view_title);
            CustomTextviews dialog_title_text = (CustomTextviews) dialogHeader.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_icon = (CustomTextviews) dialogHeader.findViewById(R.id.cross_icon);
            dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            TextView msg_txt = (TextView) convertView.findViewById(R.id.dialog_message);
            Button pos_btn = (Button) convertView.findViewById(R.id.dialog_pos_btn);
            Button neg_btn = (Button) convertView.findViewById(R.id.dialog_neg_btn);

            CommonUtilities.setTypeface(this.context, msg_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(this.context, pos_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(this.context, neg_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            cross_icon.setVisibility(View.GONE);
            msg_txt.setText("Select option for the downloaded test.");
            pos_btn.setText("Take Test");
            neg_btn.setText("Save Test");

            alertDialogBuilder.setView(convertView);
            // Both the builder and the created dialog are made non-cancellable and the
            // outside-touch close is off, so only the buttons close it.
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            pos_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                    intenttestinfo = new Intent(context, TestInfo.class);
                    intenttestinfo.putExtra("btn", "Start");
                    intenttestinfo.putExtra("test_id", "" + testId);
                    intenttestinfo.putExtra("isMock", isMock);
                    intenttestinfo.putExtra("lang", lang);
                    context.startActivity(intenttestinfo);
                }
            });

            neg_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            cross_icon.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Marks a finished row: download icon and progress hidden, action button shown; the guard
     * checks only that the list is non-empty, so the position must still be in range.
     */
    private void update(int position) {
        if(context!=null) {
            if (data != null && data.size() > 0) {
                data.get(position).setDownloadVisibility(false);
                data.get(position).setProcessBarViisibility(false);
                data.get(position).setAction_btn_visibility(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the progress flag and value on the row and hides its button; notifyItemChanged rebinds
     * only that row rather than the whole list.
     */
    private void setProgress(int position,int progress) {
        if(context!=null) {
            if (data != null && data.size() > 0) {
                data.get(position).setProcessBarViisibility(true);
                data.get(position).setProgress(progress);
                data.get(position).setAction_btn_visibility(false);
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void changeIcon(boolean result) {
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Mounted means readable and writable, mounted read-only means readable only, and any other
     * state means neither.
     */
    private void externalStorageCheck(){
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

    /**
     * Looks up every row view once; the progress bar gets its fill drawable here so each bind only
     * sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progress;
        CustomTextviews locked_test_icon,test_name,que_count_time;
        Button action_btn2;
        RelativeLayout row;
        ImageView download;
        TextView tv;
        MyViewHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            locked_test_icon = (CustomTextviews) itemView.findViewById(R.id.lockd_test_icon);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            que_count_time = (CustomTextviews) itemView.findViewById(R.id.quecount_time);
            action_btn2 = (Button) itemView.findViewById(R.id.action_btn2);
            row = (RelativeLayout) itemView.findViewById(R.id.mRow);
            download=itemView.findViewById(R.id.download);
            tv=itemView.findViewById(R.id.text);

            //setting fill color to be progress upon (progress bar)
            final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);
        }
    }

    /**
     * Lists every test this user fetched via the download icon (entered_via_analysis = 0) and lets
     * one be deleted to make room under the limit of five.
     */
    private void showTestsToRemove() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
        final TextView filter = (TextView) convertView.findViewById(R.id.filter);
        ListView listView = (ListView) convertView.findViewById(R.id.list);
        CustomTextviews titl_icon = (CustomTextviews) convertView.findViewById(R.id.close_icon);
        titl_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        alertDialogBuilder.setView(convertView);

        filter.setText("Select Test to Remove");
        final AlertDialog alertDialog = alertDialogBuilder.create();

        ArrayList<RemoveTestModel> aList = new ArrayList<>();
        String[] test_ids = dbHelper.getValues(false,"test_json", "test_id", "user_id = '"+SharedPrefManager.getPrefVal(context, "user_id")+"' AND entered_via_analysis = 0",null);
        for(String test_id : test_ids) {
            // Each stored id costs one more query to fetch its name.
            String testName=dbHelper.getValue("test_json", "test_name","user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '"+test_id+"'");
            RemoveTestModel model = new RemoveTestModel();
            model.setTestId(test_id);
            model.setTestName(testName);
            aList.add(model);
        }

        listView.setAdapter(new RemoveTestsAdapter(context, aList));

        titl_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The remove icon's listener is attached only when its row is tapped, so deleting takes a
        // tap on the row and then a tap on its icon.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local name shadows the adapter's static data list inside the listener.
                RemoveTestModel data = (RemoveTestModel)parent.getItemAtPosition(position);
                ImageView remove_tests = (ImageView) view.findViewById(R.id.remove_tests);
                remove_tests.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the test_json record is deleted, not the ttaken_table entry;
                        // rebinding then shows the download icon for that test, since its JSON is
                        // gone.
                        dbHelper.deleteRecords("test_json", "user_id ='"+SharedPrefManager.getPrefVal(context, "user_id")+"' AND test_id = '"+data.getTestId()+"'", null);
                        alertDialog.dismiss();
                        notifyDataSetChanged();
                    }
                });
            }
        });

        alertDialog.show();
    }
}
