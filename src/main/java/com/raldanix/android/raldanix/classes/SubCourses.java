/*
 * Shows the sub courses of one course as tabs, with one SubCourseFragment per sub course. The
 * course id and name come from the launching intent. getSubCourses posts the id to the sub course
 * service, and getWebResponse turns the reply into SubCoursesHandler entries in models and then
 * builds the pager adapter from them. Tab position and models index line up because fragments are
 * added in models order, and each page is asked to load its sub course by id when it is selected.
 * When the device is offline and nothing is loaded, a no-network image is shown, and tapping it
 * retries the request.
 */
package com.raldanix.android.raldanix.classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.CoursesFragmentAdapter;
import com.raldanix.android.raldanix.fragments.SubCourseFragment;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SubCoursesHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourses extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    String course_id, course_name;
    TextView no_itm_txt;
    Toolbar header;
    TextView title;
    ViewPager viewPager;

    TabLayout tabLayout;
    CallAddr service;
    int success;
    RelativeLayout parent;
    SubCoursesHandler subCoursesHandler;
    /**
     * Filled by getWebResponse and read by position in setUpViewPager and onPageSelected. Entries
     * are appended, and this class never clears the list.
     */
    List<SubCoursesHandler> models = new ArrayList<>();
    private CoursesFragmentAdapter adapter;
    View tabSeperator;
    ImageView no_network;
    CallAddr serviceTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_courses);

        // Both extras must be present. Otherwise getExtras or get returns null and toString
        // throws, ending onCreate.
        course_id = getIntent().getExtras().get("course_id").toString();
        course_name = getIntent().getExtras().get("course_name").toString();

        header = findViewById(R.id.common_header);
        setSupportActionBar(header);
        // The header layout is inflated without a parent and installed as the action bar's custom
        // view. Its name view shows the course name.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);

        title = v.findViewById(R.id.name);
        title.setText(course_name);

        parent          = findViewById(R.id.parent);
        no_itm_txt      = findViewById(R.id.subcourses_no_itm_txt);
        no_network      = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        tabLayout = findViewById(R.id.courses_tab_layout);
        viewPager = findViewById(R.id.courses_viewpager);
        viewPager.addOnPageChangeListener(this);

        getSubCourses();
    }

    public void getSubCourses() {
        if (NetworkStatus.getInstance(SubCourses.this).isConnectedToInternet()) {
            FormBody.Builder postParameters = new FormBody.Builder();
            postParameters.add("action", "get_sub_course");
            postParameters.add("course_id", course_id);

            service = new CallAddr(SubCourses.this, CommonUtilities.getDomainTwoUrl(SubCourses.this) + "/app/classroom_b2b_services/mob_services_11.php", postParameters,
                    CommonUtilities.SERVICE_TYPE.GET_SUBCOURSE, this);
            // Hides both empty-state views before the call, and getWebResponse decides which to
            // show afterwards.
            CommonUtilities.showLoading(SubCourses.this, "Loading Courses...", false);
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service.execute();
        }else {
            // With no sub courses loaded the screen would be blank, so the tappable no-network
            // image is shown. If tabs already exist, only a snack appears and the tabs stay
            // visible.
            if (models.size() == 0){
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up button behaves like back. The method still returns the
            // superclass result for every item.
            SubCourses.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    private void setUpViewPager(ViewPager viewPager) {
        adapter = new CoursesFragmentAdapter(getSupportFragmentManager());
        // Adds one fragment per model, in list order, titled with the sub course name.
        for (int i = 0; i < models.size(); i++) {
            adapter.addFragment(new SubCourseFragment(), models.get(i).getSub_course_name());

        }
        // A single tab uses fixed mode and takes the header color for its indicator.
        if (adapter.getCount() == 1){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.header_color));
        }
        viewPager.setAdapter(adapter);
        CommonUtilities._Log(CommonUtilities.logs.e,"SubCourses","inside setuppager");
        // ViewPager does not report the first page through onPageSelected when the adapter is set,
        // so the first fragment is told to load its sub course here.
        if (adapter.getCount() > 0) {
            SubCourseFragment courseFragment = (SubCourseFragment) adapter.getItem(0);
            courseFragment.executeQuery("load", models.get(0).getSub_course_id());
        }
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE serviceType, boolean isPagination) {
        switch (serviceType) {

            case GET_SUBCOURSE:
                CommonUtilities.hideLoading();
                // The loading indicator is hidden only for this service type.
                if (output.toString().isEmpty()) {
                // Something went wrong!!
                no_itm_txt.setText("Something went wrong. Please try later");
                no_itm_txt.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            } else {

                try {
                    JSONObject jobj = new JSONObject(output);
                    // A success value of 0 puts the server message in place of the pager. Any
                    // other value is read as a data array.
                    if (jobj.getInt("success") == 0) {
                        no_itm_txt.setText(jobj.getString("message"));
                        no_itm_txt.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    } else {
                        JSONArray jarr = jobj.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jeach = jarr.getJSONObject(i);
                            subCoursesHandler = new SubCoursesHandler();
                            subCoursesHandler.setSub_course_name(jeach.getString("sub_course_name"));
                            subCoursesHandler.setSub_course_id(jeach.getString("sub_course_id"));

                            models.add(subCoursesHandler);
                        }
                        no_itm_txt.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON problems are reported with the raw output, the course id and the
                    // action. Other exceptions are only printed.
                    CommonUtilities.sendErrorReport(SubCourses.this, serviceType, output +" course_id="+course_id+", action=get_sub_course", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every non-empty reply, including when success was 0 or parsing
                // failed. With no models the adapter is empty and no fragment is loaded.
                try {
                    setUpViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "sub_courses=", e.toString());
                }
            }
            break;
        }
}

    private void initTabsName() {

        // Gives each tab the custom tab layout with the same title and hides the separator on the
        // first tab. The tabSeperator field ends up holding the last tab's separator.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(SubCourses.this).inflate(R.layout.courses_custom_tab, tabLayout, false);

            tabSeperator = relativeLayout.findViewById(R.id.tab_seperator);

            TextView tabTextView = relativeLayout.findViewById(R.id.tab_title);
            tabTextView.setText(tab.getText());
            tab.setCustomView(relativeLayout);

            if (i == 0)
                tabSeperator.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // The guard keeps an empty list from being indexed. The position maps to models
            // because fragments were added in the same order.
            if (models.size() != 0){
                SubCourseFragment courseFragment = (SubCourseFragment) adapter.getItem(position);
                courseFragment.executeQuery("load", models.get(position).getSub_course_id());
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "thinfo exception=", "onPageSelected");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        // Only the no-network image is registered with this listener, and tapping it repeats the
        // request.
        if (v.getId() == no_network.getId()){
            getSubCourses();

        }
    }

}
