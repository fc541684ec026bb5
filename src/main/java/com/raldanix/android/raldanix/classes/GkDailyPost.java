/*
 * Shows one general-knowledge post, fetched from the server by id, in a WebView, and lets the user
 * share its link or open the date-wise list for the same head. onCreate reads the launching extras
 * ("date", "title", "postId"), sets up the toolbar and buttons, then calls getGkdailyPost. That
 * method either sends a GET request or shows the no-network image. The reply arrives in
 * getWebResponse, which fills the WebView and stores share_link and headId. onClick later reads
 * those two fields, so they hold values only after a successful reply, and tapping the no-network
 * image repeats the request.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddrVolleyGET;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GkDailyPost extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener {

    WebView post;
    Button share_frnds,view_more;
    /**
     * share_link and headId are assigned only in getWebResponse when the server reports success.
     */
    String share_link,headId,received_date;;
    /**
     * Holds the launching intent's extras; getGkdailyPost reads "postId" from it on every call, so
     * a retry asks for the same post.
     */
    Bundle bundle;
    CallAddrVolleyGET service_gkupdate;
    TextView no_item_text;
    RelativeLayout parent;
    ImageView no_network;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);

        bundle = getIntent().getExtras();
        received_date = CommonUtilities.simpleDateFormatterNewReverse(bundle.getString("date"));
        post = (WebView) findViewById(R.id.daily_post);
        share_frnds = (Button) findViewById(R.id.share_friends);
        view_more = (Button) findViewById(R.id.view_more);
        parent = (RelativeLayout)findViewById(R.id.parent);
        no_item_text = (TextView)findViewById(R.id.no_item_text);
        no_network = (ImageView)findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        // The layout's own loading view is hidden for good; progress during a request is shown
        // through CommonUtilities.showLoading instead.
        final View custom_loading = findViewById(R.id.custom_loading);
        custom_loading.setVisibility(View.GONE);

        CommonUtilities.setTypeface(this, share_frnds, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, view_more, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        Toolbar tl=(Toolbar)findViewById(R.id.gk_post_header);
        setSupportActionBar(tl);
        tl.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(bundle.getString("title"));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the arrow's shape and replaces its colour with white.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        view_more.setOnClickListener(this);
        share_frnds.setOnClickListener(this);

        getGkdailyPost();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Checks connectivity before building the request, so an offline device never reaches the
     * network call. When online it sends action=singlePost plus the post id as GET parameters to
     * gk-updates.php on the domain-two URL. The request is tagged GK_UPDATES so getWebResponse can
     * route the reply. Content and the no-network image stay hidden while the request runs.
     */
    public void getGkdailyPost() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "singlePost");
            params.put("postId",bundle.getString("postId"));

            CommonUtilities.showLoading(this, "Loading...", false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service_gkupdate = new CallAddrVolleyGET(this, params, Request.Method.GET, CommonUtilities.getDomainTwoUrl(this)+ "/app/utils/gk-updates.php", CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            service_gkupdate.execute();

        } else {

            // Offline, only the no-network image is left visible; its click handler calls this
            // method again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.GONE);
        }
    }
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        // Hides the loading indicator and shows the content for every reply; the empty-result and
        // failure branches then hide the content again and show the error text instead.
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);
        // The outcome depends on the result text alone; the status flag passed in is not checked.
        if (result.toString().isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");

        }else{
            switch (service_type) {
                case GK_UPDATES:

                    try {
                        JSONObject json = new JSONObject(result);

                        int data = json.getInt("success");
                        // A success value of 1 means the post is present. Any other value shows
                        // the server's message in a dialog and hides the content area.
                        if (data == 1) {
                            JSONObject jobj=json.getJSONObject("gk_updates");
                            // The link may arrive HTML-escaped; Html.fromHtml turns an entity such
                            // as "&amp;" back into "&" before the link goes into the share text.
                            share_link = Html.fromHtml(jobj.getString("share_link")).toString();
                            headId = jobj.getString("headId");


                            // The post body is HTML text rather than a URL, so it is loaded as
                            // data with UTF-8 encoding.
                            post.loadDataWithBaseURL(null, jobj.get("html").toString(), "text/html","utf-8", null);

                        } else {
                            parent.setVisibility(View.GONE);
                            CommonUtilities.showDialog(this,"Information",""+Html.fromHtml(json.getString("message")).toString());
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong. Please try later");
                        CommonUtilities.sendErrorReport(this, service_type, result, e);

                    } catch (Exception e) {
                        e.printStackTrace();
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong. Please try later");

                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.view_more:
                if(!CommonUtilities._isNetworkAvailable(this)) {
                    CommonUtilities.noNetwork(parent);
                }else {
                    // The extras are passed as "headid" (lower case) with function 2 for
                    // GkUpdatesDatewise. Calling finish first takes this screen off the back
                    // stack, so Back from the list does not return here.
                    Intent iv=new Intent(this,GkUpdatesDatewise.class);
                    iv.putExtra("headid",headId);
                    iv.putExtra("function",2);
                    finish();
                    startActivity(iv);
                }
                break;
            case R.id.share_friends:

                // The shared text embeds share_link, which holds the last successfully loaded
                // value.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Hey! Get Latest GK questions for Your Exam.\n" +
                        "\n" +
                        "Check out:\n" +
                        share_link+"\n" +
                        "StudyPortal";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                break;

            case R.id.no_network:
                getGkdailyPost();
                break;

            case R.id.action_home:
               // Same dashboard navigation as the menu item in onOptionsItemSelected. CLEAR_TOP
               // with NEW_TASK brings an existing B2bDashboard forward and drops the activities
               // above it.
               Intent h=new Intent(this,B2bDashboard.class);
                h.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(h);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs after finishing, so leaving this screen slides out to the right instead of using
        // the default transition.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
               // The toolbar's Up arrow goes through onBackPressed, so it leaves with the same
               // slide animation as the Back key.
               onBackPressed();
                break;
            case R.id.action_home:
                Intent h=new Intent(this,B2bDashboard.class);
                h.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(h);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
        }
        // Every item, handled or not, still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menuwithhome menu supplies the action_home item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
