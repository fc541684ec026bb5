/*
 * Shows the exam levels of one category chosen on the previous screen, and opens the
 * sub-categories of a level when its row is tapped. onCreate sets up the toolbar and list from the
 * Intent extras, then calls getExamLevelIds, which posts a form through CallAddr. The reply comes
 * back through getWebResponse into setResult, which flattens the JSON into arrexamlevelhandler and
 * attaches the adapter. That same list is later indexed by ItemClicked. When offline, a tappable
 * no_network image retries through onClick.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.ExamLevelAdapter;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.ExamLevelHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevels extends AppCompatActivity implements OnWebServiceResult, ExamLevelAdapter.ClickListener,
        View.OnClickListener {

    /**
     * List of levels; hidden whenever an error text or the no-network image is shown instead.
     */
    RecyclerView examLevels;
    /**
     * Backing data for the adapter; ItemClicked reads rows from it by position, so both must stay
     * the same list.
     */
    ArrayList<ExamLevelHandler> arrexamlevelhandler;
    ExamLevelAdapter adapter;
    /**
     * The last request issued, kept so getExamLevelIds can refuse to start a second one while it
     * is still running.
     */
    CallAddr exam_level_id;
    /**
     * Root layout, passed to CommonUtilities.noNetwork when rows are already on screen.
     */
    RelativeLayout examlevels;
    ImageView no_network;
    CustomTextviews noitemfound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent must carry extras with main_cat_name, main_cat_id and ischallenge;
        // getExtras() is dereferenced directly here and in later methods.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_level);
        Toolbar toolbar = findViewById(R.id.exm_lvl_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ExamLevels.this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // Tints the back-arrow drawable white before it becomes the up indicator.
        upArrow.setColorFilter(ContextCompat.getColor(ExamLevels.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getIntent().getExtras().getString("main_cat_name"));
        examlevels = findViewById(R.id.examlevels);
        noitemfound = findViewById(R.id.noitemfound);
        examLevels = findViewById(R.id.exam_level);
        examLevels.setLayoutManager(new LinearLayoutManager(this));
        arrexamlevelhandler = new ArrayList<ExamLevelHandler>();
        no_network = findViewById(R.id.no_network);
        // The no-network image doubles as a retry button handled in onClick.
        no_network.setOnClickListener(this);
        getExamLevelIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getExamLevelIds() {
        // Returns early while the previous CallAddr still reports AsyncTask.Status.RUNNING, so
        // repeated retry taps do not queue duplicate requests.
        if (exam_level_id != null &&
                exam_level_id.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        formBuilder.add("category_id", getIntent().getExtras().getString("main_cat_id"));
        // The boolean is turned into the text "true" or "false" by string concatenation.
        formBuilder.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            exam_level_id = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                    "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels",
                    formBuilder, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID, this);
            // Restores the list and hides the no-network image in case an earlier offline attempt
            // swapped them.
            examLevels.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            // The loading indicator is shown before execute; getWebResponse hides it when the
            // reply arrives.
            CommonUtilities.showLoading(this, "Loading...", exam_level_id, false);
            exam_level_id.execute();
        } else {
            // If rows are already shown, they stay and only the offline notice appears; with no
            // rows, the list is replaced by the retry image.
            if (arrexamlevelhandler.size() > 0) {
                CommonUtilities.noNetwork(examlevels);
            } else {
                examLevels.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("success");
            // A success of 0 means the server sent a message, possibly HTML, to show in place of
            // the list.
            if (status == 0) {
                noitemfound.setText(Html.fromHtml(jsonObject.getString("message")));
                noitemfound.setVisibility(View.VISIBLE);
                examLevels.setVisibility(View.GONE);
            } else {
                // Flattens every category_exam entry's exam_levels into one list in reply order;
                // two categories with 3 and 2 levels give 5 rows, the first category's three
                // coming first. Rows are appended to the list, which is not cleared here.
                JSONArray objmain = jsonObject.getJSONArray("category_exam");
                for (int i = 0; i < objmain.length(); i++) {
                    JSONObject examobj = objmain.getJSONObject(i);
                    JSONArray arrexams = examobj.getJSONArray("exam_levels");
                    ExamLevelHandler handler;
                    for (int j = 0; j < arrexams.length(); j++) {
                        handler = new ExamLevelHandler();
                        JSONObject obj = arrexams.getJSONObject(j);
                        handler.setExamLvlName(obj.getString("name"));
                        handler.setExamLvlId(obj.getString("id"));
                        handler.setTotalAttemptedTests(obj.getInt("total_attempted"));
                        handler.setTotalTests(obj.getInt("total_tests"));
                        arrexamlevelhandler.add(handler);
                    }
                }
                // Adapter setup failures are only logged, so a bad row leaves the list without an
                // adapter instead of showing the error text.
                try {
                    adapter = new ExamLevelAdapter(this, arrexamlevelhandler);
                    examLevels.setAdapter(adapter);
                    if (examLevels.getItemDecorationCount() == 0)
                        examLevels.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this,
                                R.drawable.line_horizontal), false, false));
                    adapter.setClickListener(this);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"Exam_level=",e.toString());
                }
            }
        } catch (JSONException e) {
            // A malformed reply is reported together with the raw text and service type before the
            // generic error text is shown.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, type, result, e);
            noitemfound.setText("Something went wrong. Please try later");
            noitemfound.setVisibility(View.VISIBLE);
            examLevels.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            noitemfound.setText("Something went wrong. Please try later");
            noitemfound.setVisibility(View.VISIBLE);
            examLevels.setVisibility(View.GONE);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both branches still fall through to the superclass call after handling the item.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(ExamLevels.this, B2bDashboard.class);
                // NEW_TASK with CLEAR_TOP brings the dashboard forward and clears the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ItemClicked(View v, int position) {
        // Position comes from the adapter, which was built on arrexamlevelhandler, so it indexes
        // the same row.
        ExamLevelHandler handler = arrexamlevelhandler.get(position);
        Intent intent = new Intent(this, ExamLevelSubCategories.class);
        intent.putExtra("exam_level_id", handler.getExamLvlId());
        intent.putExtra("exam_level_name", handler.getExamLvlName());
        // Always sends ischallenge as false, even when this screen was opened with true.
        intent.putExtra("ischallenge", false);
        intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        intent.putExtra("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            getExamLevelIds();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isError) {
        // The loading indicator is hidden first, whatever the outcome.
        CommonUtilities.hideLoading();
        // Only an empty result counts as failure here; isError is not consulted.
        if (result.isEmpty()) {
            noitemfound.setText("Something went wrong. Please try later");
            noitemfound.setVisibility(View.VISIBLE);
            examLevels.setVisibility(View.GONE);
        } else {
            switch (serviceType) {
                // Only EXAM_LEVEL_ID replies are handled; any other service type is ignored.
                case EXAM_LEVEL_ID:
                    setResult(result, serviceType);
                    break;
            }
        }
    }
}
