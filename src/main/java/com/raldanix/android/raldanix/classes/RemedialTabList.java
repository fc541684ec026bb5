/*
 * Shows remedial test categories as swipeable pages. onCreate sets up the toolbar and pager, then
 * calls getSubcategories, which posts the user id to the remedial service when online. The reply
 * comes back through getWebResponse to setResult, which parses the categories; setUpViewPager then
 * builds one RemedialFragment per category and loads the first one's products. Afterwards
 * onPageSelected stores the page index in position and reloads that fragment from page 0.
 * onRestart repeats that reload for the saved position when the shared Constants.isReloadRemedial
 * flag has been set elsewhere, and tapping the no-network image retries the request.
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
import com.raldanix.android.raldanix.adapter.RemedialTabListAdapter;
import com.raldanix.android.raldanix.fragments.RemedialFragment;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.RemedialCategoryHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialTabList extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener,
        View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    CallAddr subcat;
    RelativeLayout parent;
    /**
     * Parsed categories, index-aligned with the adapter's pages; setResult clears it before
     * parsing, so a failed parse leaves it empty and the pager with no pages.
     */
    List<RemedialCategoryHandler> remedialCategoryList;
    ImageView no_network;
    RemedialTabListAdapter mAdapter;
    TextView no_item_text;
    /**
     * Index of the last page reported by onPageSelected; it stays 0 until the user changes page,
     * so onRestart reloads the first category by default.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared reload flag at creation so a value left from an earlier screen cannot
        // trigger a reload in onRestart.
        Constants.isReloadRemedial = false;
        setContentView(R.layout.remedial_tab_list);
        parent = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("Remedial Tests");
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        remedialCategoryList = new ArrayList<>();
        tabLayout = findViewById(R.id.test_tab_layout);
        // Hidden until setResult knows there are at least two categories.
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs' fragments
        // are not destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");
        getSubcategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getSubcategories() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "remedial_tab_list");
        params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            subcat = new CallAddr(this,
                    CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/remedial_test_services.php", params,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST, this);
            // The loader is tied to this request; getWebResponse dismisses it with hideGifLoading.
            CommonUtilities.showLoading(this, subcat, "", false, false);
            subcat.execute();
        } else {
            // Offline with categories already on screen, they stay visible with a no-network
            // notice; otherwise the content is replaced by the no-network image, whose click calls
            // this method again through onClick.
            if (remedialCategoryList.size() > 0) {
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
        mAdapter = new RemedialTabListAdapter(getSupportFragmentManager());
        // One page per category in list order, so page i matches remedialCategoryList.get(i); for
        // example, three categories give three pages.
        for (int i = 0; i < remedialCategoryList.size(); i++) {
            mAdapter.addFragment(new RemedialFragment(), remedialCategoryList.get(i).getCategory_name());
        }
        // With a single page the tab strip uses fixed mode and has no selection underline;
        // setResult also hides the strip in that case.
        if (mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(mAdapter);
        // Setting an adapter does not report the first page through onPageSelected, so the first
        // category's products are requested here explicitly.
        if (mAdapter.getCount() > 0) {
            ((RemedialFragment)mAdapter.getItem(0)).getProductList(this,
                    remedialCategoryList.get(0).getCategory_name(),
                    remedialCategoryList.get(0).getCategory_id());
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideGifLoading();
        // An empty body marks a failed request; the content is hidden and a generic message is
        // shown instead of parsing.
        if (result.isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else {
            switch (service_type) {
                case REMEDIAL_TAB_LIST:
                    setResult(result, service_type);
                    break;
            }
        }
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {
        remedialCategoryList.clear();
        try {
            JSONObject jObj = new JSONObject(result);
            int success = jObj.getInt("success");
            // A success value of 0 means no categories; the server's message is shown and the list
            // stays empty.
            if (success == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jObj.getString("message"));
            } else {
                JSONArray jArray = jObj.getJSONArray("data");
                // Tabs appear only for two or more categories; a single category is shown as one
                // page without tabs.
                tabLayout.setVisibility(jArray.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    RemedialCategoryHandler item = new RemedialCategoryHandler();
                    item.setCategory_name(jsonObject.getString("category_name"));
                    item.setCategory_id(jsonObject.getString("category_id"));
                    remedialCategoryList.add(item);
                }
            }
        } catch (JSONException e) {
            // JSON errors are also sent to sendErrorReport with the raw reply; other exceptions
            // only show the message.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, service_type, result, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
        // Runs after every outcome, errors included, so the pager is rebuilt from whatever the
        // list holds; an empty list gives an adapter with zero pages.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart " + Constants.isReloadRemedial);
        if(Constants.isReloadRemedial) {
            // The flag is reset before the checks, so a set flag causes at most one reload attempt
            // even when the checks skip it.
            Constants.isReloadRemedial = false;
            if(mAdapter == null ||
                    mAdapter.getCount() < 1) {
                return;
            }
            // Guards against a stale index, e.g. position 2 after a reload that returned only two
            // categories.
            if(remedialCategoryList == null ||
                    remedialCategoryList.size() < 1 ||
                    position >= remedialCategoryList.size()) {
                return;
            }
            ((RemedialFragment)mAdapter.getItem(position)).getCurrentPage(0);
            ((RemedialFragment)mAdapter.getItem(position)).getProductList(this,
                    remedialCategoryList.get(position).getCategory_name(),
                    remedialCategoryList.get(position).getCategory_id());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saved so that onRestart can reload the page the user is on.
        this.position = position;
        if (remedialCategoryList.size() == 0) {
            return;
        }
        ((RemedialFragment) mAdapter.getItem(position)).getCurrentPage(0);
        ((RemedialFragment) mAdapter.getItem(position)).getProductList(this, remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the no-network image registers this listener, so any click is a retry of the
        // category request.
        getSubcategories();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loader if the activity is destroyed while a request is still showing it.
        CommonUtilities.hideLoading();
    }
}
