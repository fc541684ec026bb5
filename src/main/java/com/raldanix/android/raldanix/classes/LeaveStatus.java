/*
 * Shows the signed-in user's leave records in a scrolling list fetched from a remote service.
 * onCreate wires the views and starts a load at once. executeQuery posts the user id in a
 * background call behind a loading dialog, and getWebResponse later hides the dialog, parses the
 * "details" array into beans and swaps in a fresh adapter. Between these steps the list, the
 * empty-state text and the no-network image are shown or hidden, and tapping the no-network image
 * runs the same load again. applyLeave leaves this screen for the leave-application screen when a
 * network is available.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.LeaveStatusAdapter;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.LeaveStatusBean;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveStatus extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener {


    RecyclerView recyclerView;
    /**
     * Replaced with a new list on every successful response, so the adapter built in onCreate only
     * ever holds the initial empty list.
     */
    List<LeaveStatusBean> list;
    LeaveStatusAdapter adapter;
    FormBody.Builder body;
    /**
     * Rebuilt on each load together with URL and body; it reports back through getWebResponse
     * because this activity is passed in as the listener.
     */
    CallAddr Task;
    String URL;
    Button apply_leave;
    ImageView no_network;
    TextView error_message;
    TextView empty;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_network=(ImageView)findViewById(R.id.no_network);
        // Tapping the no-network image retries the load through onClick.
        no_network.setOnClickListener(this);
        list =new ArrayList<>();
        adapter=new LeaveStatusAdapter(this,list);
        recyclerView=(RecyclerView)findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The load starts before apply_leave and empty are looked up; its result arrives later in
        // getWebResponse, which is where empty is read.
        executeQuery("load");
        apply_leave=(Button)findViewById(R.id.applyLeave);
        empty=(TextView) findViewById(R.id.empty_view);
    }
    /**
     * Every menu selection is reported as handled; only Up (home) acts, by going back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void executeQuery(String type) {
        // Only the "load" type does anything; any other string leaves the screen unchanged.
        if(type.equalsIgnoreCase("load")) {
            if (error_message != null) {
                error_message.setVisibility(View.GONE);
            }
            if(NetworkStatus.getInstance(this).isConnectedToInternet()){
                URL =CommonUtilities.getDomainTwoUrl(this)+ "/app/k12/K12_TA.php/leave_record";
                body = new FormBody.Builder();
                // The request carries just the user_id stored in shared preferences.
                body.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
                Task = new CallAddr(LeaveStatus.this, URL, body, CommonUtilities.SERVICE_TYPE.SERVICE_LEAVE_RECORDS, this);
                // The loading dialog is shown before the call starts and is closed at the top of
                // getWebResponse.
                CommonUtilities.showLoading(this, Task, "Loading...", false, false);
                Task.execute();
                no_network.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else{
                // Offline, no request is made and the image stays visible so the user can tap it
                // to retry.
                no_network.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==no_network.getId()){
            executeQuery("load");
        }else if(v.getId()==error_message.getId()){
            executeQuery("load");
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean success) {
        CommonUtilities.hideLoading();
        if (!response.isEmpty()) {
            if(CommonUtilities.checkSuccess(response)) {
                list = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    // Each entry is read key by key, and a missing key leaves that bean field
                    // unset; status_val is read as an int and the other keys as strings.
                    JSONArray array = object.getJSONArray("details");
                    for (int i = 0; i < array.length(); i++) {
                        LeaveStatusBean bean = new LeaveStatusBean();
                        JSONObject obj = array.getJSONObject(i);
                        if (obj.has("fromdate"))
                            bean.setFromdate(obj.getString("fromdate"));
                        if (obj.has("todate"))
                            bean.setTodate(obj.getString("todate"));
                        if (obj.has("status"))
                            bean.setStatus(obj.getString("status"));
                        if (obj.has("reason"))
                            bean.setReason(obj.getString("reason"));
                        if (obj.has("batch_name"))
                            bean.setBatch_name(obj.getString("batch_name"));
                        if (obj.has("status_val"))
                            bean.setStatusVal(obj.getInt("status_val"));
                        if (obj.has("month"))
                            bean.setMonthName(obj.getString("month"));
                        list.add(bean);
                    }
                    // If the array is empty, the previous adapter and rows stay as they were. The
                    // new adapter is attached only after the loop, so a parse error part way
                    // through changes nothing on screen.
                    if (!list.isEmpty()) {
                        adapter = new LeaveStatusAdapter(this, list);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        // The divider is added on the first successful load only.
                        if (recyclerView.getItemDecorationCount() == 0)
                            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try{
                    JSONObject obj = new JSONObject(response);
                    // A reply with success 0 shows its error text, rendered from HTML, in the
                    // empty view and hides the list.
                    if(obj.getInt("success") == 0){
                        empty.setVisibility(View.VISIBLE);
                        empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                        recyclerView.setVisibility(View.GONE);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        } else {
            // An empty body is treated as a failed call: the list and empty text are hidden and
            // the no-network image is shown so a tap can reload.
            if (error_message != null) {
                error_message.setVisibility(View.VISIBLE);
                error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
            }
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    public void applyLeave(View v){
        if(CommonUtilities._isNetworkAvailable(this)) {
            // This screen is finished before the apply screen opens, so going back from that
            // screen does not return here.
            finish();
            startActivity(new Intent(this, TutorApplyLeave.class));
        }else{
            // Offline, a snackbar anchored to the list reports the problem and this screen stays
            // open.
            CommonUtilities.showSnack(recyclerView, Constants.NO_NETWORK);
        }
    }
}
