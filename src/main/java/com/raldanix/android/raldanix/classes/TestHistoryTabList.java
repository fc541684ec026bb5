/*
 * Fetches the signed-in user's test-history tabs from a remote service and shows one
 * TestHistoryFragment per tab in a ViewPager. onCreate wires the views and calls getSubcategories,
 * which posts the request when online. getWebResponse hands a non-empty reply to setResult, which
 * parses the tabs into historyTabList and builds the pager. Selecting a page, and later onRestart,
 * ask that page's fragment to reload history for its tab type, using the shared position field.
 * When offline with no tabs loaded, a no-network image replaces the content, and tapping it
 * retries.
 */
package com.raldanix.android.raldanix.classes;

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
import com.raldanix.android.raldanix.adapter.TestHistoryTabListAdapter;
import com.raldanix.android.raldanix.fragments.TestHistoryFragment;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TestHistoryTabHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.CommonUtilities.SERVICE_TYPE;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryTabList extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    CallAddr subcat;
    TabLayout tabLayout;
    TextView no_item_text;
    ImageView no_network;
    ViewPager viewPager;
    TestHistoryTabListAdapter mAdapter;
    RelativeLayout parent;
    /**
     * Index of the last selected page. onPageSelected sets it and onRestart reads it, and it is 0
     * until a page is selected.
     */
    private int position;
    /**
     * Parsed tabs in server order. Index i matches adapter page i because setUpViewPager adds
     * fragments in this list's order.
     */
    List<TestHistoryTabHandler> historyTabList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remedial_tab_list);
        parent = (RelativeLayout) findViewById(R.id.subcategory_class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(TestHistoryTabList.this, R.color.title_color));

        Drawable upArrow = ContextCompat.getDrawable(TestHistoryTabList.this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(TestHistoryTabList.this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitle("Test History");


        no_item_text = (TextView) findViewById(R.id.no_item_text);

        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);


        historyTabList = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        // Stays hidden until setResult knows there is more than one tab.
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive, so their fragments survive
        // swiping between nearby tabs.
        viewPager.setOffscreenPageLimit(2);
        setTitle("Test History");
        getSubcategories();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void getSubcategories() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "history_tab");
        params.add("user_id", SharedPrefManager.getPrefVal(TestHistoryTabList.this, "user_id"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            subcat = new CallAddr(TestHistoryTabList.this,
                    CommonUtilities.getDomainTwoUrl(TestHistoryTabList.this) + "/app/common_services/remedial_test_services.php", params, SERVICE_TYPE.HISTORY_TAB, this);

            // The loader shown here is hidden again at the top of getWebResponse.
            CommonUtilities.showLoading(TestHistoryTabList.this, subcat, "", false, false);
            subcat.execute();
        } else {
            // If tabs are already on screen, only a notice on parent is shown and the content
            // stays. Otherwise the content is hidden and the tappable no-network image is shown.
            if (historyTabList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void setUpViewPager(ViewPager viewPager) {
        mAdapter = new TestHistoryTabListAdapter(getSupportFragmentManager());
        for (int i = 0; i < historyTabList.size(); i++) {

            // Each tab gets a new fragment titled with the tab name. The tab type is read later,
            // when that page's history is requested.
            mAdapter.addFragment(new TestHistoryFragment(), historyTabList.get(i).getName());

        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(mAdapter);

        // The first tab is loaded here directly rather than through onPageSelected. With zero
        // tabs, nothing is requested.
        if (mAdapter.getCount() > 0) {
            ((TestHistoryFragment) mAdapter.getItem(0)).getTestHistory(TestHistoryTabList.this, historyTabList.get(0).getType());
        }


    }

    @Override
    public void getWebResponse(String result, SERVICE_TYPE serviceCode, boolean show) {
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideGifLoading();
        // An empty result is treated as a failed call, and the generic error text is shown instead
        // of tabs.
        if (result.isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else {
            switch (serviceCode) {
                case HISTORY_TAB:
                    setResult(result, serviceCode);
                    break;

            }
        }

    }


    private void setResult(String result, SERVICE_TYPE serviceCode) {

        // Cleared first so a retry replaces the tabs rather than appending duplicates.
        historyTabList.clear();
        try {
            JSONObject js = new JSONObject(result);
            if (js.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(js.getString("message"));
            } else {

                JSONArray array = js.getJSONArray("data");
                // For example, one tab hides the strip and two or more show it.
                tabLayout.setVisibility(array.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);
                    TestHistoryTabHandler exam = new TestHistoryTabHandler();
                    exam.setName(object.getString("name"));
                    exam.setType(object.getString("type"));

                    historyTabList.add(exam);


                }


            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            CommonUtilities.sendErrorReport(TestHistoryTabList.this, serviceCode, result, ex);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } catch (Exception ex) {
            ex.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
        // Runs after every outcome, including success 0 and parse errors. An empty list gives an
        // adapter with no pages, and a mid-array parse error keeps the tabs read before it.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    protected void onRestart() {
        super.onRestart();

        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart ");
        // Reloads only when pages exist and position is still inside the list, since the list may
        // have been rebuilt smaller.
        if (mAdapter != null && mAdapter.getCount() >= 1) {
            if (historyTabList != null && historyTabList.size() >= 1) {
                if (position < historyTabList.size()) {
                    ((TestHistoryFragment) mAdapter.getItem(position)).getCurrentPage(1);
                    ((TestHistoryFragment) mAdapter.getItem(position)).getTestHistory(TestHistoryTabList.this, historyTabList.get(position).getType());
                }
            }
        }


    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        CommonUtilities._Log(CommonUtilities.logs.e, "TestHistoryTabList", "onPageSelected position=" + position);
        // With tabs present, calls getCurrentPage(1) on the selected fragment and then requests
        // history for that tab's type.
        if (historyTabList.size() != 0) {
            ((TestHistoryFragment) mAdapter.getItem(position)).getCurrentPage(1);
            ((TestHistoryFragment) mAdapter.getItem(position)).getTestHistory(TestHistoryTabList.this, historyTabList.get(position).getType());
        }


    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        // Only the no-network image registers this listener, so any click here is a retry.
        getSubcategories();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar arrow through onBackPressed so it gets the same slide animation.
        if (item.getItemId() == android.R.id.home) {
                onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

}
