/*
 * Lists the tests for one category, exam level and sub-category taken from the launching intent.
 * Each onResume clears the adapter's shared static data list and posts a form to the test_list web
 * service through CallAddr. The reply comes back in getWebResponse, which hands any non-empty body
 * to setResult; setResult turns every entry into a TestListModel and appends it to the adapter.
 * Without a connection the screen shows a tappable no-network image that repeats the same request,
 * or only a snackbar if rows are already listed. For unattempted tests, DBHelper is checked to see
 * whether the test's JSON is already stored for the current user.
 */
package com.raldanix.android.raldanix.classes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.adapter.TestListAdapterNew;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TestListModel;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tests extends AppCompatActivity implements OnWebServiceResult,
        View.OnClickListener {
    /**
     * Its static data list backs the list; onResume and setResult clear it, and addItem refills
     * it.
     */
    TestListAdapterNew adapter;
    RecyclerView test_list;
    TextView no_test;
    ProgressBar loader;
    DBHelper dbHelper;
    /**
     * Scratch fields reused while parsing; after setResult they hold the last parsed array, entry
     * and model.
     */
    JSONArray tlistArr;
    JSONObject tlistObj;
    TestListModel thandler = null;
    ImageView no_network;
    /**
     * Root layout used as the anchor for the no-network snackbar when rows are already on screen.
     */
    public RelativeLayout tests_page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared Constants.GRERMATISMOCK flag to false every time this screen is
        // created.
        Constants.GRERMATISMOCK = false;
        setContentView(R.layout.tests_under_subtopics);
        tests_page = findViewById(R.id.tests_page);
        Toolbar toolbar = findViewById(R.id.actionbar_header);
        setSupportActionBar(toolbar);
        // When the toolbar did not become the action bar, the method returns here, before the DB
        // helper, the list views and the adapter are set up.
        if (null == getSupportActionBar())
            return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = CommonUtilities.getDBObject(this);
        loader = findViewById(R.id.load_more_data);
        // This bar stays hidden; progress is shown through the CommonUtilities.showLoading dialog
        // instead.
        loader.setVisibility(View.GONE);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        // Theming
        toolbar.setTitleTextColor(ContextCompat.getColor(this,
                R.color.title_color));
        // Tint the up arrow white
        Drawable upArrow = ContextCompat.getDrawable(this,
                R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        if (null != upArrow) {
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        test_list = findViewById(R.id.testlists);
        no_test = findViewById(R.id.no_tests);
        // The title comes from the "test_name" extra.
        setTitle(getIntent().getStringExtra("test_name"));
        adapter = new TestListAdapterNew(Tests.this);
        test_list.setAdapter(adapter);
        test_list.setLayoutManager(new LinearLayoutManager(Tests.this));
    }

    /**
     * Starts the launch activity of an installed package; when the package has no launch intent,
     * it opens a store listing for a fixed app id instead.
     */
    protected void launchApp(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                packageName);
        if (launchIntent != null) {
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "App not found",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                Intent playStore = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + "com.TCYonline.android.TCY_K12"));
                startActivity(playStore);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "App not found",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        TCYClassrooms.getmInstance().trackScreenView("Exam Level Subcats Fragment");
        // Clearing before the fetch keeps rows from an earlier visit from being shown twice. The
        // clear is skipped when onCreate returned early, or when offline so the old rows stay.
        if (adapter != null && NetworkStatus.getInstance(Tests.this)
                .isConnectedToInternet()) {
            TestListAdapterNew.data.clear();
            adapter.notifyDataSetChanged();
        }
        getTestList();
    }

    private void getTestList() {
        // The boolean "ischallenge" extra is sent as the text "true" or "false" through string
        // concatenation, and the "product_id" extra is sent as prod_id.
        FormBody.Builder formBody = new FormBody.Builder()
                .add("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                .add("category_id", getIntent().getStringExtra("category_id"))
                .add("exam_level_id",
                        getIntent().getStringExtra("exam_level_id"))
                .add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"))
                .add("ischallenge", getIntent().getBooleanExtra("ischallenge", false) + "")
                .add("prod_id", getIntent().getStringExtra("product_id"));

        // There are three outcomes. When online, the request runs. When offline with rows listed,
        // the old rows stay and only a snackbar appears. When offline with nothing listed, only
        // the tappable no-network image is shown.
        if (NetworkStatus.getInstance(Tests.this)
                .isConnectedToInternet()) {
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list",
                    formBody, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
            no_network.setVisibility(View.GONE);
            test_list.setVisibility(View.VISIBLE);
            // The loading dialog is tied to this task, and getWebResponse hides it when the reply
            // arrives.
            CommonUtilities.showLoading(this, task, "Loading..", false, false);
            task.execute();
        } else if (TestListAdapterNew.data.size() > 0)
            CommonUtilities.noNetwork(tests_page);
        else {
            no_network.setVisibility(View.VISIBLE);
            test_list.setVisibility(View.GONE);
            no_test.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches go back with the same slide animation; the only difference is that
        // adapter.delEntries runs when the adapter reports a download in progress.
        if (adapter != null && adapter.downloading) {
            super.onBackPressed();
            adapter.delEntries();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_home:
                Intent intent = new Intent(this, B2bDashboard.class);
                // With CLEAR_TOP, an existing B2bDashboard in the task is brought forward and the
                // activities above it, including this one, are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        // Both handled items still fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }

    // Response
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean success) {
        // The loader is hidden first, whatever the type or success flag.
        CommonUtilities.hideLoading();
        switch (type) {
            case TEST_LIST:
                // The success argument is not consulted. An empty body shows a generic error, and
                // any other body is parsed.
                if (response.isEmpty()) {
                    no_test.setVisibility(View.VISIBLE);
                    no_test.setText("Something went wrong. Please try later");
                    test_list.setVisibility(View.GONE);
                } else
                    setResult(response, type);
                break;
        }

    }

    /**
     * Fills the adapter from the JSON reply. It is called only from getWebResponse, on the main
     * thread, after the request started in getTestList.
     */
    private void setResult(String response, CommonUtilities.SERVICE_TYPE type) {

        try {
            JSONObject jobj = new JSONObject(response);
            // A success value of 0 shows the server's message, rendered as HTML, in place of the
            // list.
            if (jobj.getInt("success") == 0) {

                no_test.setText(Html.fromHtml(jobj.getString("message")));
                test_list.setVisibility(View.GONE);
                no_test.setVisibility(View.VISIBLE);
            } else {
                tlistArr = jobj.getJSONArray("test_list");
                test_list.setVisibility(View.VISIBLE);
                no_test.setVisibility(View.GONE);
                // Clearing again here means the list holds only this reply's rows, even if
                // onResume ran twice before replies arrived.
                TestListAdapterNew.data.clear();
                for (int i = 0; i < tlistArr.length(); i++) {
                    thandler = new TestListModel();
                    tlistObj = tlistArr.getJSONObject(i);
                    // Keys read with has() are optional. Every other key is required, and a
                    // missing one throws JSONException, which ends the loop: rows added before it
                    // stay, and an error report is sent.
                    if (tlistObj.has("test_taken_id"))
                        thandler.setTest_taken_id(tlistObj
                                .getString("test_taken_id"));
                    thandler.setTestId(tlistObj.getString("id"));
                    if (tlistObj.has("test_type"))
                        thandler.setTest_type(tlistObj.getString("test_type"));
                    else
                        thandler.setTest_type("");
                    thandler.setQ_ids(tlistObj.getString("q_ids"));
                    thandler.setTestName(tlistObj.getString("name"));
                    thandler.setUnlocked(tlistObj.getInt("unlocked"));
                    thandler.setTotalTime(tlistObj.getInt("total_time"));
                    thandler.setIsMock(tlistObj.getInt("isMock"));
                    thandler.setLanguage(tlistObj.getInt("lang"));
                    thandler.setTestDate(tlistObj.getString("date"));
                    thandler.setSectionCount(tlistObj.getInt("section_cnt"));
                    thandler.setPlayAsChallenge(tlistObj
                            .getInt("play_as_challange"));
                    // Every row starts with no progress bar, not downloaded and progress 0,
                    // whatever its state was on an earlier load.
                    thandler.setProcessBarViisibility(false);

                    thandler.setDataDownloaded(false);
                    thandler.setOnlineOfflineMode(tlistObj
                            .getString("offline_online"));
                    // The action depends on offline_online. A value of "1" gives no link and the
                    // label "Take Test". Any other value, such as "0", stores the entry's link and
                    // the label "Download".
                    if (tlistObj.getString("offline_online").equals("1")) {
                        thandler.setLink("");
                        thandler.setActionBtnText("Take Test");
                    } else {
                        thandler.setLink(tlistObj.getString("link"));
                        thandler.setActionBtnText("Download");
                    }
                    thandler.setProgress(0);
                    if (tlistObj.has("challenge_id"))
                        thandler.setChallenge_id(tlistObj
                                .getString("challenge_id"));
                    thandler.setAttempted(tlistObj.getInt("attempted"));
                    thandler.setTotalQuestions(tlistObj.getInt("num_ques"));
                    thandler.setHandle(tlistObj.getInt("handle"));
                    thandler.setIs_header(tlistObj.has("is_header") ?
                            tlistObj.getInt("is_header") : 0);
                    thandler.setAnalysis_link(tlistObj.has("analysis_link") ? tlistObj.getString("analysis_link") : "");
                    // An attempted test shows its action button and hides the download control.
                    // For an unattempted test the button is hidden, unless the stored-JSON count
                    // below is above 0; the download control is shown only when no stored JSON is
                    // found.
                    if (tlistObj.getInt("attempted") == 1) {
                        thandler.setAction_btn_visibility(true);
                        thandler.setDownloadVisibility(false);
                    } else {
                        // The test id and user id are each quoted with
                        // DatabaseUtils.sqlEscapeString before being joined into the where clause,
                        // so a quote inside either value stays inside the literal.
                        thandler.setAction_btn_visibility(false);
                        // A stored test JSON for this user means the test is already downloaded
                        if (dbHelper.getFullCount("test_json",
                                "test_id"
                                        + " = " + DatabaseUtils.sqlEscapeString(tlistObj.getString("id"))
                                        + " AND "
                                        + "user_id" + " = "
                                        + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this,
                                        "user_id"))) > 0) {
                            thandler.setAction_btn_visibility(true);
                            thandler.setDownloadVisibility(false);
                        }else
                        thandler.setDownloadVisibility(true);
                    }
                    // Models are appended in server order, one per array entry.
                    adapter.addItem(thandler);
                }
            }
        } catch (JSONException e) {
            // Parse failures are reported together with the raw response and the service type.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, type, response, e);
        } catch (Exception e) {
            // Any other exception is only printed, and the list keeps whatever was added before
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the no-network image registers this listener; tapping it repeats the same request.
        if (view.getId() == no_network.getId()) {
            getTestList();
        }
    }
}
