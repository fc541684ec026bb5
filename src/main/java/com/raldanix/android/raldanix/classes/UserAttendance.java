/*
 * Shows the signed-in user's course attendance and recent leave requests, refetched from the
 * server every time the screen resumes. executeQuery posts the stored user_id and hands this
 * activity to CallAddr as the listener, so the reply comes back through getWebResponse. That
 * method clears both model lists and rebuilds them: at most four courses and at most two leave
 * records, with a link to the full leave list when more exist. Without a connection, a tappable
 * no-network image replaces the content and retries the request when tapped.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.CourseAttendanceAdapter;
import com.raldanix.android.raldanix.adapter.LeaveAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.CourseAttendanceBean;
import com.raldanix.android.raldanix.models.LeaveStatusBean;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAttendance extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult {

    Toolbar toolbar;
    RelativeLayout parent;
    TextView view_more_txt, no_txt;
    CardView section1, section2;
    /**
     * Reused across refreshes; getWebResponse clears it before parsing so repeated resumes never
     * append duplicate rows.
     */
    ArrayList<CourseAttendanceBean> courseModel = new ArrayList<>();
    /**
     * Holds only the first two leave records; the full list is reached through view_more_txt.
     */
    ArrayList<LeaveStatusBean> leaveModel = new ArrayList<>();
    ScrollView scrollView;
    ImageView no_network;
    ListView courseList, leaveList;
    Button leaveApplyBtn;
    TextView error_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userattendance);
        toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parent = (RelativeLayout) findViewById(R.id.parent);
        no_txt = (TextView) findViewById(R.id.courses_no_itm_txt);
        view_more_txt = (TextView) findViewById(R.id.view_more);
        view_more_txt.setOnClickListener(this);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        section1 = (CardView) findViewById(R.id.section1);
        section2 = (CardView) findViewById(R.id.section2);
        // The back arrow drawable is tinted white with SRC_ATOP, which keeps its shape and
        // replaces its colour, before it becomes the up indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        courseList = (ListView) findViewById(R.id.course_attendance_list);
        leaveList = (ListView) findViewById(R.id.leave_list);
        leaveApplyBtn = (Button) findViewById(R.id.apply);
        leaveApplyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network:
                // Tapping the no-network image is the retry path; executeQuery checks connectivity
                // again and either loads or keeps the image shown.
                executeQuery();
                break;
            case R.id.view_more:
                startActivity(new Intent(UserAttendance.this, LeaveStatus.class));
                break;
            case R.id.apply:
                // Leave can be applied for only when online; offline, a snackbar is anchored to
                // the scroll view instead of opening the form.
                if (CommonUtilities._isNetworkAvailable(this)) {
                    startActivity(new Intent(UserAttendance.this, TutorApplyLeave.class));
                } else {
                    CommonUtilities.showSnack(scrollView, Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs here rather than in onCreate, so returning from the leave form or leave
        // list reloads the data, including any newly applied leave.
        executeQuery();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes this screen; the event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void executeQuery() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The only form field sent is user_id, read from shared preferences; the server reply
            // is delivered asynchronously to getWebResponse tagged GET_COURSE_ATTENDANCE.
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) +
                    "/app/k12/K12_TA.php/leave_record",
                    builder, CommonUtilities.SERVICE_TYPE.GET_COURSE_ATTENDANCE, this);
            CommonUtilities.showLoading(this, callAddr, "Please wait...", false, false);
            // Content is made visible before the request starts, so an earlier offline state is
            // cleared even while loading.
            no_network.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            callAddr.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean tag) {
        switch (serviceType) {
            case GET_COURSE_ATTENDANCE:
                try {
                    // The loading indicator is hidden first, before any parsing that could throw,
                    // so it is dismissed on every reply that reaches this case.
                    CommonUtilities.hideLoading();
                    // An empty body counts as a failure and shows a generic message; a body with
                    // success equal to 0 shows the server's own message, parsed as HTML.
                    if (!result.isEmpty()) {
                        courseModel.clear();
                        leaveModel.clear();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 0) {
                            no_txt.setVisibility(View.VISIBLE);
                            no_txt.setText(Html.fromHtml(jsonObject.getString("message")));
                            scrollView.setVisibility(View.GONE);
                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                            no_txt.setVisibility(View.GONE);
                            JSONArray courseArray = jsonObject.getJSONArray("course_attendance_detail");
                            // show at most four courses
                            int total = 4;
                            // Caps the loop at the array length; for example, with 3 courses total
                            // becomes 3, and with 7 it stays 4.
                            if (total > courseArray.length()) {
                                total = courseArray.length();
                            }
                            // The course card is hidden when no courses arrive, but the adapter is
                            // still set with the cleared list so stale rows disappear.
                            if (courseArray.length() != 0) {
                                section1.setVisibility(View.VISIBLE);
                                for (int i = 0; i < total; i++) {
                                    JSONObject childObject = courseArray.getJSONObject(i);
                                    CourseAttendanceBean bean = new CourseAttendanceBean();
                                    bean.setCourseName(childObject.getString("course_name"));
                                    bean.setProgress(childObject.getDouble("attendance"));
                                    courseModel.add(bean);
                                }
                            } else {
                                section1.setVisibility(View.GONE);
                            }
                            CourseAttendanceAdapter courseAttendanceAdapter = new CourseAttendanceAdapter
                                    (UserAttendance.this, courseModel);
                            courseList.setAdapter(courseAttendanceAdapter);
                            CommonUtilities.setListViewHeightBasedOnChildren(courseList);
                            // show at most two leave records, the rest via "view more"
                            JSONArray leaveRecord = jsonObject.getJSONArray("details");
                            // Same cap for leave: 5 records give total_record 2 with view more
                            // shown; 2 records give 2 with it hidden; 1 record gives 1.
                            int total_record = 2;
                            if (total_record > leaveRecord.length()) {
                                total_record = leaveRecord.length();
                            }
                            // View more appears only when records exceed the two displayed, so
                            // exactly two records hide it.
                            if (leaveRecord.length() > 2) {
                                view_more_txt.setVisibility(View.VISIBLE);
                            } else {
                                view_more_txt.setVisibility(View.GONE);
                            }
                            if (leaveRecord.length() != 0) {
                                section2.setVisibility(View.VISIBLE);
                                for (int i = 0; i < total_record; i++) {
                                    JSONObject child = leaveRecord.getJSONObject(i);
                                    LeaveStatusBean bean = new LeaveStatusBean();
                                    bean.setBatch_name(child.getString("batch_name"));
                                    bean.setFromdate(child.getString("fromdate"));
                                    bean.setTodate(child.getString("todate"));
                                    bean.setStatus(child.getString("status"));
                                    bean.setReason(child.getString("reason"));
                                    // Every key read with getString or getInt must be present, or
                                    // a JSONException ends parsing here; the catch below empties
                                    // both lists and shows an error message instead.
                                    bean.setStatusVal(child.getInt("status_val"));
                                    bean.setMonthName(child.getString("month"));
                                    leaveModel.add(bean);
                                }
                            } else {
                                section2.setVisibility(View.GONE);
                            }
                            LeaveAdapter leaveAdapter = new LeaveAdapter(UserAttendance.this, leaveModel);
                            leaveList.setAdapter(leaveAdapter);
                        }
                    } else {
                        scrollView.setVisibility(View.GONE);
                        no_txt.setVisibility(View.VISIBLE);
                        no_txt.setText("Something went wrong. Please try later");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    courseModel.clear();
                    leaveModel.clear();
                    courseList.setAdapter(new CourseAttendanceAdapter(UserAttendance.this, courseModel));
                    leaveList.setAdapter(new LeaveAdapter(UserAttendance.this, leaveModel));
                    scrollView.setVisibility(View.GONE);
                    no_txt.setVisibility(View.VISIBLE);
                    no_txt.setText("Something went wrong. Please try later");
                }
                break;
            default:
                break;
        }
    }
}
