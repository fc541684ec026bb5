/*
 * Shows a user's assigned tests in a paged RecyclerView, fetching each page from a form-encoded
 * web service and appending it as the user scrolls to the end. onResume and the offline retry
 * image reset current_page to 0 and call getAssignedTestList, which sends the next page number.
 * Every reply comes back through getWebResponse, which dispatches on the service type. The scroll
 * listener, getAssignedTestList and getWebResponse share current_page, total_pages and the loading
 * flag: loading is cleared when the listener requests a page and set again when that page arrives
 * or fails, so scrolling starts at most one page fetch at a time. Other requests load a test-type
 * dropdown and a per-type list that can replace the adapter with video or PDF entries, and a
 * static helper opens a PDF file in an external viewer.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.MyAssignedTestsAdapter;
import com.raldanix.android.raldanix.adapter.PdfAdapter;
import com.raldanix.android.raldanix.adapter.TypeAdapter;
import com.raldanix.android.raldanix.adapter.VideoAdapter;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.loadimages.FileCache;
import com.raldanix.android.raldanix.models.MyAssignedTestsHandler;
import com.raldanix.android.raldanix.models.PdfTypeHandler;
import com.raldanix.android.raldanix.models.TypeHandler;
import com.raldanix.android.raldanix.models.VideoTypeHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAssignedTests extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener{
    /**
     * Static, so it holds the list view of whichever instance ran onCreate last; parent below
     * works the same way.
     */
    public static RecyclerView test_list;
    /**
     * Mirror of the entries added to the list adapter from MY_ASSIGNED_TESTS replies; it is
     * cleared together with the adapter when page 1 arrives.
     */
    List<MyAssignedTestsHandler> model = new ArrayList<>();
    /**
     * Test types from the dropdown reply. While it is empty, being offline shows the no_network
     * image rather than a snackbar.
     */
    List<TypeHandler> handler = new ArrayList<>();
    List<VideoTypeHandler> videoList = new ArrayList<>();
    List<PdfTypeHandler> pdfList = new ArrayList<>();
    CallAddr getTypeService, assigned_test_service;
    MyAssignedTestsHandler tinfo;
    MyAssignedTestsAdapter adapter;
    VideoAdapter vadapter;
    PdfAdapter padapter;
    LinearLayoutManager mLayoutManager;
    Boolean loadMore = false;
    TextView no_itm_txt, title;
    FileCache cache;
    /**
     * page_no is the page sent by getTypeTestList and checked in its reply; sent_type keeps the
     * type code of the last successful list reply.
     */
    int page_no = 0, position, sent_type;
    RelativeLayout spinner;
    ImageView no_network, arrow;
    TextView page_name, bk_icon;
    Spinner types;
    View view;
    /**
     * current_page is the last page requested or received and starts at 0, so the first request
     * asks for page 1; total_pages comes from each successful reply and starts at 1.
     */
    int current_page = 0, total_pages = 1;
    /**
     * Snapshot of the layout manager, taken on each downward scroll to decide whether the end of
     * the list is visible.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * loading is true when the scroll listener may request another page.
     */
    boolean loading = false, flag = false;
    /**
     * Folder for this user's downloaded reports. It is checked for Test-Report_<ttakenid>.pdf to
     * mark entries as downloaded.
     */
    String path;
    File file;
    /**
     * Requests the next page when the last item scrolls into view, as long as loading is armed and
     * more pages remain.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy)
        {
            // Upward scrolls are ignored, and so is the zero-delta call RecyclerView makes after a
            // layout.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager
                        .findFirstVisibleItemPosition();

                if (loading) {
                    // The end is reached when the first visible position plus the visible count
                    // covers every item; for example, 10 visible from position 40 of 50 items
                    // gives 50 >= 50.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // The flag is cleared before the request is sent. Further scroll events
                        // during the fetch then cannot start a second request for the same page.
                        // It is set again when the page arrives or its request fails.
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e,"scroll","current="+current_page+" total="+total_pages);
                        // Once the server reports the last page, loading stays false here, so
                        // later scrolls do nothing until a page-1 reload succeeds and re-arms it.
                        if ((current_page != total_pages)) {
                            getAssignedTestList();
                        }
                    }
                }
            }
        }
    };
    Toolbar header;
    public static RelativeLayout parent;
    /**
     * Sets up the toolbar with a custom title view, binds the views and attaches the adapter,
     * divider and scroll listener. The list itself is fetched in onResume, which always follows
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_assigned_tests);
        header = findViewById(R.id.common_header);
        setSupportActionBar(header);

        cache = new FileCache(this);
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);

        title = customNav.findViewById(R.id.name);
        title.setText("Assigned Tests");
        CommonUtilities.setTypeface(this,title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        parent = findViewById(R.id.parent);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        types = findViewById(R.id.types);
        view = findViewById(R.id.view);
        arrow = findViewById(R.id.arrow);
        spinner = findViewById(R.id.spinner);
        // The type dropdown and its divider stay hidden until a TYPES reply lists more than one
        // type.
        spinner.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        test_list = findViewById(R.id.common_list);
        no_itm_txt = findViewById(R.id.no_itm_txt);
        path = CommonUtilities.getPath(this, SharedPrefManager.getPrefVal(this, "user_id"), "");
        // Failures while wiring the list are logged and swallowed, so the activity still opens.
        try {
            mLayoutManager = new LinearLayoutManager(this);
            test_list.setLayoutManager(mLayoutManager);
            adapter = new MyAssignedTestsAdapter(this);
            test_list.setAdapter(adapter);
            test_list.addOnScrollListener(mScrollListener);
            test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));

            test_list.setVisibility(View.VISIBLE);
            // Arms the scroll listener before the first page request.
            loading = true;
            no_itm_txt.setVisibility(View.GONE);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e,"excep=",e.toString());
            e.printStackTrace();
        }

        // The arrow next to the dropdown opens it by forwarding the click to the Spinner.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                types.performClick();
            }
        });
    }

    /**
     * Runs on every return to the screen. Resetting current_page to 0 makes the request ask for
     * page 1, whose reply clears the old entries before adding new ones, so reloads do not
     * duplicate rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        current_page = 0;
        getAssignedTestList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, so the file cache is cleared
        // either way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the list of test types for the dropdown; the reply arrives in getWebResponse as
     * TYPES.
     */
    public void getType() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("action", "test_dropdown");
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            getTypeService = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) +
                    "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.TYPES, this);
            CommonUtilities.showLoading(this, getTypeService,
                    "Please wait....", false, false);
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            getTypeService.execute();

        } else {
            // Without connectivity, the full offline image is shown only while no types have been
            // loaded; otherwise a snackbar appears and the current dropdown stays usable.
            if (handler.size() == 0) {
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }
    }

    /**
     * Requests entries of one test type for page page_no. The reply arrives as TYPED_TESTS and may
     * hold tests, videos or PDFs. Unlike getAssignedTestList, it builds the request before
     * checking connectivity and shows no loading overlay.
     */
    public void getTypeTestList(String type) {

        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "my_assign_tests");
        body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        body.add("current_page", page_no+"");
        body.add("user_type", SharedPrefManager.getIntPrefVal(this, "user_type") + "");
        body.add("test_type", type);
        assigned_test_service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) +
                "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.TYPED_TESTS, this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            assigned_test_service.execute();
        }else {
            // When offline, the list is hidden only if it has no rows attached, and a text message
            // is shown instead of the no_network image.
            if (test_list.getChildCount() <= 0) {
                test_list.setVisibility(View.GONE);
            }
            if (!NetworkStatus.getInstance(this).isConnectedToInternet()){
                no_itm_txt.setVisibility(View.VISIBLE);
                no_itm_txt.setText("No internet connection found.");
            }
        }

    }

    /**
     * Requests the next page of assigned tests of type 1; the reply arrives as MY_ASSIGNED_TESTS.
     */
    public void getAssignedTestList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("action", "my_assign_tests");
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // Pre-increment: the counter advances before sending, for example from 0 to 1 after
            // onResume or from 2 to 3 on a scroll. restorePaging undoes the step if the request
            // fails.
            body.add("current_page", ++current_page+"");
            body.add("user_type", SharedPrefManager.getIntPrefVal(this, "user_type") + "");
            body.add("test_type", "1");
            assigned_test_service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) +
                    "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.MY_ASSIGNED_TESTS, this);
            CommonUtilities.showLoading(this, "Loading...", false);
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            assigned_test_service.execute();
        } else {
            // When offline, the counter was never advanced, so only loading needs re-arming below.
            // An empty list shows the retry image and a filled one shows a snackbar.
            if (test_list.getChildCount() <= 0) {
                no_network.setVisibility(View.VISIBLE);
                no_itm_txt.setVisibility(View.GONE);
            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
            loading = true;
        }
    }

    /** A failed page request steps the counter back and re-arms the scroll listener. */
    private void restorePaging() {
        // Example: a failed request for page 3 returns current_page to 2, so the next scroll asks
        // for page 3 again.
        current_page--;
        loading = true;
    }

    @Override
    public void onBackPressed() {
        // Clears the file cache on the way out, whether the user leaves by the back key or the
        // toolbar arrow.
        cache.clear();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both list requests are stored in assigned_test_service, so this cancels whichever of
        // them was started last.
        if (assigned_test_service != null) {
            assigned_test_service.cancel(true);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isTimeOut) {
        CommonUtilities.hideLoading();
        loadMore = false;
        switch (type) {
            case MY_ASSIGNED_TESTS: {
                // A reply with no network that is not a timeout shows the offline state and rolls
                // the page counter back; a timeout falls through to the checks below.
                if (!isTimeOut && !CommonUtilities._isNetworkAvailable(this)) {
                    if (test_list.getChildCount() <= 0) {
                            no_network.setVisibility(View.VISIBLE);
                            no_itm_txt.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                    }
                    restorePaging();
                }
                else if (result.isEmpty()) {
                    // current_page still holds the requested page here. A failed first page
                    // replaces the list with a message, while a failed later page keeps the rows
                    // and shows a snackbar.
                    if (current_page==1) {
                        no_itm_txt.setText("Something went wrong. Please try later");
                        no_itm_txt.setVisibility(View.VISIBLE);
                        test_list.setVisibility(View.GONE);
                    }else {
                        CommonUtilities.showSnack(test_list,"Something went wrong. Please try later");
                    }
                    restorePaging();
                }
                else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        int success = jobj.getInt("success");
                        // A success of 0 shows the server's message in place of the list. The page
                        // counter is not rolled back and loading is not re-armed.
                        if (success == 0) {

                            no_itm_txt.setText(jobj.getString("message"));
                            no_itm_txt.setVisibility(View.VISIBLE);
                            test_list.setVisibility(View.GONE);
                        }else {
                            // The server's page number replaces the local counter. Page 1 means a
                            // fresh load, so old rows are dropped before new ones are added.
                            current_page = jobj.getInt("current_page");
                            if( current_page == 1){
                                model.clear();
                                if (adapter!=null){
                                    adapter.clear();
                                }
                            }
                            total_pages = jobj.getInt("total_pages");
                            sent_type = jobj.getInt("type");
                            // The reply's type code is saved under test_type in shared
                            // preferences.
                            SharedPrefManager.setIntPrefVal(this, "test_type", sent_type);
                            JSONArray jarr = jobj.getJSONArray("assigned_tests");
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                tinfo = new MyAssignedTestsHandler();
                                // getString and getInt throw JSONException when a required key is
                                // missing, which ends the loop and is handled below. analysis_link
                                // and is_header are optional and default to empty and 0.
                                tinfo.setHandle(obj.getInt("handle"));
                                tinfo.setTestName(obj.getString("test_name"));
                                tinfo.setTestId(obj.getString("testid"));
                                tinfo.setScore(obj.getString("total_score"));
                                tinfo.setTime(obj.getString("time"));
                                tinfo.setNumQues(obj.getString("num_ques"));
                                tinfo.settTakenId(obj.getString("ttakenid"));
                                tinfo.setAssignedDate(obj.getString("assigned_date"));
                                tinfo.setStatus(obj.getString("status"));
                                tinfo.setCat_id(obj.getString("category_id"));
                                tinfo.setAnalysis_link(obj.has("analysis_link")?obj.getString("analysis_link"):"");
                                tinfo.setIs_header(obj.has("is_header")?obj.getInt("is_header"):0);
                                tinfo.setCategoryName(obj.getString("category"));
                                tinfo.setLang(obj.getInt("lang"));
                                tinfo.setSectionCount(obj.getInt("section_count"));
                                tinfo.setIsMock(obj.getInt("isMock"));
                                tinfo.setTestDate(obj.getString("start_date"));
                                if (obj.has("lang")) {
                                    tinfo.setLang(obj.getInt("lang"));
                                }
                                // An entry counts as downloaded when its report PDF already exists
                                // in the user's folder.
                                file = new File(path+"/Test-Report_"+obj.getString("ttakenid")+".pdf");
                                if (file.exists()){
                                    tinfo.setDwnload_tests(1);
                                }else {
                                    tinfo.setDwnload_tests(0);
                                }
                                // A ttakenid of "0", compared ignoring case, sets visibility 0;
                                // any other value sets 1.
                                if (obj.getString("ttakenid").equalsIgnoreCase("0")){
                                    tinfo.setVisibility(0);
                                }else {
                                    tinfo.setVisibility(1);
                                }
                                // Each entry goes into both model and the adapter, keeping the two
                                // in step.
                                model.add(tinfo);
                                adapter.addItem(tinfo);


                            }
                            // Re-arms the scroll listener so the next page can be requested.
                            loading = true;
                            test_list.setVisibility(View.VISIBLE);

                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and reported together with the raw reply. The
                        // page is then treated as failed so it can be requested again.
                        CommonUtilities._Log(CommonUtilities.logs.e, "TAG", Log.getStackTraceString(e));

                        CommonUtilities.sendErrorReport(this, type, result, e);
                        restorePaging();
                    }catch (Exception e){
                        CommonUtilities._Log(CommonUtilities.logs.e, "TAG", Log.getStackTraceString(e));
                        restorePaging();
                    }
                }

            }
            break;

            case TYPES: {
                // When offline without a timeout, the dropdown reply only shows the retry image if
                // no types are loaded yet; otherwise nothing changes.
                if (!isTimeOut && !CommonUtilities._isNetworkAvailable(this)) {
                    if (handler.size() == 0) {
                            no_itm_txt.setVisibility(View.GONE);
                            no_network.setVisibility(View.VISIBLE);

                    }
                }
                else if (result.isEmpty()) {
                    // An empty reply shows an error dialog whose button closes the activity.
                    CommonUtilities.showDialog(this, "Error",
                            "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    }, 1);
                } else {

                    try {
                        JSONObject jobj = new JSONObject(result);
                        int success = jobj.getInt("success");
                        if (success == 0) {
                            CommonUtilities.showDialog(this, "", jobj.getString("message"));

                        } else {
                            JSONArray jArray = jobj.getJSONArray("types");
                            // The dropdown, its divider and its container are shown only when
                            // there are at least two types; a single type leaves nothing to
                            // choose.
                            if (jArray.length()>1){
                                spinner.setVisibility(View.VISIBLE);
                                types.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                            }else {
                                spinner.setVisibility(View.GONE);
                                types.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = jArray.getJSONObject(i);
                                TypeHandler info = new TypeHandler();
                                info.setId(obj.getInt("id"));
                                info.setType(obj.getString("type"));
                                handler.add(info);

                            }
                            // A local adapter that shadows the list adapter field; only the
                            // Spinner receives it.
                            TypeAdapter adapter = new TypeAdapter(this, handler);
                            types.setAdapter(adapter);

                        }
                    } catch (JSONException e) {
                        CommonUtilities.sendErrorReport(this, type, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            // Per-type reply: the type code in the body chooses between test rows, videos and
            // PDFs. Each branch ends with the list shown and the empty message hidden.
            case TYPED_TESTS: {
                if (result.isEmpty()) {
                    // page_no decides between a full-screen message for page 1 and a toast
                    // otherwise.
                    if (page_no==1) {
                        no_itm_txt.setText("Something went wrong. Please try later");
                        no_itm_txt.setVisibility(View.VISIBLE);
                        test_list.setVisibility(View.GONE);
                    }else {
                        CommonUtilities.showToast(this,"Something went wrong. Please try later");
                    }
                } else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        int success = jobj.getInt("success");
                        if (success == 0) {
                            no_itm_txt.setText(jobj.getString("message"));
                            no_itm_txt.setVisibility(View.VISIBLE);
                            test_list.setVisibility(View.GONE);
                        } else {
                            current_page = jobj.getInt("current_page");
                            total_pages = jobj.getInt("total_pages");
                            sent_type = jobj.getInt("type");
                            SharedPrefManager.setIntPrefVal(this, "test_type", sent_type);
                            // Type 1 appends test rows to the existing list adapter without
                            // clearing it, then reattaches that adapter with a new layout manager.
                            if (sent_type==1) {
                                JSONArray jarr = jobj.getJSONArray("assigned_tests");
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject obj = jarr.getJSONObject(i);
                                    tinfo = new MyAssignedTestsHandler();
                                    tinfo.setTestName(obj.getString("test_name"));
                                    tinfo.setTestId(obj.getString("testid"));
                                    tinfo.setScore(obj.getString("total_score"));
                                    tinfo.setTime(obj.getString("time"));
                                    tinfo.setNumQues(obj.getString("num_ques"));
                                    tinfo.setHandle(obj.getInt("handle"));
                                    tinfo.settTakenId(obj.getString("ttakenid"));
                                    tinfo.setAssignedDate(obj.getString("assigned_date"));
                                    tinfo.setStatus(obj.getString("status"));
                                    tinfo.setAnalysis_link(obj.has("analysis_link")?obj.getString("analysis_link"):"");
                                    tinfo.setIs_header(obj.has("is_header")?obj.getInt("is_header"):0);
                                    tinfo.setCat_id(obj.getString("category_id"));
                                    file = new File(path+"/Test-Report_"+obj.getString("ttakenid")+".pdf");
                                    if (file.exists()){
                                        tinfo.setDwnload_tests(1);
                                    }else {
                                        tinfo.setDwnload_tests(0);
                                    }
                                    // Here an empty ttakenid, rather than "0", sets visibility 0.
                                    if (obj.getString("ttakenid").equalsIgnoreCase("")){
                                        tinfo.setVisibility(0);
                                    }else {
                                        tinfo.setVisibility(1);
                                    }
                                    adapter.addItem(tinfo);
                                }
                                try {
                                    test_list.setAdapter(adapter);
                                    test_list.setLayoutManager(new LinearLayoutManager(this));
                                    // The divider is added only when the list has none, so
                                    // repeated replies do not stack dividers.
                                    if (test_list.getItemDecorationCount() == 0) {
                                        test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    }

                                    test_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e,"MyAssigned=",e.toString());
                                }
                            }else if (sent_type==2){
                                // Type 2 rebuilds the video list from scratch and swaps in a new
                                // VideoAdapter, replacing the test rows.
                                JSONArray jarr = jobj.getJSONArray("data");
                                videoList.clear();
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject obj = jarr.getJSONObject(i);
                                    VideoTypeHandler vinfo = new VideoTypeHandler();
                                    vinfo.setImage(obj.getString("image"));
                                    vinfo.setLink(obj.getString("link"));
                                    vinfo.setTestName(obj.getString("test_name"));
                                    vinfo.setTestType(obj.getString("test_type"));
                                    vinfo.setDescription(obj.getString("description"));
                                    videoList.add(vinfo);
                                }
                                try {
                                    vadapter = new VideoAdapter(this, videoList);
                                    if (test_list.getItemDecorationCount() == 0) {
                                        test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    }
                                    test_list.setLayoutManager(new LinearLayoutManager(this));
                                    test_list.setAdapter(vadapter);
                                    test_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e,"MyAssigned=",e.toString());
                                }
                            }else if (sent_type==3){
                                // Type 3 does the same with PDF entries and a PdfAdapter, keeping
                                // the current layout manager.
                                JSONArray jarr = jobj.getJSONArray("data");
                                pdfList.clear();
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject obj = jarr.getJSONObject(i);
                                    PdfTypeHandler pinfo = new PdfTypeHandler();
                                    pinfo.setPdfLink(obj.getString("pdf_link"));
                                    pinfo.setPdfName(obj.getString("pdf_name"));
                                    pdfList.add(pinfo);
                                }
                                try {
                                    padapter = new PdfAdapter(this, pdfList);
                                    test_list.setAdapter(padapter);
                                    if (test_list.getItemDecorationCount() == 0) {
                                        test_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    }
                                    test_list.setVisibility(View.VISIBLE);
                                    no_itm_txt.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e,"MyAssigned=",e.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error for this request is logged and shown as a toast. No
                        // error report is sent here, unlike the MY_ASSIGNED_TESTS and TYPES
                        // branches.
                        CommonUtilities._Log(CommonUtilities.logs.e, "TAG", Log.getStackTraceString(e));
                        CommonUtilities.showToast(this,"Something went wrong. Please try later");
                    }
                }
            }
            break;
        }
    }
    /**
     * Opens a local PDF in an external viewer. It is static, so it works with any Context and
     * needs no instance of this activity. When no app can handle PDFs, a dialog offers a store
     * search instead.
     */
    public static void openPdfIntent(Context c, String filePath) {
        try {
            File mPDFfileName = new File(filePath);

            // When isAboveM() is true, the file is passed as a FileProvider content URI with a
            // read grant, because newer Android releases reject plain file URIs handed to other
            // apps. The authority string must match the provider declared in the manifest.
            if (CommonUtilities.isAboveM()) {
                CommonUtilities._Log(CommonUtilities.logs.e,"here ", ""+CommonUtilities.isAboveM());
                Uri attachedUri = FileProvider.getUriForFile(c, "com.raldanix.android.raldanix.provider", mPDFfileName);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(attachedUri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                c.startActivity(intent);
            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(mPDFfileName), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // NEW_TASK lets the viewer start from a Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }
        }
        catch (ActivityNotFoundException e){
            // No installed app handles application/pdf, so a custom dialog offers to search the
            // store for a reader.
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            View view = LayoutInflater.from(c).inflate(R.layout.alert_dialog, null);
            TextView title = view.findViewById(R.id.title);
            TextView text = view.findViewById(R.id.text);
            TextView positive = view.findViewById(R.id.positive);
            TextView negative = view.findViewById(R.id.negative);
            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");
            builder.setView(view);
            positive.setEms(6);
            final AlertDialog dialog = builder.create();
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The market: scheme opens the store app's search for PDF readers.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
                    c.startActivity(browserIntent);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
        catch (Exception e) {e.printStackTrace();}

    }

    @Override
    public void onClick(View v) {
        // Tapping the retry image restarts from page 1, as onResume does.
        if (v.getId()==no_network.getId()){
            current_page = 0;
            getAssignedTestList();
        }
    }
}
