/*
 * Runs a keyword search for tests against a remote endpoint and shows the results page by page in
 * a RecyclerView, with a sort dialog and a full-screen panel for network or server errors.
 * onResume registers a no-network receiver and calls sortingCriteria, which sets the sort key and
 * direction, empties the list and asks for page 1 through loadMoreData. loadMoreData posts form
 * parameters with CallAddr, and the reply comes back to getWebResponse, which parses the JSON,
 * appends rows to model, rebuilds the adapter and re-arms the scroll listener. Scrolling to the
 * last row requests the next page until totalPages is reached. model, currentPage, loading,
 * filterType, order and keywords are shared by all these steps, and a new search, a new sort or a
 * retry always clears the list before page 1 is asked for again.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.SearchTestAdapterNew;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SearchResultDataSet;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for web results, search-box text, clicks on the sort rows and the retry
 * button, and refresh requests from the adapter.
 */
public class SearchTests extends AppCompatActivity implements OnWebServiceResult,SearchView.OnQueryTextListener,View.OnClickListener,
        SearchTestAdapterNew.RefreshListener{
    Toolbar header;
    RecyclerView search_list;
    CallAddr callAddr;
    /**
     * Page last requested or last reported by the server, counted from 1; clearList resets it to 1
     * and getWebResponse overwrites it with the server's current_page.
     */
    int currentPage =1;
    SearchTestAdapterNew adapter;
    String userId;
    /**
     * Form body of the latest request, kept as a field so a JSON parse failure can attach it to
     * the error report.
     */
    private FormBody.Builder parameters;
    /**
     * Rows from every page loaded so far for the current search and sort; each new adapter is
     * built over this same list.
     */
    ArrayList<SearchResultDataSet> model = new ArrayList<>();
    LinearLayoutManager mLayoutManager;
    /**
     * These three scroll metrics are written only by mScrollListener and read right after being
     * set.
     */
    int visibleItemCount =0;
    int totalItemCount =0;
    int pastVisiblesItems =0;
    /**
     * Sort key and direction sent as "filter" and "list_order"; only sortingCriteria assigns them.
     */
    String filterType, order;
    ProgressBar search_progress;
    TextView no_search_item;
    /**
     * Last page number reported by the server; the scroll listener stops asking for pages once
     * currentPage equals it.
     */
    int totalPages;
    /**
     * Gate for the scroll listener: it is cleared when a next-page request fires and set back to
     * true once a page has been shown, so one scroll burst asks for one page only.
     */
    boolean loading =true;
    SearchView searchView;
    /**
     * Category id sent as "cid"; while still unset it is read from the main_cat_id preference in
     * loadMoreData and then kept.
     */
    String cat_id;
    /**
     * Root layout of the page; being static, it holds the view of the most recently created
     * instance. It anchors the compact no-network notice and is the parent used to inflate the
     * sort dialog.
     */
    public static RelativeLayout search_test_page ;
    View footer_layout ;
    private Menu menu;
    /**
     * Index of the active sort (0 rating, 1 attempts, 2 latest, 3 name), reapplied by onResume.
     */
    int pos =0;
    TextView no_item_text,title,message,search_item_placeholder;
    /**
     * Current search text; starts from the "key" extra and is replaced on each submitted query.
     * While it is empty, loadMoreData sends nothing.
     */
    String keywords;
    RelativeLayout name_layer,latest_layer,rate_layer,attempt_layer;
    TextView name_txt,attempts_txt,rate_txt,latest_txt,titleName;
    ImageView name_tick,rate_tick,latest_tick,attempt_tick;
    /**
     * Sort dialog, rebuilt on every tap of the sort menu item; the close icon and each sort row
     * dismiss it.
     */
    AlertDialog arlDialog;
    DBHelper dbHelper ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtilities._Log(CommonUtilities.logs.e,"ST","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        header = (Toolbar)findViewById(R.id.search_toolbar);
        setSupportActionBar(header);
        dbHelper = CommonUtilities.getDBObject(SearchTests.this) ;
        search_test_page = (RelativeLayout)findViewById(R.id.search_test_page);
        search_list = (RecyclerView)findViewById(R.id.search_list);
        search_progress = (ProgressBar)findViewById(R.id.search_progress);
        no_search_item = (TextView)findViewById(R.id.no_search_item);
        footer_layout = getLayoutInflater().inflate(R.layout.load_more_footer,null);
        search_item_placeholder = (TextView)findViewById(R.id.search_item_placeholder);
        no_item_text = (TextView)findViewById(R.id.no_item_text);
        // Null when the activity is opened without a "key" extra; the placeholder is then shown
        // and no request is made until a query is submitted.
        keywords = getIntent().getStringExtra("key");
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        titleName = (TextView)findViewById(R.id.titleName);

        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        if(TextUtils.isEmpty(keywords)){
            search_item_placeholder.setVisibility(View.VISIBLE);
            titleName.setText("");
        }else{
            search_item_placeholder.setVisibility(View.GONE);
            titleName.setText("Search for : "+keywords);
        }
        // Views of the shared error panel, which is reused for both the no-network state and the
        // something-went-wrong state.
        no_network = (ImageView)findViewById(R.id.no_network);
        noNetwork = (View)findViewById(R.id.network_layer);
        image = (ImageView)noNetwork.findViewById(R.id.image);
        try_again = (TextView)noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(SearchTests.this,try_again,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,1);

        title = (TextView)noNetwork.findViewById(R.id.title);
        message = (TextView)noNetwork.findViewById(R.id.message);
        // The retry button routes through onClick to RefreshList.
        try_again.setOnClickListener(this);

        // Created here but attached to the list only when the first page arrives in
        // getWebResponse; the scroll listener reads positions from it.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

    }

    /**
     * Maps a sort position to a key and a direction, for example 3 gives name/asc, and falls back
     * to rating/desc for any other value. The list is cleared first so rows from the old order are
     * not mixed with the new page 1. Any running request is asked to cancel before page 1 is
     * requested under the new sort.
     */
    public void sortingCriteria(int position) {

        clearList();
        switch (position) {
            case 0:
                pos =0;
                filterType = "rating";
                order = "desc";
                break;
            case 1:
                pos =1;
                filterType = "attempts";
                order = "desc";
                break;
            case 2:
                pos =2;
                filterType = "latest";
                order = "desc";
                break;
            case 3:
                pos =3;
                filterType = "name";
                order = "asc";
                break;
            default:
                pos =0;
                filterType = "rating";
                order = "desc";
                break;
        }


        if (callAddr != null) {
            callAddr.cancel(true);
        }
        // When keywords is empty this sets only filterType and order; loadMoreData returns without
        // a request.
        loadMoreData(1, filterType, order, keywords);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ST", "onCreateOptionsMenu");
        // The menu is kept so that onQueryTextSubmit can reveal the sort item once a keyword
        // exists.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_test_menus, menu);

        // Sorting is offered only when there is a keyword to sort the results of.
        menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keywords));
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The inner views are looked up by the appcompat SearchView ids in order to restyle its
        // text field, plate and icons.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search..");

        // Sets a private TextView field through reflection; if the field cannot be reached, the
        // error is printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.search_cursor); //Sets the cursor drawable of the search text field
        } catch (Exception e) {
            e.printStackTrace();
        }

        View searchPlate = searchView.findViewById(R.id.search_plate); // Layout that contains edittext, search and close button
        searchPlate.setBackgroundResource(R.drawable.search_edittext);

        ImageView searchClose = (ImageView) searchView.findViewById(R.id.search_button);
        searchClose.setImageResource(R.drawable.searchicon);

        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn); // The search icon (which is used as a cross icon to clear the text) inside the box.
        searchCloseIcon.setImageResource(R.drawable.search_close_icon);

        ImageView search_mag_icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        search_mag_icon.setImageResource(R.drawable.searchicon);

        // Opens the search view expanded and focused so typing can start at once, even though it
        // is iconified by default.
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        // A very large maximum width lets the field stretch across the toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        // Returning false leaves SearchView's own close handling in place.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return true;
    }


    /**
     * A blank or whitespace-only query only shows a dialog. Otherwise the box is cleared and
     * collapsed, sorting is offered, and the trimmed text becomes the title and the sent keyword.
     * The keywords field keeps the raw query, which is non-empty here, so the empty check in
     * loadMoreData passes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        keywords = query ;
         if (keywords.trim().length() == 0) {

            CommonUtilities.showDialog(SearchTests.this, "", getString(R.string.write_keyword));
        }else {
             // Passing false clears the box without firing another submit.
             searchView.setQuery("",false);
             searchView.setIconified(true);
             if (menu != null) {
                 menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keywords));
             }
             search_item_placeholder.setVisibility(View.GONE);
             titleName.setText("Search for : "+keywords.toString().trim());
             clearList();
             loadMoreData(1, filterType, order, keywords.toString().trim());
         }
        return true;
    }

    /**
     * Typing alone does nothing; a search runs only on submit.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return true;
    }

    /**
     * Home goes back, action_home opens the dashboard, and action_sortby builds and shows the sort
     * dialog. The method returns false whichever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home :
                onBackPressed();
                this.overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
                break;
            case R.id.action_home:
                // While the adapter reports a download in progress, this activity is finished and
                // delEntries is called before the dashboard is launched.
                if (adapter != null&&adapter.downloading) {
                    super.onBackPressed();
                    adapter.delEntries();
                }
                Intent i = new Intent(SearchTests.this, B2bDashboard.class);
                // CLEAR_TOP removes any activities above an existing dashboard in the task instead
                // of stacking a new one on top of them.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                this.overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
                break;
            case R.id.action_sortby:

                AlertDialog.Builder d = new AlertDialog.Builder(SearchTests.this);
                LayoutInflater inflate1 = LayoutInflater.from(this);
                // search_test_page supplies layout parameters only; false keeps the dialog view
                // unattached so the dialog can host it.
                View dialogView = inflate1.inflate(R.layout.search_test_sorting, search_test_page, false);
                View title = dialogView.findViewById(R.id.title);
                TextView title_text1 = (TextView) title.findViewById(R.id.dialog_title_text);
                title_text1.setText("SORT BY");
                TextView cross = (TextView) title.findViewById(R.id.cross_icon);
                CommonUtilities.setTypeface(SearchTests.this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                name_layer = (RelativeLayout)dialogView.findViewById(R.id.name_layer);
                latest_layer = (RelativeLayout)dialogView.findViewById(R.id.latest_layer);
                rate_layer = (RelativeLayout)dialogView.findViewById(R.id.rate_layer);
                attempt_layer = (RelativeLayout)dialogView.findViewById(R.id.attempt_layer);

                name_txt = (TextView)dialogView.findViewById(R.id.name);
                attempts_txt = (TextView)dialogView.findViewById(R.id.attempts);
                rate_txt = (TextView)dialogView.findViewById(R.id.rating);
                latest_txt = (TextView)dialogView.findViewById(R.id.latest);

                name_tick = (ImageView)dialogView.findViewById(R.id.name_tick);
                rate_tick = (ImageView)dialogView.findViewById(R.id.rate_tick);
                latest_tick = (ImageView)dialogView.findViewById(R.id.latest_tick);
                attempt_tick = (ImageView)dialogView.findViewById(R.id.attempt_tick);

                name_layer.setOnClickListener(this);
                latest_layer.setOnClickListener(this);
                attempt_layer.setOnClickListener(this);
                rate_layer.setOnClickListener(this);




                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        arlDialog.dismiss();

                    }
                });

                // The dialog is freshly inflated, so exactly one row gets the bold text and the
                // tick: the one matching the active filterType, or rating for any other value.
                switch (filterType) {

                    case "rating":


                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);

                        break;
                    case "attempts":

                        attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        attempt_tick.setVisibility(View.VISIBLE);

                        break;
                    case "latest":

                        latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        latest_tick.setVisibility(View.VISIBLE);

                        break;
                    case "name":

                        name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        name_tick.setVisibility(View.VISIBLE);

                        break;
                    default:

                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);

                        break;
                }


                d.setView(dialogView);

               arlDialog = d.create();
                CommonUtilities._Log(CommonUtilities.logs.e, "searchTest ", "here ");
                try {
                    // The dialog is withheld while the adapter is downloading, and a toast asks
                    // the user to wait instead.
                    if(!adapter.downloading){
                        CommonUtilities._Log(CommonUtilities.logs.e, "searchTest ", "here if ");
                        arlDialog.show();
                    }else{
                        CommonUtilities.showToast(this,"Please wait....");
                    }

                } catch (Exception exception) {
                    // If the dialog cannot be shown it is simply skipped
                }


                break;

        }
        return false;
    }

    /**
     * The empty check reads the field this.keywords, while the keywords parameter is what gets
     * sent; onQueryTextSubmit relies on this to send trimmed text while the field still holds the
     * raw query. When offline, a list that already has rows gets a compact notice and keeps its
     * rows; otherwise the list is replaced by the error panel. When online, the request is
     * started, and its reply arrives in getWebResponse because this activity is passed as the
     * listener.
     */
    public void loadMoreData(int nextPage, String filterType, String order, String keywords) {
        if(TextUtils.isEmpty(this.keywords)){
            return;
        }
        userId = SharedPrefManager.getPrefVal(this,"user_id");
        parameters = new FormBody.Builder();
        if(userId!=""||userId!=null||userId.length()>0){
            parameters.add("user_id",userId);
        }
        parameters.add("filter",filterType);
        parameters.add("list_order",order);
        parameters.add("keyword",keywords);
        if(cat_id ==""||cat_id ==null){
            cat_id = SharedPrefManager.getPrefVal(this,"main_cat_id");
        }
        parameters.add("cid",cat_id);
        // Page number sent as text, for example "2" for the second page.
        parameters.add("pg","" + nextPage);

        // Read from the "ischallenge" intent extra when present, otherwise false, and sent as
        // "true" or "false".
        boolean isChallenge = false;
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("ischallenge")){
            isChallenge = getIntent().getExtras().getBoolean("ischallenge");
        }
        parameters.add("ischallenge",isChallenge+"");

        try{
            if(!NetworkStatus.getInstance(SearchTests.this).isOnline(this)){
                if(model.size()>0){
                    CommonUtilities.noNetwork(search_test_page);
                }else{
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("No internet connection!");
                    message.setText(Constants.NO_NETWORK);
                    try_again.setText("Try Again");
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }else{
                String url =  CommonUtilities.getDomainOneUrl(SearchTests.this)+"/app/exam_prep_app_upgraded/exam_prep.php/search_test";
                // SERVICE_TYPE.SEARCH_TEST is the value getWebResponse switches on to parse this
                // reply.
                callAddr = new CallAddr(SearchTests.this, url, parameters, CommonUtilities.SERVICE_TYPE.SEARCH_TEST, SearchTests.this);
                callAddr.execute();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);
                // Both branches show the same loader. Page 1 hides the list while it waits, and
                // later pages keep the rows already shown visible.
                if(currentPage == 1){
                    search_list.setVisibility(View.GONE);
                    CommonUtilities.showLoading(SearchTests.this,null,false);
                }else{
                    search_list.setVisibility(View.VISIBLE);
                    CommonUtilities.showLoading(SearchTests.this,null,false);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Listens for the Constants.NO_NETWORK action, and only while the activity is resumed. If rows
     * are already shown and no download is running, only the compact notice appears. Otherwise the
     * full panel replaces the list, and any running download is cleared with delEntries and its
     * flag is reset.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Constants.NO_NETWORK)) {
                if(adapter!=null && adapter.data.size() > 0 && !adapter.downloading){
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(search_test_page);
                }else{
                    CommonUtilities.hideLoading();
                    search_list.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("No internet connection!");
                    message.setText(Constants.NO_NETWORK);
                    try_again.setText("Try Again");
                    if (adapter != null && adapter.downloading) {
                        adapter.delEntries();
                        adapter.downloading = false;
                    }
                }
            }
        }

    };



    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver,new IntentFilter((Constants.NO_NETWORK)));
        // Every return to the foreground empties the list and refetches page 1 with the sort last
        // chosen.
        sortingCriteria(pos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // exception is caught and printed.
        try{
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Does nothing once the activity is finishing. An empty reply shows the error panel with
     * Retry; success 0 shows the server's message as the no-results text; any other reply appends
     * one page of rows to model.
     */
    @Override
    public void getWebResponse(String callBcakResponse, CommonUtilities.SERVICE_TYPE currentWebServiceType, boolean fromCache) {
        if(isFinishing()){
            return;
        }
        if(currentPage ==1){
            CommonUtilities.hideLoading();
        }else{
            CommonUtilities.hideLoading();
        }
        // Tapping Retry on this panel calls RefreshList, which clears the list and asks for page 1
        // again.
        if(callBcakResponse.toString().isEmpty()){
            search_list.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");

            return;
        }
        switch (currentWebServiceType) {
            case SEARCH_TEST:
                titleName.setVisibility(View.VISIBLE);
                footer_layout.setVisibility(View.GONE);
                search_progress.setVisibility(View.GONE);
                try {

                    JSONObject mainObj = new JSONObject(callBcakResponse);
                    int success = mainObj.getInt("success");
                    if (success == 0) {
                        search_list.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Html.fromHtml takes a mode flag from API 24 on. Concatenating the
                            // result with "" turns the Spanned into a plain String, so any styling
                            // is dropped.
                            no_item_text.setText(""+Html.fromHtml(mainObj.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            no_item_text.setText(""+Html.fromHtml(mainObj.getString("message")));
                        }

                        return;
                    }


                    // Both values come as strings. A non-numeric value throws
                    // NumberFormatException, which is caught by the general catch below.
                    currentPage = Integer.parseInt(mainObj.getString("current_page"));
                    totalPages = Integer.parseInt(mainObj.getString("totalPages"));

                    JSONArray listArray = mainObj.getJSONArray("test_list");
                    search_list.setVisibility(View.VISIBLE);
                    for (int i = 0; i < listArray.length(); i++) {
                        SearchResultDataSet dataSet = new SearchResultDataSet();
                        JSONObject json = listArray.getJSONObject(i);
                        dataSet.setRating(json.getString("rating").toString());
                        dataSet.setTestName(json.getString("testName").toString());
                        dataSet.setTestId(json.getString("testId").toString());
                        dataSet.setTotalComments(json.getString("comments").toString());
                        // For example "25" is stored as "25 ques".
                        dataSet.setTotalQues(json.getString("totalQues") + " ques");
                        // totalTime is scaled by 1000 before timeCalculate, so "90" is passed in
                        // as 90000.
                        dataSet.setTotalTime(CommonUtilities.timeCalculate(Long.parseLong(json.getString("totalTime")) * 1000));
                        dataSet.setTotalAttempts(json.getString("totalAttempts"));
                        dataSet.setIsAttempt(json.getInt("is_attempt"));
                        dataSet.setTtaken(json.getString("ttaken"));

                        dataSet.setHandle(json.getInt("handle"));

                        // Optional keys fall back to "" and 0; challenge_id is left unset when it
                        // is missing.
                        dataSet.setAnalysis_link(json.has("analysis_link")?json.getString("analysis_link"):"");
                        dataSet.setIs_header(json.has("is_header")?json.getInt("is_header"):0);

                        dataSet.setLock_type(json.getString("lock_type"));
                        dataSet.setTestDate(json.getString("date"));
                        dataSet.setPlayAsChallenge(json.getInt("play_as_challange"));
                        dataSet.setSectionCount(json.getInt("section_cnt"));
                        if(json.has("challenge_id")){
                            dataSet.setChallengeId(json.getString("challenge_id"));
                        }

                        // An attempted test shows the action button. An unattempted test also
                        // shows it when a test_json row exists locally for this test and user;
                        // otherwise the download button is shown. sqlEscapeString quotes both
                        // values as SQL string literals.
                        dataSet.setActionBtnText("Take Test");
                        if(json.getInt("is_attempt") == 1) {
                            dataSet.setAction_btn_visibility(true);
                            dataSet.setDownloadVisibility(false);
                        }else {
                            dataSet.setAction_btn_visibility(false);
                            int record_count = dbHelper.getFullCount("test_json","test_id = "+DatabaseUtils.sqlEscapeString(json.getString("testId"))+" AND user_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(SearchTests.this,"user_id"))));
                            if(record_count >0){
                                dataSet.setAction_btn_visibility(true);
                                dataSet.setDownloadVisibility(false);
                            }else {
                                dataSet.setDownloadVisibility(true);
                            }
                        }

                        model.add(dataSet);
                    }
                    // A new adapter is built from the accumulated model on every page. Earlier
                    // pages stay, because model is only cleared by a new search, sortingCriteria
                    // and RefreshList.
                    adapter = new SearchTestAdapterNew(this, model);
                    search_list.setAdapter(adapter);
                    search_list.setLayoutManager(mLayoutManager);
                    search_list.addOnScrollListener(mScrollListener);
                    search_list.setVisibility(View.VISIBLE);
                    // Re-arms the scroll listener now that the requested page is on screen.
                    loading = true;
                    // Jumps to the first row of the page just loaded, assuming 20 rows per page:
                    // page 3 scrolls to position 40.
                    search_list.scrollToPosition((currentPage*20) - 20);
                    no_search_item.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(SearchTests.this,currentWebServiceType,parameters,callBcakResponse,e);
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("Something went wrong. Please try later");
                }catch (Exception e){
                    e.printStackTrace();
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("Something went wrong. Please try later");
                }
                break;
        }

    }
    /**
     * Acts only on downward scrolls. When the first visible position plus the visible count
     * reaches the item count, for example 15 + 5 >= 20, loading is dropped so later scroll events
     * cannot ask again, and the next page is requested unless the last one is already loaded.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");

                        if (currentPage != totalPages) {
                            // The pre-increment makes currentPage name the page being requested
                            // before the reply arrives.
                            loadMoreData(++currentPage,filterType,order,keywords);
                        }
                    }
                }
            }
        }
    };

    /**
     * Views of the error panel, looked up in onCreate and reused by loadMoreData, the receiver and
     * getWebResponse.
     */
    TextView try_again;
    ImageView no_network;
    ImageView image;
    View noNetwork;

    /**
     * Each sort row marks itself with bold text and a tick, resets the other three rows to the
     * regular face, closes the dialog and applies its index: name 3, rating 0, latest 2, attempts
     * 1. try_again reloads page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_layer:
                name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                name_tick.setVisibility(View.VISIBLE);
                rate_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                arlDialog.dismiss();
                sortingCriteria(3);

                break;
            case R.id.rate_layer:

                rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                rate_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                arlDialog.dismiss();
                sortingCriteria(0);

                break;
            case R.id.latest_layer:

                latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                latest_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                arlDialog.dismiss();
                sortingCriteria(2);

                break;
            case R.id.attempt_layer:
                attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                attempt_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                arlDialog.dismiss();
                sortingCriteria(1);
                break;
            case R.id.try_again:
                RefreshList();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // An expanded search box is cleared and collapsed first, but the activity still finishes
        // below; there is no early return.
        if(!searchView.isIconified()){
            searchView.setQuery("",false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        // When a download is running, delEntries is called after the activity is told to finish;
        // both branches use the same exit animation.
        if(adapter!=null&&adapter.downloading) {
            super.onBackPressed();
            adapter.delEntries();
            this.overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        }else {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        }
    }

    @Override
    public void RefreshList() {
        clearList();
        loadMoreData(1,filterType,order,keywords);
    }

    /** Empties the list the adapter shows, and tells it, before page 1 is asked for again. */
    private void clearList() {
        model.clear();
        currentPage = 1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
