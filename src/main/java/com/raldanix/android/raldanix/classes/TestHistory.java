/*
 * Shows the signed-in user's past tests as a paged list loaded from a web service, with a filter
 * dialog that narrows the list by category, sub-category, test type and date range. getTestHistory
 * posts the current page and filter fields, and getWebResponse receives the reply through the
 * OnWebServiceResult callback. It appends rows to both model and the adapter and records
 * current_page and total_pages, so the scroll listener can ask for the next page. The filter menu
 * item calls getCatList, whose category reply (cached in categoryResult) builds the dialog, fills
 * the spinners and restores earlier choices through setData. Apply resets to page one and reloads,
 * and all selections live in activity fields that these methods share.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.TestHistoryAdapter;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TestHistoryHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection and web-result listener, so onClick, onItemSelected and
 * getWebResponse each dispatch on view id, spinner id or service type.
 */
public class TestHistory extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener, AdapterView.OnItemSelectedListener{
    RecyclerView history_list;
    File file;
    /**
     * Parallel arrays filled from the category reply: index i of course_name, course_id and
     * course_detail describes one course, and course_sub_id and course_sub_name do the same for
     * the sub-courses of the selected course. Spinner positions index straight into them.
     */
    String[] course_name,course_id,course_detail,course_sub_name,course_sub_id;
    String course_det,path;
    TestHistoryAdapter adapter;
    ImageView no_network;
    TextView no_itm_txt,title,bk_icon;
    TestHistoryHandler tinfo;
    /**
     * current_page and total_pages drive paging. test_type holds the filter code set in onClick (0
     * all, 1 normal, 2 remedial, 3 generated, 4 challenge zone). The *_pos fields remember spinner
     * positions so setData can restore them when the dialog is rebuilt.
     */
    int position,current_page=1,total_pages = 0,selected_cat_pos=0,selected_sub_cat_pos=0,test_type=0;
    Button generated,normal,remedial,challengeZone,apply,cancel,all;
    LinearLayoutManager mLayoutManager;
    Spinner category,sub_category;
    Toolbar header;
    TextView from_date_txt,to_date_txt;
    DatePicker dPicker;
    AlertDialog dialog,filterDialog;
    RelativeLayout parent,parentDialog;
    /**
     * Mirrors the rows added to the adapter; its size tells the offline handlers whether anything
     * is already on screen.
     */
    ArrayList<TestHistoryHandler> model = new ArrayList<>();
    Boolean loadMore = false;
    int visibleItemCount=0, totalItemCount=0,pastVisiblesItems=0;
    /**
     * Gate for the scroll listener: it is cleared when a next-page request starts and set again
     * when that page arrives or its request fails, so one burst of scrolling triggers at most one
     * request.
     */
    boolean loading = true;
    /**
     * Filter values sent with every history request; an unset filter goes out as an empty form
     * field. Dates use the yyyy-MM-dd form built in showDatePicker.
     */
    String selected_cat_id = "",to_date  = "",from_date = "",selected_sub_cat_id = "";
    /**
     * Filter values as last applied, restored when the dialog is cancelled.
     */
    String applied_cat_id = "",applied_to_date = "",applied_from_date = "",applied_sub_cat_id = "";
    int applied_test_type=0,applied_cat_pos=0,applied_sub_cat_pos=0;
    /**
     * Static, so the category reply is kept for the life of the process and reused by getCatList
     * instead of a new request; it is cleared when parsing it fails.
     */
    public static String categoryResult = "";

    CallAddr history;
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls can reach the end of the list, so upward ones are ignored.
            if(dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (NetworkStatus.getInstance(TestHistory.this).isConnectedToInternet()) {
                    if (loading == true) {
                        // True when the last visible row is the last loaded row: for example, 5
                        // visible rows starting at position 15 with 20 loaded gives 5 + 15 >= 20.
                        // The page only advances while current_page < total_pages; otherwise
                        // loading stays false until a later successful response sets it again.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            if (current_page < total_pages) {
                                current_page++;
                                getTestHistory();
                            }
                        }
                    }
                }else{
                    // Any downward scroll while offline shows the connectivity snack, whatever the
                    // scroll position.
                    CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
                }
            }
        }
    };


    /**
     * Builds the toolbar with a custom title view, wires up the list and the retry image, then
     * starts loading page one.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_history);
        header = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(header);
        parent =(RelativeLayout)findViewById(R.id.parent);
        // The inflated header view stands in for the action bar title, which is hidden below.
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(
                R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        title = (TextView) customNav.findViewById(R.id.name);
        title.setText("Test History");
        CommonUtilities.setTypeface(this,title, CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
        history_list = (RecyclerView) findViewById(R.id.common_list);
        mLayoutManager = new LinearLayoutManager(this);
        no_itm_txt = (TextView) findViewById(R.id.no_itm_txt);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        try {
            // path must be set before any reply is handled, because getWebResponse builds report
            // file paths from it.
            path = CommonUtilities.getPath(this,SharedPrefManager.getPrefVal(this,"user_id"),"");
            getTestHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            adapter = new TestHistoryAdapter(this);
            history_list.setLayoutManager(mLayoutManager);
            history_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
            // The scroll listener reads mLayoutManager, which is attached here before any
            // scrolling can happen.
            history_list.addOnScrollListener(mScrollListener);
            history_list.setAdapter(adapter);
            history_list.setVisibility(View.VISIBLE);

        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "exception ", ""+e.toString());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Builds the history request from the current page and the filter fields and runs it with a
     * loading indicator; the reply arrives in getWebResponse as TEST_HISTORY. Callers set
     * current_page first: apply sets it to 1 and the scroll listener increments it.
     */
    public void getTestHistory(){

        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "test_history");
        body.add("user_id", SharedPrefManager.getPrefVal(TestHistory.this,"user_id"));
        body.add("current_page",current_page+"");
        body.add("user_type",SharedPrefManager.getIntPrefVal(TestHistory.this, "user_type")+"");
        body.add("category_id",selected_cat_id);
        body.add("sub_cat_id", selected_sub_cat_id);
        body.add("test_type",test_type+"");
        body.add("from_date",from_date);
        body.add("to_date",to_date);
        CommonUtilities._Log(CommonUtilities.logs.e,"user_id",SharedPrefManager.getPrefVal(TestHistory.this,"user_id"));
        CommonUtilities._Log(CommonUtilities.logs.e,"user_type",SharedPrefManager.getIntPrefVal(TestHistory.this, "user_type")+"");
        history = new CallAddr(this, CommonUtilities.getDomainTwoUrl(TestHistory.this)+"/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.TEST_HISTORY,this);

        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            // On the first page the whole content area is hidden while loading; getWebResponse
            // makes it visible again.
            if(current_page==1)
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, history, "Loading Test History....", false, false);
            history.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        }else{
            // Offline with nothing loaded shows the retry image, whose click calls this method
            // again. When rows are already shown, only a snack appears and the list stays.
            if (model.size() == 0) {
                history_list.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));

            }
        }
    }

    @Override
    public void getWebResponse(String jsonString, CommonUtilities.SERVICE_TYPE serviceType, boolean fromCache){
        CommonUtilities.hideLoading();

        switch (serviceType) {
            case TEST_HISTORY:
                parent.setVisibility(View.VISIBLE);

                // A reply that is not from cache while the network is down counts as a failed
                // fetch: the same offline states as in getTestHistory are shown and nothing is
                // parsed.
                if (!fromCache && !CommonUtilities._isNetworkAvailable(TestHistory.this)) {
                    if (model.size() == 0) {
                        history_list.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                    }
                    restorePaging();
                    break;
                }
                if (!jsonString.isEmpty()) {
                    try {
                        JSONObject root = new JSONObject(jsonString);
                        // A success of 0 replaces the list with the server's own message text.
                        if(root.getInt("success")==0){
                            no_itm_txt.setText(root.getString("message"));
                            no_itm_txt.setVisibility(View.VISIBLE);
                            history_list.setVisibility(View.GONE);

                        }else{
                            history_list.setVisibility(View.VISIBLE);
                            no_itm_txt.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            parent.setVisibility(View.VISIBLE);

                            // The page number is taken from the reply rather than from the
                            // request. Page one clears both model and adapter so a filter change
                            // replaces the list, while later pages append.
                            current_page = root.getInt("current_page");
                            if (current_page == 1) {
                                model.clear();
                                adapter.clearItem();
                            }
                            total_pages = root.getInt("total_pages");
                            JSONArray array = root.getJSONArray("test_history");
                            // Each entry becomes one TestHistoryHandler added to both model and
                            // adapter in the same order, which keeps the two in step. A missing
                            // required key throws JSONException and ends the loop, leaving the
                            // earlier rows of this page in place.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject info = array.getJSONObject(i);
                                tinfo = new TestHistoryHandler();
                                tinfo.setTestName(info.getString("test_name"));
                                tinfo.setTestId(info.getString("testId"));
                                tinfo.setScore(info.getString("score"));
                                tinfo.setMax_score(info.getString("max_score"));
                                tinfo.setTestTaken(info.getString("test_taken"));
                                tinfo.setAttempted_date(info.getString("added_date"));
                                tinfo.setCategory_id(info.getString("category_id"));
                                tinfo.setHandle(info.getInt("handle"));
                                tinfo.setCategoryName(info.getString("category"));
                                tinfo.setSectionCount(info.getInt("section_count"));
                                tinfo.setIsMock(info.getInt("isMock"));
                                tinfo.setTest_type(info.getString("test_type"));
                                // analysis_link and is_header are optional and default to an empty
                                // string and 0; lang is set only when present.
                                tinfo.setUrl(info.has("analysis_link")?info.getString("analysis_link"):"");
                                tinfo.setIs_header(info.has("is_header")?info.getInt("is_header"):0);
                                if(info.has("lang"))
                                    tinfo.setLang(info.getInt("lang"));
                                // Download status 1 means a report already exists locally: for
                                // test_taken 57 the check is on path + "/Test-Report_57.pdf".
                                file = new File(path+"/Test-Report_"+info.getString("test_taken")+".pdf");
                                if(file.exists()){
                                    tinfo.setDwnloadStatus(1);
                                }else{
                                    tinfo.setDwnloadStatus(0);
                                }
                                model.add(tinfo);
                                adapter.addItem(tinfo);
                            }
                            // Re-arms the scroll listener once a page has been parsed.
                            loading = true;
                            no_itm_txt.setVisibility(View.GONE);
                        }
                    }catch (JSONException e) {
                        // Malformed JSON is logged and reported along with the raw reply; other
                        // exceptions are only logged.
                        CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                        CommonUtilities.sendErrorReport(TestHistory.this,serviceType,jsonString,e);
                        restorePaging();
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e,"Test History", Log.getStackTraceString(e));
                        restorePaging();
                    }
                }else{
                    // An empty reply on the first page replaces the list with a message; on later
                    // pages the loaded rows stay and a snack appears instead.
                    if(current_page==1) {
                        no_itm_txt.setText("Something went wrong. Please try later");
                        no_itm_txt.setVisibility(View.VISIBLE);
                        history_list.setVisibility(View.GONE);
                    } else{
                        CommonUtilities.showSnack(parent,"Something went wrong. Please try later");
                    }
                    restorePaging();

                }
                break;

            // Category reply requested by getCatList for the filter dialog.
            case OPEN_TESTS:

                CommonUtilities.hideLoading();
                setCategoryResult(jsonString, CommonUtilities.SERVICE_TYPE.OPEN_TESTS);

                break;
        }
    }

    private void restorePaging() {
        if (!loading && current_page > 1)
            current_page--;
        loading = true;
    }

    /**
     * Parses the category list into the course arrays, caches the raw reply, then opens the
     * dialog. The call order matters: showFilterDialog creates the spinners and buttons that
     * setSpinnerAdapter and setData then use. A success other than 1, or a parse failure, shows an
     * error dialog that closes the activity.
     */
    private void setCategoryResult(String jsonString, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            JSONObject root = new JSONObject(jsonString);
            if (root.getInt("success") == 1) {
                categoryResult = jsonString;
                JSONArray courses = root.getJSONArray("courses");
                course_name = new String[courses.length()];
                course_id = new String[courses.length()];
                course_detail = new String[courses.length()];
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject course = courses.getJSONObject(i);
                    course_id[i] = course.getString("course_id");
                    course_name[i] = course.getString("course_name");
                    // Each course keeps its sub-course array as a JSON string, which
                    // setCourseArray parses when that course is picked.
                    course_detail[i] = course.getJSONArray("course_detail").toString();
                }
                showFilterDialog();
                setSpinnerAdapter();
                setData();
            } else {
                showError("", root.getString("message"));
            }
        } catch (JSONException e) {
            // Clearing the cache makes the next filter tap fetch the categories again.
            categoryResult = "";
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "err", "e="+e);
            showError("", "Something went wrong. Please try later");
            CommonUtilities.sendErrorReport(TestHistory.this,serviceType,jsonString,e);
        } catch (Exception e) {
            categoryResult = "";
            CommonUtilities._Log(CommonUtilities.logs.e, "err", "e="+e);
            showError("", "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    /**
     * Handles the retry image and every control in the filter dialog. Type buttons only change
     * test_type and styling; nothing is fetched until apply.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.no_network:
                if (NetworkStatus.getInstance(TestHistory.this).isConnectedToInternet()) {
                    getTestHistory();
                } else {
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }


                break;
            case R.id.from_date:
                showDatePicker(false);
                break;

            case R.id.to_date:
                showDatePicker(true);
                break;
            case R.id.normal:

                // resetButtons restores all five buttons to the unselected look before the chosen
                // one is highlighted, so exactly one appears selected.
                resetButtons();
                test_type = 1;
                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);

                break;

            case R.id.generated:

                resetButtons();
                test_type = 3;
                generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generated.setTextColor(Color.WHITE);

                break;

            case R.id.remedial:

                resetButtons();
                test_type = 2;
                remedial.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedial.setTextColor(Color.WHITE);

                break;

            case R.id.challenge_zone:

                resetButtons();
                test_type = 4;
                challengeZone.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challengeZone.setTextColor(Color.WHITE);

                break;

            case R.id.all:

                resetButtons();
                test_type = 0;
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);

                break;

            case R.id.apply:
                CommonUtilities._Log(CommonUtilities.logs.e,"dates", "from= "+from_date+" to= "+to_date);
                // Exactly one date set blocks apply and prompts for the other; both set or both
                // empty go ahead.
                if( !from_date.equals("") && to_date.equals("")) {
                    CommonUtilities.showToast(this,"Please select End date");
                } else if( from_date.equals("") && !to_date.equals("")) {
                    CommonUtilities.showToast(this,"Please select Start date");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e,"test_type", "testtype= "+test_type+" id= "+selected_cat_id);
                    CommonUtilities._Log(CommonUtilities.logs.e,"from_date", "l= "+from_date.length());
                    SimpleDateFormat formatter ;
                    Date date1 = null,date2=null;
                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // With both dates empty, the first parse fails, both Date values stay null,
                    // the order check is skipped and the request goes out with empty date fields.
                    try {
                        date1 = (Date)formatter.parse(from_date);
                        date2 = (Date)formatter.parse(to_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A start after the end is refused; equal dates pass because compareTo returns
                    // 0.
                    if (date1!=null && date2!=null && date1.compareTo(date2) > 0) {
                        CommonUtilities.showToast(this,"Can't select End date less than Start date.");
                    }else {
                        if (filterDialog != null && filterDialog.isShowing())
                            filterDialog.dismiss();
                        applied_cat_id = selected_cat_id;
                        applied_sub_cat_id = selected_sub_cat_id;
                        applied_from_date = from_date;
                        applied_to_date = to_date;
                        applied_test_type = test_type;
                        applied_cat_pos = selected_cat_pos;
                        applied_sub_cat_pos = selected_sub_cat_pos;
                        // Resetting to page one makes the reply clear the old rows.
                        current_page = 1;
                        getTestHistory();
                    }
                }

                break;
            case R.id.cancel:
                // Restores the All styling and closes the dialog without a request; the filter
                // fields return to the values last applied.
                selected_cat_id = applied_cat_id;
                selected_sub_cat_id = applied_sub_cat_id;
                from_date = applied_from_date;
                to_date = applied_to_date;
                test_type = applied_test_type;
                selected_cat_pos = applied_cat_pos;
                selected_sub_cat_pos = applied_sub_cat_pos;
                resetButtons();
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);

                if (filterDialog != null && filterDialog.isShowing())
                    filterDialog.dismiss();
                break;

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater blowUp = getMenuInflater();
        // Adds the filter action handled in onOptionsItemSelected.
        blowUp.inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back, and the filter item loads or reuses categories, which then opens the
        // dialog. Both cases still reach the superclass call below.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_filter:
                CommonUtilities._Log(CommonUtilities.logs.e, "click", "click");
                getCatList();
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates a new dialog layout on every call and rebinds every widget field to it, so those
     * fields always point at the latest dialog. The dialog cannot be cancelled, which leaves apply
     * and cancel as the ways to close it.
     */
    public void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        View layout = inflater.inflate(R.layout.test_history_filter_dialog, null);
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // The minimum size is 90% of the visible window frame in each direction: a 1000 by 2000
        // frame gives 900 by 1800.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight((int) (displayRectangle.height() * 0.9f));


        category = (Spinner)layout.findViewById(R.id.category);
        sub_category = (Spinner)layout.findViewById(R.id.category2);
        from_date_txt = (TextView)layout.findViewById(R.id.from_date);
        to_date_txt = (TextView)layout.findViewById(R.id.to_date);
        all = (Button)layout.findViewById(R.id.all);
        normal = (Button)layout.findViewById(R.id.normal);
        generated = (Button)layout.findViewById(R.id.generated);
        remedial = (Button)layout.findViewById(R.id.remedial);
        challengeZone = (Button)layout.findViewById(R.id.challenge_zone);
        apply = (Button)layout.findViewById(R.id.apply);
        cancel = (Button)layout.findViewById(R.id.cancel);
        parentDialog = (RelativeLayout)layout.findViewById(R.id.parent);
        builder.setCancelable(false);

        builder.setView(layout);
        filterDialog = builder.create();

        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        generated.setOnClickListener(this);
        remedial.setOnClickListener(this);
        challengeZone.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);
        try {
            // Showing is guarded and wrapped so that a failure to display is only logged.
            if (filterDialog != null && !filterDialog.isShowing())
                filterDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores earlier filter choices into a freshly built dialog. performClick goes through
     * onClick, which restyles the buttons and writes the same test_type back. For test_type 0 no
     * button is clicked here, and codes above 4 would fall to the default and click All.
     */
    public void setData(){
        if(test_type>0) {
            switch (test_type){
                case 1:normal.performClick();
                    break;
                case 2:remedial.performClick();
                    break;
                case 3:generated.performClick();
                    break;
                case 4:challengeZone.performClick();
                    break;
                default:all.performClick();
            }
        }
        if(selected_cat_pos>0){
            // Selecting a course fires onItemSelected, which rebuilds the sub-category spinner and
            // restores its saved position.
            category.setSelection(selected_cat_pos);
        }
        if(!TextUtils.isEmpty(from_date)){
            from_date_txt.setText(from_date);
        }
        if(!TextUtils.isEmpty(to_date)){
            to_date_txt.setText(to_date);
        }
    }

    /**
     * Reuses the cached category reply when present, so the dialog opens without a request.
     * Otherwise it fetches categories with sub-categories included, and the reply is handled in
     * getWebResponse as OPEN_TESTS.
     */
    public void getCatList() {
        if(!TextUtils.isEmpty(categoryResult)){
            setCategoryResult(categoryResult, CommonUtilities.SERVICE_TYPE.OPEN_TESTS);
        }else {

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                FormBody.Builder body = new FormBody.Builder();
                body.add("action", "get_test_categories");
                body.add("show_sub_cat","1");

                body.add("client_id", SharedPrefManager.getPrefVal(this, "client_id"));
                body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                CallAddr wh = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.OPEN_TESTS, this);
                CommonUtilities.showLoading(this, wh, "Loading..", false, false);
                wh.execute();
            } else {
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }
    }

    /**
     * Puts all five type buttons in the unselected style and text colour; callers then highlight
     * one.
     */
    private void resetButtons(){
        all.setBackgroundResource(R.drawable.analysis_option_selected);
        generated.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        remedial.setBackgroundResource(R.drawable.analysis_option_selected);
        challengeZone.setBackgroundResource(R.drawable.analysis_option_selected);
        all.setTextColor(Color.parseColor("#0086c5"));
        generated.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        remedial.setTextColor(Color.parseColor("#0086c5"));
        challengeZone.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * Opens a date picker dialog and stores the chosen day as yyyy-MM-dd in to_date when todate is
     * true, otherwise in from_date, and also shows it in the matching text view of the filter
     * dialog.
     */
    public void showDatePicker(final boolean todate){

        dPicker = new DatePicker(this);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dPicker);
        // The calendar view and the min and max bounds are set only on SDK levels that have these
        // APIs; the max is the current date.
        if(CommonUtilities.currentSDK()>= Build.VERSION_CODES.HONEYCOMB) {
            dPicker.setCalendarViewShown(false);
            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // getMonth is zero-based, hence the +1. Month and day are zero-padded to two
                // digits, so month index 2 gives 03 and day 7 gives 07, matching the yyyy-MM-dd
                // parser used later.
                String mnth = ""+(dPicker.getMonth()+1);
                if(mnth.length() != 2){
                    mnth = "0"+mnth;
                }
                String date = ""+dPicker.getDayOfMonth();
                if(date.length() != 2){
                    date = "0"+date;
                }

                String fmt_date = dPicker.getYear()+"-"+mnth+"-"+date;
                dialog.dismiss();

                // A second check against the current date, which also covers pickers that were
                // given no max bound.
                if( CommonUtilities.convertDate(fmt_date) > CommonUtilities.getCurrDate()){
                    CommonUtilities.showDialog(TestHistory.this,"", "Please select a date less than or equal to "+ CommonUtilities.getCurrDate());
                }else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", fmt_date);
                    Date date1 = null;

                    if (todate) {
                        to_date = fmt_date;
                        CommonUtilities._Log(CommonUtilities.logs.e, "todate", "date= " + to_date);
                        SimpleDateFormat formatter ;
                        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            date1 = (Date)formatter.parse(to_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The weekday is worked out only for the log line and is not stored.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date1);

                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + day + " day = " + getDay(day));

                        to_date_txt.setText(to_date);

                    } else {
                        from_date = fmt_date;
                        CommonUtilities._Log(CommonUtilities.logs.e, "fromdate", "date= " + from_date);
                        SimpleDateFormat formatter ;
                        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            date1 = (Date)formatter.parse(from_date);
                            CommonUtilities._Log(CommonUtilities.logs.e, "date", "date= " + date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date1);

                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + day + " day = " + getDay(day));

                        from_date_txt.setText(from_date);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Maps Calendar weekday constants to English names; any other value gives an empty string.
     */
    private String getDay(int day){
        String newDay = "";
        switch (day){
            case Calendar.SUNDAY:
                newDay = "Sunday";
                break;
            case Calendar.MONDAY:
                newDay = "Monday";
                break;
            case Calendar.TUESDAY:
                newDay = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                newDay = "Wednesday";
                break;
            case Calendar.THURSDAY:
                newDay = "Thursday";
                break;
            case Calendar.FRIDAY:
                newDay = "Friday";
                break;
            case Calendar.SATURDAY:
                newDay = "Saturday";
                break;
        }
        return newDay;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;

        if(spinner.getId() == R.id.category)
        {
            selected_cat_id = course_id[position];
            course_det = course_detail[position];
            // Changing course drops the sub-course choice; reselecting the same course, as setData
            // does, keeps it.
            if(selected_cat_pos!=position){
                selected_sub_cat_pos = 0;
                selected_sub_cat_id = "";
            }

            selected_cat_pos = position;
            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected1", "selected_cat_id=" + selected_cat_id+" course_det="+course_det);
            // Position 0 disables the sub-category spinner, although its list is still rebuilt.
            sub_category.setEnabled(position!=0);
            setCourseArray(course_det);
        }else if(spinner.getId() == R.id.category2)
        {
            selected_sub_cat_id = course_sub_id[position];
            selected_sub_cat_pos = position;
            CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected2", "selected_sub_cat_id=" + selected_sub_cat_id+" selected_sub_cat_pos="+selected_sub_cat_pos);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Parses one course's sub-course JSON into course_sub_id and course_sub_name and attaches them
     * to the second spinner. On a parse error setSpinner2Adapter is not reached, so the spinner
     * keeps its previous adapter.
     */
    private void setCourseArray(String json){
        JSONArray array = null;


        try {
            array = new JSONArray(json);
            course_sub_id = new String[array.length()];
            course_sub_name = new String[array.length()];

            for(int i=0;i<array.length();i++){
                JSONObject obj = array.getJSONObject(i);

                course_sub_id[i] = obj.getString("course_sub_id");
                course_sub_name[i] = obj.getString("course_sub_name");
            }
            setSpinner2Adapter();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message dialog whose button hides it and finishes the activity, so a failed category
     * load leaves this screen.
     */
    public void showError(String title,String msg){
        CommonUtilities.showDialog(this,title,msg,new View.OnClickListener(){
            public void onClick(View v){
                CommonUtilities.hideDialog();
                finish();
            }
        },null,0, "", "",0);


    }

    private void setSpinnerAdapter() {

        // Fills the course spinner from course_name and routes its selections to onItemSelected.
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.simple_spinner_item, course_name);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner

        category.setOnItemSelectedListener(this);
        category.setAdapter(aa);

    }

    private void setSpinner2Adapter() {

        ArrayAdapter aa = new ArrayAdapter(this, R.layout.simple_spinner_item, course_sub_name);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner

        sub_category.setOnItemSelectedListener(this);
        sub_category.setAdapter(aa);
        // Restores the saved sub-course position, which is 0 after a course change, so it stays
        // within the new array.
        sub_category.setSelection(selected_sub_cat_pos);
    }

}
