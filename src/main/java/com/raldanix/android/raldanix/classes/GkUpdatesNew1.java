/*
 * Displays one day's general-knowledge stories fetched from a web service and lets the user move
 * between days with previous/next buttons or a date picker. Every route ends in loadData, which
 * records the requested date, sets the arrow buttons, updates the date label and issues a GET
 * request with this activity as the callback. getWebResponse parses the reply into arrgkhandler, a
 * flat list of category header rows each followed by its story rows, and binds it to the
 * RecyclerView. When the first load finds no stories it walks back one day at a time using count
 * and first_cal, and a scroll listener shrinks rows near the list edges.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.GKUpdateAdapter1;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.GKUpdateCategoryHeader;
import com.raldanix.android.raldanix.models.GkUpdatesHandler;
import com.raldanix.android.raldanix.network.CallAddrVolleyGET;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GkUpdatesNew1 extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener,
        GKUpdateAdapter1.ClickListener {
    ImageView no_network;
    TextView current_date, date_txt;
    ImageButton next, back;
    LinearLayout parent;
    DatePicker dPicker;
    /**
     * Shared by the previous/next handlers, which overwrite it with the requested date before
     * stepping, so it holds no state between taps.
     */
    Calendar calendar;
    AlertDialog dialog;
    /**
     * datedata is the date of the latest request and drives the empty-day fallback; selected_date
     * is the base for the arrow buttons. loadData sets both to the same yyyy-MM-dd string.
     */
    String datedata, selected_date;
    View list;
    CustomTextviews no_item;
    RecyclerView gk_list;
    /**
     * Flat row list bound to the adapter, with headers and stories interleaved. Its size being
     * zero is how sendRequest and the offline branches tell that nothing has been shown yet.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    /**
     * True until a load returns stories; while true, an empty day makes getWebResponse request the
     * previous day automatically.
     */
    Boolean first_cal = true;
    CallAddrVolleyGET service_gkupdate;
    RelativeLayout exam_alert_footer;
    TextView no_item_text;
    /**
     * Day offset from today used by getYesterdayDateString; it only decreases and is reset to 0
     * when a day with stories arrives.
     */
    private int count=0;
    GKUpdateAdapter1 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list);

        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle("GK Updates - Top Stories");

        parent = (LinearLayout) findViewById(R.id.parent);
        date_txt = (TextView) findViewById(R.id.date_txt);
        date_txt.setOnClickListener(this);
        // Initial label from the device clock; getWebResponse replaces it with the date the server
        // reports for the stories.
        String b2bDate = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        date_txt.setText("Date : " + b2bDate);

        list = (View) findViewById(R.id.gk_list);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        next = (ImageButton) findViewById(R.id.next_date);
        back = (ImageButton) findViewById(R.id.prev_date);

        current_date = (TextView) findViewById(R.id.current_date);
        CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, 0);

        calendar.add(Calendar.DATE, 0);
        exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        exam_alert_footer.setVisibility(View.GONE);
        no_item_text = (TextView) findViewById(R.id.no_item_text_new);

        (list.findViewById(R.id.custom_loading)).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        gk_list = (RecyclerView) list.findViewById(R.id.common_list);
        no_item = (CustomTextviews) list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);


        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);
        // Starts the first load for today; it runs before the listeners below are attached, which
        // only react once rows exist.
        sendRequest();

            gk_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    int i = rv.getChildCount();
                    CommonUtilities._Log(CommonUtilities.logs.e, "pos", "i=" + i);
                    // Reads the first child, so nothing is done while no row is laid out.
                    if (i == 0) return;
                    // The horizontal margin between list and row is reused as a vertical
                    // threshold. Example: list 1080 px wide, row 1000 px gives defaultPadding 40.
                    int childWidth = gk_list.getChildAt(0).getWidth();
                    int parentWidth = gk_list.getWidth();
                    int defaultPadding = (parentWidth - childWidth) / 2;
                    int parentHeight = rv.getHeight();
                    for (int j = 0; j < i; j++) {
                        View child = rv.getChildAt(j);
                        float ratio;
                        float scale = 0f;
                        // Rows whose top is at or above the threshold shrink as they leave.
                        // Example with padding 40 and row height 200: top 20 gives ratio
                        // (40-20)/200 = 0.1 and scale 0.99; a row more than a full height above
                        // the threshold gets ratio 1 and the minimum 0.9.
                        if (child.getTop() <= defaultPadding) { // Near the top, reduce scale by no more than 10%
                            if (child.getTop() >= defaultPadding - child.getHeight()) { // Closer than the edge, begin scaling down
                                ratio = (defaultPadding - child.getTop()) * 1f / child.getHeight();
                            } else {
                                ratio = 1;
                            }
                            scale = (1 - (ratio * 0.1f));
                            child.setScaleX(scale);
                            child.setScaleY(scale);
                        } else { // Further down, keep restoring scale by no more than 10%
                            // Rows below the threshold grow back from 0.9 as they rise past the
                            // bottom margin. Example: list height 1600, padding 40, row height
                            // 200, top 1500 gives ratio (1560-1500)/200 = 0.3 and scale 0.93; a
                            // top below 1560 keeps 0.9.
                            if (child.getTop() <= parentHeight - defaultPadding) {
                                ratio = (parentHeight - defaultPadding - child.getTop()) * 1f / child.getHeight();
                            } else {
                                ratio = 0;
                            }
                            scale = (0.9f + (ratio * 0.1f));
                            child.setScaleX(scale);
                            child.setScaleY(scale);
                            CommonUtilities._Log(CommonUtilities.logs.e, "pos", "h=" + rv.getHeight());
                            child.scrollTo(0, 0);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });

        gk_list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Change the scale after the layout has rendered
                int i = gk_list.getChildCount();
                // Runs on every layout pass and sets only vertical scale. With fewer than three
                // rows on screen the second row is squashed; otherwise the first and third are, so
                // the middle one stands out.
                if (i<3){
                    if (gk_list.getChildAt(1) != null) {
                        gk_list.getChildAt(1).setScaleY(0.9f);
                    }
                }else{
                    if (gk_list.getChildAt(0) != null) {
                        gk_list.getChildAt(0).setScaleY(0.9f);
                    }
                    if (gk_list.getChildAt(2) != null) {
                        gk_list.getChildAt(2).setScaleY(0.9f);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish after super keeps the slide animation below tied to this activity closing.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Loads today only when nothing is displayed yet; once rows exist, calls from the retry icon
     * do nothing. first_cal is set again so an empty today can fall back to earlier days.
     */
    public void sendRequest() {

        if (arrgkhandler.size() == 0) {
            first_cal = true;
            loadData((new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        }
    }

    /**
     * The offset counts from today, not from the last requested date. Example: count 0 becomes -1
     * and gives yesterday; the next call gives two days ago. Each call changes count, so calling
     * it twice skips a day.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, --count);
        return dateFormat.format(cal.getTime());
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean isFromCache) {

        // The loader started in loadData is hidden first so it clears on every outcome, including
        // the early exits below.
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);
        // Labelled block: each break dispatch leaves the whole handler at once, skipping the
        // parsing that follows.
        dispatch:
        {
            // Only live replies are checked against connectivity; cached replies go on to be
            // parsed even when offline.
            if ((!isFromCache) && (!CommonUtilities._isNetworkAvailable(this))) {
                if (arrgkhandler.size() == 0) {
                    no_network.setVisibility(View.VISIBLE);
                    no_item_text.setVisibility(View.GONE);
                } else
                    CommonUtilities.noNetwork(parent);
                break dispatch;
            }

            // An empty body is treated as a failure. Existing rows are hidden, but arrgkhandler
            // keeps them, so a later offline reply still treats the screen as having data.
            if (result.toString().isEmpty()) {
                if (arrgkhandler.size() > 0) {
                    gk_list.setVisibility(View.GONE);
                }
                no_item_text.setText("Something went wrong. Please try later");
                no_item_text.setVisibility(View.VISIBLE);

                break dispatch;
            }

            switch (type) {
                case GK_UPDATES:
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Cleared before the success check so that either branch starts from an
                        // empty list.
                        arrgkhandler.clear();
                        // A "success" of 0 means no stories for the requested date. On the first
                        // load the previous day is requested at once and the server's message is
                        // shown meanwhile, until a day with data answers or the earliest day is
                        // reached; a later empty day just
                        // shows the message.
                        if (obj.getInt("success") == 0) {
                            // Nothing for this date, try the previous day
                            if (first_cal && CommonUtilities.convertDate(datedata) > CommonUtilities.convertDate("2014-10-25")) loadData(getYesterdayDateString());
                            gk_list.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            no_item_text.setText("" + Html.fromHtml(obj.getString("message")));
                            date_txt.setVisibility(View.GONE);
                            arrgkhandler.clear();
                        } else {
                            // A day with stories ends the automatic walk back: later empty days
                            // only show the message, and the next fallback would count from
                            // yesterday again.
                            count = 0;
                            first_cal = false;
                            parent.setVisibility(View.VISIBLE);
                            date_txt.setVisibility(View.VISIBLE);
                            arrgkhandler.clear();
                            // Each element is a category holding its own gk_updates array.
                            // Example: two categories with 3 and 2 stories give 7 rows, with
                            // headers at positions 0 and 4.
                            JSONArray obj2 = obj.getJSONArray("gk_updates");
                            for (int i = 0; i < obj2.length(); i++) {
                                JSONObject obj1 = obj2.getJSONObject(i);
                                GKUpdateCategoryHeader categoryHeader = new GKUpdateCategoryHeader();
                                categoryHeader.setId(obj1.getString("id"));
                                categoryHeader.setTitle(obj1.getString("title"));

                                GkUpdatesHandler gkhandler = new GkUpdatesHandler();
                                // Header rows carry only the category object; id, title and date
                                // are set on story rows alone.
                                gkhandler.setHearderdataobject(categoryHeader);
                                arrgkhandler.add(gkhandler);

                                JSONArray catArray = obj1.getJSONArray("gk_updates");
                                for (int j = 0; j < catArray.length(); j++) {
                                    JSONObject catPostObj = catArray.getJSONObject(j);

                                    GkUpdatesHandler gkhandler1 = new GkUpdatesHandler();
                                    // Each story keeps its category title so a tap can pass it on
                                    // as the screen title.
                                    gkhandler1.setHeadername(obj1.getString("title"));
                                    gkhandler1.setId(catPostObj.getString("id"));
                                    gkhandler1.setTitle(catPostObj.getString("title"));
                                    gkhandler1.setDate(catPostObj.getString("date"));
                                    // Set from the first story of each category, so the label ends
                                    // up showing the date of the last category that has stories.
                                    if (j == 0) {
                                        date_txt.setText("Date : " + catPostObj.getString("date"));
                                    }
                                    arrgkhandler.add(gkhandler1);
                                }
                            }
                            try {
                                // A new adapter is built over the same list object on every
                                // successful load, so positions reported by clicks index
                                // arrgkhandler directly.
                                adapter = new GKUpdateAdapter1(this, arrgkhandler);
                                adapter.setClickListener(this);
                                gk_list.setAdapter(adapter);
                                gk_list.setVisibility(View.VISIBLE);
                                no_item_text.setVisibility(View.GONE);
                                // Adapter and layout manager are set again on every successful
                                // load; the divider decoration is added only once.
                                gk_list.setLayoutManager(new LinearLayoutManager(this));
                                RecyclerView.ItemDecoration itemDecoration = new
                                        DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false);
                                // The check stops each reload from stacking another divider.
                                if (gk_list.getItemDecorationCount() == 0)
                                    gk_list.addItemDecoration(itemDecoration);
                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "GK Updates=", e.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply hides the whole content area and shows the generic
                        // error, and the raw body is passed to sendErrorReport together with the
                        // exception.
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("Something went wrong. Please try later");
                        no_item_text.setVisibility(View.VISIBLE);
                        CommonUtilities.sendErrorReport(this, type, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("Something went wrong. Please try later");
                        no_item_text.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    public void showDatePicker() {

        dPicker = new DatePicker(this);


        DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, so 1 is added. Both parts are padded to two digits to
                // match the yyyy-MM-dd format used by the service. Example: monthOfYear 2 and
                // dayOfMonth 5 give "03" and "05".
                String month = "" + (monthOfYear + 1);
                String date = "" + dayOfMonth;
                if (month.length() != 2)
                    month = "0" + month;
                if (date.length() != 2)
                    date = "0" + date;
                String sDate = year + "-" + month + "-" + date;
                long curDate = CommonUtilities.getCurrDate();

                // Future dates are rejected with a dialog showing today's date, as well as being
                // blocked by the picker's maximum date below.
                if (CommonUtilities.convertDate(sDate) > curDate) {
                    Date date1 = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                    String todayDate = formatter.format(date1);
                    CommonUtilities.showDialog(GkUpdatesNew1.this, "", "Please select a date less than or equal to "
                            + todayDate);
                    return;
                }

                // loadData assigns selected_date too, so this line only matters if loadData were
                // bypassed.
                selected_date = sDate;
                loadData(sDate);
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar
                .getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));

        // The picker's lower bound matches the earliest date that loadData and the empty-day
        // fallback check against.
        d.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));
        d.getDatePicker().setMaxDate((new Date()).getTime());
        d.show();
    }

    /**
     * Every date change passes through here; date must be yyyy-MM-dd, since it is parsed with that
     * pattern and compared through convertDate.
     */
    private void loadData(String date) {
        Map<String, String> params = new HashMap<>();
        exam_alert_footer.setVisibility(View.VISIBLE);
        params.put("action", "dateWise");
        params.put("date", date);
        datedata = date;
        selected_date = date;
        // Arrow state follows the requested date: at the earliest date back is disabled, at today
        // next is disabled, otherwise both are enabled. Because the checks are on the requested
        // date, the arrows reflect what was asked for, not the date the server returned.
        if (CommonUtilities.convertDate(datedata) == CommonUtilities.convertDate("2014-10-25")) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        } else if (CommonUtilities.convertDate(datedata) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
            back.setEnabled(true);
            next.setEnabled(false);
            back.setImageResource(R.drawable.gk_left);
            next.setImageResource(R.drawable.gk_right_disabled);
        } else {
            next.setEnabled(true);
            back.setEnabled(true);
            next.setImageResource(R.drawable.gk_right);
            back.setImageResource(R.drawable.gk_left);
        }

        try {
            // A string that does not match the pattern only logs the ParseException, and
            // current_date keeps its previous text.
            Date datePost = new SimpleDateFormat("yyyy-MM-dd").parse(datedata);
            String b2bDatePost = new SimpleDateFormat("MMM dd, yyyy").format(datePost);
            current_date.setText(b2bDatePost);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Connectivity is checked before sending. Offline, no request is made, yet datedata,
        // selected_date and the arrows have already moved to the new date.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // Method argument 0 together with a GET helper; the date and action go in params, and
            // GK_UPDATES tells getWebResponse which parser to run.
            service_gkupdate = new CallAddrVolleyGET(this, params, 0,
                    CommonUtilities.getDomainTwoUrl(GkUpdatesNew1.this) + "/app/utils/gk-updates.php",
                    CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            CommonUtilities.showLoading(this, "Loading...", false);
            // Content is hidden while loading and shown again first thing in getWebResponse.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            service_gkupdate.execute();
        } else {
            if (arrgkhandler.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            } else
                CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network:
                // Retry from the offline icon; it only reloads today when no rows are shown yet.
                sendRequest();
                break;
            // The date line and the centre date both open the same picker.
            case R.id.date_txt:
                showDatePicker();
                break;
            case R.id.current_date:
                showDatePicker();
                break;
            case R.id.next_date:
                // Steps from the last date requested. The shared calendar is
                // overwritten with that date before one day is added, so its earlier value does
                // not matter. If parsing fails the calendar keeps its previous day.
                String date = selected_date;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdf.parse(date));
                } catch (Exception e) {
                }

                calendar.add(Calendar.DATE, 1);  // number of days to add
                selected_date = sdf.format(calendar.getTime());
                try {
                    Date datePost = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
                    String b2bDatePost = new SimpleDateFormat("MMM dd, yyyy").format(datePost);
                    current_date.setText(b2bDatePost);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
                break;

            case R.id.prev_date:
                // Reuses the date and sdf variables declared in the next_date case, which share
                // the switch scope. On a parse failure the trace is logged and the step is taken
                // from the calendar's earlier value.
                date = selected_date;
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdf.parse(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // One day is subtracted; the comment about adding is inherited from the next case.
                // The disabled back arrow at the earliest date is the only thing stopping this
                // from going below it.
                calendar.add(Calendar.DATE, -1);  // number of days to add
                selected_date = sdf.format(calendar.getTime());
                try {
                    Date datePost = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
                    String b2bDatePost = new SimpleDateFormat("MMM dd, yyyy").format(datePost);
                    current_date.setText(b2bDatePost);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                // onBackPressed already applies the slide animation; it is requested again here
                // before the event is passed to super.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                Intent intent = new Intent(this, B2bDashboard.class);
                // CLEAR_TOP brings an existing dashboard forward and closes activities above it
                // rather than stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void ItemClicked(View view, int position) {
        Intent i = new Intent(GkUpdatesNew1.this, GkDailyPost.class);
        i.putExtra("postId", arrgkhandler.get(position).getId());
        i.putExtra("date", arrgkhandler.get(position).getDate());
        i.putExtra("title", arrgkhandler.get(position).getHeadername());
        startActivity(i);
    }


}
