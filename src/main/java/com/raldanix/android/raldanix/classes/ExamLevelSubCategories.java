/*
 * Shows the sub-categories of one exam level (opened from ExamLevels) as tabs above one
 * ExamLevelsSubCatFragment, which lists the products of the selected sub-category. onCreate sets
 * up the toolbar, tabs and fragment from the Intent extras (exam_level_id, exam_level_name,
 * main_cat_id, main_cat_name, ischallenge), then getSubCategories posts a form through CallAddr.
 * The reply fills the tabs, and the first tab's products are requested; choosing a tab requests
 * its products. When offline, a tappable no_network image retries.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.fragments.ExamLevelsSubCatFragment;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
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

public class ExamLevelSubCategories extends AppCompatActivity implements OnWebServiceResult,
        TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Lets onCreate find a fragment the FragmentManager restored after the activity was recreated,
     * instead of adding a second copy to the container.
     */
    private static final String FRAGMENT_TAG = "exam_level_sub_cat";

    TabLayout tabLayout;
    TextView no_item;
    ImageView no_network;
    ExamLevelsSubCatFragment fragment;
    /**
     * Sub-category ids in tab order.
     */
    List<String> subCatIds = new ArrayList<>();
    /**
     * Kept so getSubCategories can tell whether a request is still running. The same call is
     * handed to the loading dialog.
     */
    CallAddr subCatCall;
    String examLevelId, mainCatId, mainCatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_level_sub_categories);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(getIntent().getStringExtra("exam_level_name"));

        examLevelId = getIntent().getStringExtra("exam_level_id");
        mainCatId = getIntent().getStringExtra("main_cat_id");
        mainCatName = getIntent().getStringExtra("main_cat_name");

        tabLayout = findViewById(R.id.tab_layout);
        // The tabs stay hidden until a reply has at least one sub-category.
        tabLayout.setVisibility(View.GONE);
        no_item = findViewById(R.id.no_item);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        fragment = (ExamLevelsSubCatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // After a configuration change the restored fragment is reused; a new one is added only on
        // a first start.
        if (fragment == null) {
            fragment = new ExamLevelsSubCatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, FRAGMENT_TAG).commit();
        }
        getSubCategories();
    }

    public void getSubCategories() {
        // A tap on no_network while a request is running is ignored. A finished call is never
        // re-run; each request builds a new CallAddr.
        if (subCatCall != null && subCatCall.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            formBuilder.add("category_id", mainCatId);
            formBuilder.add("exam_level_id", examLevelId);
            // The boolean is sent as the text "true" or "false", and defaults to false when the
            // extra is missing.
            formBuilder.add("ischallenge", getIntent().getBooleanExtra("ischallenge", false) + "");
            subCatCall = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                    "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_subcats",
                    formBuilder, CommonUtilities.SERVICE_TYPE.GET_SUBCATS, this);
            // Both notice views are hidden before the request, so a retry clears the last error.
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, "Loading...", subCatCall, false);
            subCatCall.execute();
        } else {
            // When offline, the tappable no_network image replaces any earlier message, and
            // onClick retries from it.
            no_item.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // The dialog is dismissed first, so it closes even when the reply is empty or cannot be
        // parsed.
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            showMessage("Something went wrong. Please try later");
            return;
        }
        switch (serviceType) {
            case GET_SUBCATS:
                setResult(result, serviceType);
                break;
        }
    }

    /**
     * Fills the tabs from subcategories[] ({id, name}) and requests the first tab's products. A
     * success of 0 shows the server's message instead.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a success of 0 is treated as a failure; any other value goes on to read
            // subcategories. The message is stripped of HTML markup by fromHtml and toString.
            if (jsonObject.getInt("success") == 0) {
                showMessage(Html.fromHtml(jsonObject.getString("message")).toString());
                return;
            }
            JSONArray subCats = jsonObject.getJSONArray("subcategories");
            // The listener is removed while the tabs are rebuilt, so selecting the first tab
            // during addTab does not load products. loadProducts(0) below then loads them exactly
            // once. For example, three sub-categories give ids [a, b, c], tab 0 is selected, and
            // one product request is made for a.
            tabLayout.removeOnTabSelectedListener(this);
            tabLayout.removeAllTabs();
            // Ids are cleared together with the tabs so that tab position i always maps to
            // subCatIds.get(i) after a retry.
            subCatIds.clear();
            for (int i = 0; i < subCats.length(); i++) {
                JSONObject subCat = subCats.getJSONObject(i);
                subCatIds.add(subCat.getString("id"));
                tabLayout.addTab(tabLayout.newTab().setText(subCat.getString("name")), i == 0);
            }
            // An empty array leaves the tabs hidden and shows a no-records message; no product
            // request is made.
            if (subCatIds.isEmpty()) {
                showMessage("No record found.");
                return;
            }
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addOnTabSelectedListener(this);
            loadProducts(0);
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, type, result, e);
            showMessage("Something went wrong. Please try later");
        }
    }

    private void showMessage(String message) {
        tabLayout.setVisibility(View.GONE);
        no_item.setText(message);
        no_item.setVisibility(View.VISIBLE);
    }

    private void loadProducts(int position) {
        // The range check guards against a position with no stored id, which does nothing.
        if (position >= 0 && position < subCatIds.size()) {
            fragment.getProductList(this, subCatIds.get(position), mainCatName, mainCatId, examLevelId);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each newly selected tab asks the fragment for its sub-category's products. Reselecting
        // the current tab is ignored below, so it does not reload.
        loadProducts(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            getSubCategories();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing through onBackPressed applies the same slide animation as the back key.
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, B2bDashboard.class);
                // CLEAR_TOP finishes the screens above an existing dashboard in the task. A
                // classroom user reaching B2bDashboard this way is handed on to ClassroomDashboard
                // by its onCreate.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation must be set right after the finish that super.onBackPressed starts, so the
        // closing screen slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
