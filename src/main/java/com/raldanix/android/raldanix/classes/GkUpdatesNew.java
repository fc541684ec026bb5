/*
 * Shows a day's GK updates in a vertically paged list, fetched by date from the gk-updates.php
 * endpoint, and lets the user change day with arrows or a date picker and share a single post.
 * onCreate wires the views and calls sendRequest, which loads today. Every date change goes
 * through loadData, which sets the arrow states and date label and then sends a GK_UPDATES GET
 * request. Replies arrive in getWebResponse, which either retries one day earlier when the server
 * reports nothing on the first load (later it shows the server's message) or rebuilds arrgkhandler
 * and hands it to a new GKPagerAdapter. A share tap on a
 * page calls getGkdailyPost, and its SUB_GK_UPDATES reply opens a share chooser; count, first_cal
 * and selected_date carry the navigation state between these calls.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.GkUpdatesHandler;
import com.raldanix.android.raldanix.network.CallAddrVolleyGET;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.vertical_pager_transforms.VerticalViewPagerNew;
import com.raldanix.android.raldanix.vertical_pager_transforms.transforms.VerticalRotateDownTransformer;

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

/**
 * Acts as its own network listener and click handler, so every request result and every button
 * press on this screen comes back into getWebResponse and onClick on this instance.
 */
public class GkUpdatesNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    CallAddrVolleyGET service_gkupdate;
    /**
     * Entries of the day currently shown. The adapter reads this same list object, and whether it
     * is empty decides between the full retry image and the lighter noNetwork notice when offline.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    ImageButton back, next;
    TextView current_date;
    /**
     * Date the arrows step from, in yyyy-MM-dd form. It is set by the date picker, the arrows and
     * each reply that has entries, so it stays null until one of them happens.
     */
    String selected_date;
    VerticalViewPagerNew gk_list;
    TextView date_txt;
    ImageView no_network;
    CustomTextviews no_item;
    LinearLayout parent;
    View list;
    RelativeLayout exam_alert_footer;
    TextView no_item_text;
    /**
     * Shared by both arrows. When selected_date cannot be parsed, an arrow steps from whatever
     * time this calendar already holds, which starts as the moment onCreate ran.
     */
    Calendar calendar;
    String datedata;
    DatePicker dPicker;
    AlertDialog dialog;
    private String share_link;
    private String headId;
    private GKPagerAdapter mAdapter;
    /**
     * While true, a reply with success 0 makes getWebResponse retry one day earlier instead of
     * showing the server message.
     */
    Boolean first_cal = true;
    /**
     * Day offset from today used by that retry. It drops by one for each empty reply and is reset
     * to 0 by the first reply that has entries.
     */
    private int count = 0;
    private boolean first=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the toolbar and views, hides the footer, loading indicators and empty-state text,
        // and registers this activity for the arrows, date label and retry image. All view lookups
        // must finish before sendRequest, because loadData touches the footer, arrows and labels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list_new);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        parent = (LinearLayout) findViewById(R.id.parent);
        date_txt = (TextView) findViewById(R.id.date_txt);
        date_txt.setOnClickListener(this);
        // Placeholder label showing today; a successful reply overwrites it with the date carried
        // by the entries.
        String currentdate = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        date_txt.setText("Date : " + currentdate);
        list = findViewById(R.id.gk_list);
        gk_list = (VerticalViewPagerNew) list.findViewById(R.id.viewpager);
        gk_list.setPageTransformer(true, new VerticalRotateDownTransformer());
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        next = (ImageButton) findViewById(R.id.next_date);
        back = (ImageButton) findViewById(R.id.prev_date);
        current_date = (TextView) findViewById(R.id.current_date);
        CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        calendar.add(Calendar.DATE, 0);
        exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        exam_alert_footer.setVisibility(View.GONE);
        no_item_text = (TextView) findViewById(R.id.no_item_text_new);
        list.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        no_item = (CustomTextviews) list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);
        sendRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * On back press overriding to display the back pressed transaction
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with a slide to the right; it is called right after
        // finish so that it applies to this activity's exit.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Loads today's updates when nothing has been loaded yet
     */
    public void sendRequest() {
        String todays_date = null;
        // Once entries exist this does nothing, so the retry image never discards a day already on
        // screen. first_cal is raised again so that an empty today falls back to earlier days.
        if (arrgkhandler.size() == 0) {
            first_cal=true;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            todays_date = sdf.format(new Date());
            loadData(todays_date);
        }
    }

    /**
     * Moves count one more day back and returns today plus that offset in yyyy-MM-dd form. The
     * base is always the current day, not the date last requested, so with count at 0 the first
     * call gives yesterday and the second gives the day before.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, --count);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean loadedFromCache) {
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);
        // Cached replies are processed even when offline; a live reply with no connection left
        // falls through to the offline branch below.
        if (loadedFromCache || CommonUtilities._isNetworkAvailable(this)) {
            // An empty body is treated as a failure, and the pager is hidden only if it holds
            // entries.
            if (response.toString().isEmpty()) {
                if (arrgkhandler.size() > 0) {
                    gk_list.setVisibility(View.GONE);
                }
                no_item_text.setText("Something went wrong. Please try later");
                no_item_text.setVisibility(View.VISIBLE);
            } else {
                switch (service_type) {
                    case GK_UPDATES:
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The list is cleared before the success check, so an empty day also
                            // leaves it empty and later offline handling shows the full retry
                            // image.
                            arrgkhandler.clear();
                            if (obj.getInt("success") == 0) {
                                // With first_cal set, an empty day triggers loadData for the next
                                // earlier day and returns. The chain continues until a day has
                                // entries or the earliest date is reached, and the loading dialog
                                // shown by loadData covers each step.
                                if (first_cal && CommonUtilities.convertDate(datedata) > CommonUtilities.convertDate("2014-10-25")){
                                    String yesterday = getYesterdayDateString();
                                    Log.e("getYesterdayDate","success=0 "+yesterday);
                                    loadData(yesterday);
                                    return;
                                }else {
                                    // Without the fallback, the server's message is shown as plain
                                    // text and the date line and the emptied pager are hidden.
                                    gk_list.setVisibility(View.GONE);
                                    no_item_text.setVisibility(View.VISIBLE);
                                    no_item_text.setText("" + Html.fromHtml(obj.getString("message")));
                                    date_txt.setVisibility(View.GONE);
                                    arrgkhandler.clear();
                                }

                            } else {
                                // A day with entries ends the fallback chain: from now on an empty
                                // day picked or reached by arrow shows the server's message.
                                count=0;
                                first_cal=false;
                                selected_date = datedata;
                                parent.setVisibility(View.VISIBLE);
                                date_txt.setVisibility(View.VISIBLE);
                                arrgkhandler.clear();
                                /*
                                 * Parsing the GK Updates JSON object and setting the values to
                                 * respective handler
                                 */
                                JSONArray array = obj.getJSONArray("gk_updates");
                                // Entries are nested under headings: each heading has a title and
                                // its own gk_updates array. Every entry is flattened into one list
                                // that carries its heading title, so two headings with 3 and 2
                                // entries give five pages in that order.
                                for (int c = 0; c < array.length(); c++) {
                                    JSONObject heading_obj = array.getJSONObject(c);
                                    JSONArray updates = heading_obj.getJSONArray("gk_updates");
                                    CommonUtilities._Log(CommonUtilities.logs.e, "GKUpdates=", " size=" + updates.length());
                                    for (int i = 0; i < updates.length(); i++) {
                                        JSONObject c1 = updates.getJSONObject(i);
                                        GkUpdatesHandler gkhandle = new GkUpdatesHandler();
                                        gkhandle.setHeadername(heading_obj.getString("title"));
                                        gkhandle.setId(c1.getString("id"));
                                        gkhandle.setTitle(c1.getString("title"));
                                        gkhandle.setDate(c1.getString("date"));
                                        CommonUtilities._Log(CommonUtilities.logs.e, "GKUpdates=", "logo=" + c1.getString("logo"));
                                        gkhandle.setLogo(c1.getString("logo"));
                                        // The label takes the date of each heading's first entry,
                                        // so with several headings the last heading's date is the
                                        // one left on screen.
                                        if (i == 0) {
                                            date_txt.setText("Date : " + c1.getString("date"));
                                        }
                                        arrgkhandler.add(gkhandle);
                                    }
                                }
                                try {
                                    // A new adapter is built for every reply. It reads
                                    // arrgkhandler directly, so the list must be complete before
                                    // the adapter is set on the pager.
                                    if (mAdapter != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                    mAdapter = new GKPagerAdapter(GkUpdatesNew.this, arrgkhandler);
                                    gk_list.setAdapter(mAdapter);
                                    gk_list.setVisibility(View.VISIBLE);
                                    no_item_text.setVisibility(View.GONE);
                                }catch (Exception e){
                                    CommonUtilities._Log(CommonUtilities.logs.e, "GK Updates=", e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                            CommonUtilities.sendErrorReport(this, service_type, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SUB_GK_UPDATES:
                        // Handles the reply to getGkdailyPost. On success, the post's share link
                        // is converted from HTML to plain text and offered through the system
                        // share chooser; otherwise the server message is shown in a dialog.
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("success") == 1) {
                                JSONObject jsonObject = json.getJSONObject("gk_updates");
                                share_link = Html.fromHtml(jsonObject.getString("share_link")).toString();
                                headId = jsonObject.getString("headId");
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam." +
                                        "\n" + "\nCheck out:" + "\n" + share_link + "\nRaldaNix");
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(shareIntent, "Share Via"));
                            } else {
                                CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(json.getString("message")).toString());
                            }
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                            CommonUtilities.sendErrorReport(this, service_type, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parent.setVisibility(View.GONE);
                            no_item_text.setText("Something went wrong. Please try later");
                            no_item_text.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        } else {
            // Offline with nothing loaded shows the tappable retry image, whose click calls
            // sendRequest. With entries already on screen, only the noNetwork notice on parent
            // appears.
            if (arrgkhandler.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }

    }

    /**
     * Opens a picker that starts at today. It is bounded below by the same fixed earliest date
     * that loadData checks and above by the current time.
     */
    public void showDatePicker() {
        dPicker = new DatePicker(this);
        final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month = "";
                // monthOfYear is zero-based, so index 2 becomes "3" and then "03"; a day of 7
                // likewise becomes "07". This gives the yyyy-MM-dd form that loadData and
                // convertDate expect.
                month = monthOfYear + 1 + "";
                if (month.length() != 2) {
                    month = "0" + month;
                }
                String day = "";
                day = dayOfMonth + "";
                if (day.length() != 2) {
                    day = "0" + day;
                }
                String str = year + "-" + month + "-" + day;
                // A date that compares later than getCurrDate shows today in the label format and
                // loads nothing.
                if (CommonUtilities.convertDate(str) > CommonUtilities.getCurrDate()) {
                    Date d = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                    String date = dateFormat.format(d);
                    CommonUtilities.showDialog(GkUpdatesNew.this, "", "Please select a date less than or equal to " + date);
                } else {
                    // Storing the picked date lets the arrows step from it.
                    selected_date = str;
                    first=true;
                    loadData(str);
                }
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Single entry point for fetching a day. It sets the arrow states and the label for the
     * requested date before the network check, so they change even when no request is sent.
     */
    private void loadData(String date) {
        Map<String, String> params = new HashMap<>();
        exam_alert_footer.setVisibility(View.VISIBLE);
        params.put("action", "dateWise");
        params.put("date", date);
        datedata = date;
        // At the earliest date only the forward arrow works, on today only the back arrow works,
        // and every other date enables both. The comparisons use exact equality of convertDate
        // values, so the date strings must share the yyyy-MM-dd form.
        if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate("2014-10-25")) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        } else if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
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
            // A date that fails to parse leaves the previous label in place, but the request is
            // still sent with the raw string.
            Date dateString = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            String new_date = dateFormat.format(dateString);
            current_date.setText(new_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (NetworkStatus.getInstance(GkUpdatesNew.this).isConnectedToInternet()) {
            // The reply arrives in getWebResponse as GK_UPDATES. parent stays hidden under the
            // loading dialog until that reply shows it again.
            service_gkupdate = new CallAddrVolleyGET(this, params, Request.Method.GET, CommonUtilities.getDomainTwoUrl(GkUpdatesNew.this) + "/app/utils/gk-updates.php", CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            CommonUtilities.showLoading(this, "Loading...", false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            service_gkupdate.execute();
        } else {
            // Same offline handling as in getWebResponse: the full retry image only when nothing
            // has loaded yet.
            if (arrgkhandler.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The retry image reloads today only if nothing is loaded, and otherwise shows the loaded
        // day again; both the current date label and the date line open the picker.
        switch (v.getId()) {
            case R.id.no_network:
                if (arrgkhandler.size() > 0) {
                    parent.setVisibility(View.VISIBLE);
                    no_network.setVisibility(View.GONE);
                }
                sendRequest();
                break;
            case R.id.current_date:
                showDatePicker();
                break;
            case R.id.prev_date:
                // Steps one day back from selected_date. Before any picker use, arrow use or loaded
                // day, selected_date is null, so parsing throws and is swallowed. The step then starts
                // from the calendar's current time, so the first back press loads yesterday.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(selected_date);
                    calendar.setTime(date);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                calendar.add(Calendar.DATE, -1);
                selected_date = sdf.format(calendar.getTime());
                try {
                    Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                    String new_date = dateFormat.format(date2);
                    current_date.setText(new_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
                break;
            case R.id.next_date:
                // Mirrors the back arrow one day forward. loadData disables this button on today,
                // so repeated taps stop at the current date.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                try {
                    date1 = sdf1.parse(selected_date);
                    calendar.setTime(date1);
                } catch (Exception e1) {

                }
                calendar.add(Calendar.DATE, 1);
                selected_date = sdf1.format(calendar.getTime());
                try {
                    Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                    String new_date = dateFormat.format(date2);
                    current_date.setText(new_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
                break;
            case R.id.date_txt:
                showDatePicker();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action returns to B2bDashboard and clears the activities above it. The up arrow
        // goes through onBackPressed, which finishes this screen with the slide animation.
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent i = new Intent(this, B2bDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_gk, which supplies the action_home item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests one post by id for sharing, and the SUB_GK_UPDATES reply is handled in
     * getWebResponse. When offline, it hides the content and shows the retry image, whose tap
     * reloads entries only when the list is empty.
     */
    public void getGkdailyPost(String id) {
        if (NetworkStatus.getInstance(GkUpdatesNew.this).isConnectedToInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "singlePost");
            params.put("postId", id);
            CommonUtilities.showLoading(GkUpdatesNew.this, "Loading...", false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service_gkupdate = new CallAddrVolleyGET(this, params, Request.Method.GET, CommonUtilities.getDomainTwoUrl(GkUpdatesNew.this) + "/app/utils/gk-updates.php", CommonUtilities.SERVICE_TYPE.SUB_GK_UPDATES, this);
            service_gkupdate.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.GONE);
        }
    }
    /**
     * Pages through GkUpdatesHandler entries with one inflated gk_fragment view per page. The
     * inflated view itself serves as the page key passed between instantiateItem, isViewFromObject
     * and destroyItem.
     */
    public class GKPagerAdapter extends PagerAdapter {
        // Declare Variables
        Context context;
        LayoutInflater inflater;
        List<GkUpdatesHandler> items;

        public GKPagerAdapter(Context context, List<GkUpdatesHandler> list) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = list;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of the inflated gk_fragment to be a RelativeLayout;
            // otherwise it throws ClassCastException.
            return view == ((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            // Reads the size of the shared list on every call, so the count reflects any change
            // made to arrgkhandler.
            return items.size();
        }

        /**
         * Removes the page view that instantiateItem returned as the key for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((VerticalViewPagerNew) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflated without attaching, so the explicit addView below is the only place the page
            // joins the container.
            View itemView = inflater.inflate(R.layout.gk_fragment, container, false);
            TextView textView = (TextView) itemView.findViewById(R.id.textview);
            ImageView logo = (ImageView) itemView.findViewById(R.id.logo);
            TextView like = (TextView) itemView.findViewById(R.id.like);
            TextView share = (TextView) itemView.findViewById(R.id.share);
            GkUpdatesHandler fruit = items.get(position);
            // Glide loads the logo asynchronously from the entry's logo value into this page's
            // image view.
            Glide.with(context).load(fruit.getLogo()).into(logo);
            textView.setText(fruit.getTitle());
            // Sharing fetches the post again by its id, because the share link comes only from the
            // single-post reply.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getGkdailyPost(fruit.getId());
                }
            });
            ((VerticalViewPagerNew) container).addView(itemView);

            // The view is returned as the page key that isViewFromObject compares against.
            return itemView;
        }
    }
}
