/*
 * Lists the courses assigned to the logged-in user and opens a sub-course screen for a tapped
 * course. onCreate sets up a toolbar with an inflated custom header and starts getAssignedCourses,
 * which posts a form to a PHP service through CallAddr. The reply comes back to getWebResponse,
 * which parses the JSON into AssignedCoursesHandler items, appends them to models and binds a new
 * adapter. The size of models decides whether an offline state shows the full-screen no-network
 * image or only a snackbar. Tapping that image runs the request again.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.AssignedCoursesAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.AssignedCoursesHandler;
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

public class AssignedCourses extends AppCompatActivity implements OnWebServiceResult, AssignedCoursesAdapter.ClickListner, View.OnClickListener {

    RelativeLayout parent;
    Toolbar header;
    TextView title, no_itm_txt;
    ImageView no_network;
    /**
     * Grows across responses and is never cleared here. While it is empty, connectivity failures
     * show the no-network image instead of a snackbar.
     */
    List<AssignedCoursesHandler> models = new ArrayList<>();
    AssignedCoursesAdapter adapter;
    RecyclerView coursesRecyclerView;
    AssignedCoursesHandler courseInfo;
    /**
     * Holds the "success" flag from the most recently parsed response.
     */
    int success;
    CallAddr service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_main);

        header = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(header);

        // The header is inflated without a parent and installed as the action bar's custom view,
        // so the title is looked up inside it rather than in the activity layout.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);

        parent = (RelativeLayout) findViewById(R.id.parent);
        title = (TextView) headerView.findViewById(R.id.name);
        title.setText("Assigned Courses");
        no_itm_txt = (TextView) findViewById(R.id.courses_no_itm_txt);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        coursesRecyclerView = (RecyclerView) findViewById(R.id.courses_recyclerview);

        // Runs on every creation, so a recreated activity fetches the list again.
        getAssignedCourses();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void getAssignedCourses() {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("action", "get_course");
        formBody.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));
        // The service is built before the connectivity check because showLoading receives it. Its
        // reply arrives in getWebResponse, tagged COURSES.
        service = new CallAddr(AssignedCourses.this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", formBody, CommonUtilities.SERVICE_TYPE.COURSES, this);
        // Three outcomes: when online, send the request and hide both placeholders. When offline
        // with nothing loaded, show the no-network image. When offline with a list already shown,
        // keep the list and show a snackbar.
        if (NetworkStatus.getInstance(this).isConnectedToInternet() == true) {
            CommonUtilities.showLoading(this, service, "Loading Courses...",
                    false, false);
            // The loading view is shown first, and getWebResponse hides it on every path.
            service.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        } else if (models.size() == 0) {
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        } else {
            CommonUtilities.showSnack(parent,
                    getString(R.string.error_connectivity_details));
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts as back. There is no break, so super is still called afterwards.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean fromCache) {
        CommonUtilities.hideLoading();
        // A non-cached reply that arrives while the network is down counts as a connectivity
        // failure, whatever its content.
        if (!fromCache && !CommonUtilities._isNetworkAvailable(this)) {
            if (models.size() == 0) {
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            } else {
                CommonUtilities.showSnack(parent,
                        getString(R.string.error_connectivity_details));
            }
        } else if (response.isEmpty()) {
            no_itm_txt.setText("Something went wrong. Please try later");
            no_itm_txt.setVisibility(View.VISIBLE);
            coursesRecyclerView.setVisibility(View.GONE);
        } else {
            // Only COURSES replies are handled. Any other type is ignored.
            switch (service_type) {
                case COURSES:
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing "success" key throws a JSONException, which is reported below.
                        // A value of 0 shows the server's "message". Any other value, such as 1,
                        // goes on to parse "data".
                        success = object.getInt("success");
                        if (success == 0) {
                            no_itm_txt.setText(object.getString("message"));
                            coursesRecyclerView.setVisibility(View.GONE);
                            no_itm_txt.setVisibility(View.VISIBLE);
                        } else {
                            JSONArray dataArray = object.getJSONArray("data");
                            // Every element needs all seven keys. If one is missing, the exception
                            // stops the loop after earlier items were already added to models, and
                            // no adapter is bound.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject innerObject = dataArray.getJSONObject(i);
                                // The field is reused but gets a fresh object on each pass, so
                                // every entry in the list is distinct.
                                courseInfo = new AssignedCoursesHandler();
                                courseInfo.setCourse_id(innerObject.getString("course_id"));
                                courseInfo.setClient_id(innerObject.getString("client_id"));
                                courseInfo.setCat_id(innerObject.getString("cat_id"));
                                courseInfo.setCourse_name(innerObject.getString("course_name"));
                                courseInfo.setAllow_type(innerObject.getString("allow_type"));
                                courseInfo.setDate(innerObject.getString("date"));
                                courseInfo.setStatus(innerObject.getInt("status"));
                                models.add(courseInfo);
                            }
                            try {
                                // Each successful reply binds a new layout manager and adapter
                                // over the whole accumulated models list.
                                coursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                                adapter = new AssignedCoursesAdapter(this, models);
                                coursesRecyclerView.setAdapter(adapter);
                                adapter.setClickListner(this);
                                no_itm_txt.setVisibility(View.GONE);
                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "AssignedCourse=", e.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON failures are sent with the raw response to sendErrorReport. Other
                        // exceptions are only printed.
                        CommonUtilities.sendErrorReport(this, service_type, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    @Override
    public void itemClicked(View v, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "course", "" + models.get(position).getStatus());
        // Only status 0 opens SubCourses, passing its id and name. A row with status 1 is logged
        // and nothing else happens.
        if (models.get(position).getStatus() == 0) {
            Intent intent = new Intent(this, SubCourses.class);
            intent.putExtra("course_id", models.get(position).getCourse_id());
            intent.putExtra("course_name", models.get(position).getCourse_name());
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        // The image is the only view that sets this activity as its click listener, so a matching
        // id means a retry.
        if (v.getId() == no_network.getId()) {
            getAssignedCourses();
        }
    }
}
