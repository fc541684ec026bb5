/*
 * Loads the signed-in user's online sessions from a web service and shows them in two tabs, past
 * sessions and upcoming sessions. onCreate sets up the toolbar and views, then calls
 * getSessionData. If the device is online, getSessionData posts the request; otherwise it shows
 * the no-network image. getWebResponse parses the reply into the two public lists and only then
 * builds the pager, the fragments and the tabs, so a failed or unparsable reply leaves no tabs at
 * all. After that, each page selection hands the matching list object to its fragment.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.SessionTabListAdapter;
import com.raldanix.android.raldanix.fragments.PastSessionsfragment;
import com.raldanix.android.raldanix.fragments.UpcomingSessionsfragment;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SessionHandler;
import com.raldanix.android.raldanix.models.SessionTabHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSessiosActivity extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    RelativeLayout parent;
    /**
     * Both fragments are created only in setUpViewPager; before that the pager has no adapter and
     * no pages to select.
     */
    UpcomingSessionsfragment upcomingSessionsfragment;
    PastSessionsfragment pastSessionsfragment;

    List<SessionTabHandler> sessionTabList;
    SessionTabListAdapter sessionTabListAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView no_item_text;
    ImageView no_network;

    String userId;
    CallAddr serviceSession;

    /**
     * Filled only by getWebResponse and cleared there before each refill, so a repeated successful
     * reply replaces entries instead of appending duplicates.
     */
    public List<SessionHandler> pastSessionList = new ArrayList<>();
    public List<SessionHandler> upcomingSessionList = new ArrayList<>();

    /**
     * Reassigned to a new instance for every parsed entry, so each list element is a separate
     * object even though this one field is reused.
     */
    SessionHandler sessionHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sessions);

        parent = (RelativeLayout) findViewById(R.id.session_parent);

        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        // The guard only covers enabling the up button; the indicator call below reads the action
        // bar again without a check.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // SRC_ATOP keeps the arrow's own alpha shape and replaces its colour, so the icon is drawn
        // white.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitle("Online Sessions(s)");

        no_item_text = (TextView)findViewById(R.id.no_item_text);
        no_network = (ImageView)findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        tabLayout = findViewById(R.id.session_tab_layout);
        sessionTabList = new ArrayList<>();

        viewPager = (ViewPager) findViewById(R.id.session_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Only two pages exist, so a limit of 3 keeps both fragments alive and switching tabs does
        // not destroy and rebuild either one.
        viewPager.setOffscreenPageLimit(3);


        this.setTitle("Online Sessions(s)");


        // The request starts immediately; until its reply arrives the pager has no adapter and the
        // tab layout is empty.
        getSessionData(this);
    }

    /**
     * Creates a new adapter and new fragments on every call. The order of addFragment fixes the
     * page indices: 0 is past and 1 is upcoming, which must match the switch in onPageSelected.
     */
    private void setUpViewPager(ViewPager viewPager) {
        this.sessionTabListAdapter = new SessionTabListAdapter(getSupportFragmentManager());

        this.pastSessionsfragment = new PastSessionsfragment();
        this.upcomingSessionsfragment = new UpcomingSessionsfragment();

        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);

        this.sessionTabListAdapter.addFragment(this.pastSessionsfragment, "Past Sessions");
        this.sessionTabListAdapter.addFragment(this.upcomingSessionsfragment, "Upcoming Sessions");
        viewPager.setAdapter(this.sessionTabListAdapter);
        viewPager.setCurrentItem(0);

        // setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the first
        // page's list is pushed here directly.
        this.pastSessionsfragment.getPAstSessionList(this,pastSessionList);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

        // Page 0 receives pastSessionList and page 1 receives upcomingSessionList; any other index
        // is ignored.
        switch (i) {
            case 0:
                this.pastSessionsfragment.getPAstSessionList(this,pastSessionList);
                break;
            case 1:
                this.upcomingSessionsfragment.getUpcomingSessionList(this,upcomingSessionList);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE request_type, boolean netStat) {
        // The loading indicator is hidden before the request type is checked, so it goes away
        // whatever the reply.
        CommonUtilities.hideLoading();
        JSONObject jsObject;
        switch (request_type) {
            case ONLINE_SESSIONS:
                // A reply is handled when either the callback's flag or a fresh connectivity check
                // reports a network; otherwise nothing on screen changes.
                if (netStat || CommonUtilities._isNetworkAvailable(this)) {
                    // An empty body counts as a failure and shows the generic error text instead
                    // of being parsed.
                    if (result.isEmpty()) {
                        no_item_text.setText("Something went wrong. Please try later");
                        no_item_text.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            jsObject = new JSONObject(result);
                            int success = jsObject.getInt("success");
                            // Only a success value of exactly 1 is treated as data; 0 or any other
                            // number shows the empty-state text, and no tabs are built.
                            if (success == 1) {
                                pastSessionList.clear();
                                upcomingSessionList.clear();

                                JSONObject dataObject = jsObject.getJSONObject("data");
                                JSONArray pastSessionArray = dataObject.getJSONArray("past_sessions");


                                if (pastSessionArray.length() != 0) {
                                    for (int i = 0; i < pastSessionArray.length(); i++) {
                                        // Each entry must contain all six keys, with activateFrom
                                        // and activateTo as ints. A missing or mistyped key throws
                                        // JSONException, which stops parsing midway and skips the
                                        // pager setup below.
                                        JSONObject jobj = pastSessionArray.getJSONObject(i);

                                        sessionHandler = new SessionHandler();
                                        sessionHandler.setTopic(jobj.getString("topic"));
                                        sessionHandler.setDate(jobj.getString("date"));
                                        sessionHandler.setTime(jobj.getString("time"));
                                        sessionHandler.setLink(jobj.getString("link"));
                                        sessionHandler.setActivateFrom(jobj.getInt("activateFrom"));
                                        sessionHandler.setActivateTo(jobj.getInt("activateTo"));

                                        pastSessionList.add(sessionHandler);
                                    }
                                }
                                JSONArray upcomingSessionArray = dataObject.getJSONArray("upcoming_sessions");

                                if (upcomingSessionArray.length() != 0) {
                                    for (int i = 0; i < upcomingSessionArray.length(); i++) {
                                        JSONObject jobj = upcomingSessionArray.getJSONObject(i);

                                        sessionHandler = new SessionHandler();
                                        sessionHandler.setTopic(jobj.getString("topic"));
                                        sessionHandler.setDate(jobj.getString("date"));
                                        sessionHandler.setTime(jobj.getString("time"));
                                        sessionHandler.setLink(jobj.getString("link"));
                                        sessionHandler.setActivateFrom(jobj.getInt("activateFrom"));
                                        sessionHandler.setActivateTo(jobj.getInt("activateTo"));

                                        upcomingSessionList.add(sessionHandler);
                                    }
                                }

                                // When both arrays are empty, the empty-state text is shown, but
                                // the pager and tabs are still built with two empty lists.
                                if(pastSessionArray.length() == 0 && upcomingSessionArray.length() == 0){
                                    no_item_text.setVisibility(View.VISIBLE);
                                }

                                // The pager is built only after both lists are filled, so the past
                                // fragment receives complete data. setupWithViewPager comes after
                                // the adapter is set, so the tabs are generated from that adapter.
                                setUpViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);
                            }else{
                                no_item_text.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(this, request_type, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a loading indicator that may still be showing from getSessionData if the activity
        // is destroyed before the reply arrives.
        CommonUtilities.hideLoading();
    }

    /**
     * Sends the form fields action=online_session and user_id, with the id read from shared
     * preferences, to the zoom_service endpoint on the second domain. The request is tagged
     * ONLINE_SESSIONS, and this activity is passed as the listener whose getWebResponse handles
     * that tag.
     */
    public void getSessionData(Context context){

        userId =  SharedPrefManager.getPrefVal(context,"user_id");
        if ((NetworkStatus.getInstance(OnlineSessiosActivity.this).isConnectedToInternet())) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "online_session");
            params.add("user_id", userId);

            serviceSession = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/zoom_service.php", params, CommonUtilities.SERVICE_TYPE.ONLINE_SESSIONS, this);
            CommonUtilities.showLoading(context, serviceSession, "Loading ...", false, false);
            serviceSession.execute();
        }else {
            // Without a connection no request is made, so both lists stay empty and the tabs are
            // never built.
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
