/*
 * Shows the analysis of one attempted test as a pager of fragments, switched by a row of buttons.
 * getFragments builds the brief, question-wise, sectional, time and comparative pages from the
 * launching intent's extras, leaving out comparative when test_id contains "gen". onClick moves
 * the pager to a fixed index, and onPageSelected asks the fragment at that index to load its data.
 * setButtons enables or greys the buttons other than brief from the DTflag of this test's
 * test_info row, and runs again on each TEST_UPLOADED broadcast received while the activity is
 * started. The static analysisPager and generalAnalysis fields expose this screen's views to other
 * classes; onResume points them back here and onDestroy clears them.
 */
package com.raldanix.android.raldanix.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.GeneralAnalysisAdapter;
import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.customViews.NonSwipeableViewPager;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.testplatform.TestViewFragmentNew;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Static, so other classes can reach the pager of the analysis screen in front. onResume
     * points it back at this instance's view, and onDestroy clears it only if it still holds that
     * view.
     */
    public static NonSwipeableViewPager analysisPager;

    Button brief_btn, que_wise_btn, comparative_btn, sectional_btn, time_btn;
    public static String testattempted_res = "";
    Toolbar analysis_toolbar;

    /**
     * The order of pages here fixes the indices used by onClick and onPageSelected: 0 brief, 1
     * question-wise, 2 sectional, 3 time, 4 comparative.
     */
    private List<Fragment> fragments = new ArrayList<>();

    GeneralAnalysisAdapter adapter;

    ProgressDialog pd;

    BriefAnalysisFragment briefAnalysisFragment;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    TimeAnalysisFragment timeAnalysisFragment;
    ComparativeAnalysisFragment comparativeAnalysisFragment;

    /**
     * The question-wise page gets its arguments from testBundle, which onCreate creates before
     * getFragments fills it.
     */
    TestViewFragmentNew testFrag;
    Bundle testBundle;

    /**
     * Starts true and stays true when onCreate finds no test_info row, because setButtons then
     * does not run until a broadcast arrives. setButtonColors reads it to decide whether the other
     * buttons get the enabled background.
     */
    boolean test_uploaded = true;
    String path;
    DBHelper dbHelper;
    public static LinearLayout generalAnalysis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        testBundle = new Bundle();

        path = CommonUtilities.externalPath(this);
        dbHelper = CommonUtilities.getDBObject(this);

        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        generalAnalysis = (LinearLayout) findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);

        // If the extras bundle is missing, this throws; the catch logs the exception and leaves
        // the default title and no subtitle.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        Drawable myIcon = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        myIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        brief_btn = (Button) findViewById(R.id.brief_analysis);
        que_wise_btn = (Button) findViewById(R.id.que_wise);
        sectional_btn = (Button) findViewById(R.id.section_wise);
        time_btn = (Button) findViewById(R.id.time_wise);
        comparative_btn = (Button) findViewById(R.id.comparative_btn);

        // Handle the comparative analysis button
        if (getIntent().getExtras().getString("test_id").contains("gen")) {
            // Reached when test_id contains "gen", for example "gen12". getFragments leaves out
            // page 4 under the same test, so the button and its page go away together.
            comparative_btn.setVisibility(View.GONE);
        }

        // Handle the sectional analysis button
        if (getIntent().getExtras().getBoolean("show_sectional_analysis")) {
            // Only the button is hidden here. The sectional fragment is still page 2, so the later
            // indices do not shift.
            sectional_btn.setVisibility(View.VISIBLE);
        } else {
            sectional_btn.setVisibility(View.GONE);
        }

        fragments.addAll(getFragments());
        adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        // With at most five pages, a limit of 5 lets the ViewPager keep every page instead of
        // destroying those off screen.
        analysisPager.setOffscreenPageLimit(5);

        pd = new ProgressDialog(this);


        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);

        // Shows the brief page first. The page listener is added after this call, so this first
        // selection does not go through onPageSelected.
        analysisPager.setCurrentItem(0);

        // Listen for page changes to load the selected page's data
        analysisPager.addOnPageChangeListener(this);

        // Only when a test_info row exists for this test and user are the buttons set from its
        // DTflag; otherwise they keep the state from the layout.
        if (dbHelper.getFullCount("test_info", testInfoWhere()) > 0) {
            setButtons();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pairs with the register in onStart. Unregistering a receiver that is not registered
            // throws IllegalArgumentException, which the catch logs.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A second analysis screen opened on top points the shared fields at its own views;
        // coming back points them here again.
        analysisPager = findViewById(R.id.analysisPager);
        generalAnalysis = findViewById(R.id.general_analysis_page);
    }

    @Override
    protected void onDestroy() {
        // Clears a shared field only if it still points at this activity's view, so destroying a
        // screen underneath does not null the fields that a newer screen has set.
        if (analysisPager == findViewById(R.id.analysisPager)) {
            analysisPager = null;
        }
        if (generalAnalysis == findViewById(R.id.general_analysis_page)) {
            generalAnalysis = null;
        }
        super.onDestroy();
    }

    /**
     * Enables or greys the question-wise, sectional, time and comparative buttons; the brief
     * button is never changed here. A DTflag of "N" in any case gives disabled buttons and sets
     * test_uploaded to false; any other value enables the buttons and sets it to true.
     */
    public void setButtons() {
        // A missing row (the uploader deletes it once sent) gives null, which counts as uploaded.
        if ("N".equalsIgnoreCase(dbHelper.getValue("test_info", "DTflag", testInfoWhere()))) {
            test_uploaded = false;
            // Disable all the buttons.
            que_wise_btn.setEnabled(false);
            comparative_btn.setEnabled(false);
            sectional_btn.setEnabled(false);
            time_btn.setEnabled(false);

            // setBackground was added in API 16 (JELLY_BEAN); older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Do the Color change of the buttons.
                comparative_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
                time_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
                sectional_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
                que_wise_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
            } else {
                comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
                time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
                sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
                que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
            }
            // Grey text goes with the disabled background to mark the disabled state.
            comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
            que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
            sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
            time_btn.setTextColor(Color.parseColor("#BEBBBA"));

        } else {
            test_uploaded = true;
            que_wise_btn.setEnabled(true);
            comparative_btn.setEnabled(true);
            sectional_btn.setEnabled(true);
            time_btn.setEnabled(true);

            // Change the background of the buttons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
                time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
                sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
                que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            } else {
                comparative_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
                time_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
                sectional_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
                que_wise_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            }

            // Do the color changes.
            que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
            time_btn.setTextColor(Color.parseColor("#0086c5"));
            sectional_btn.setTextColor(Color.parseColor("#0086c5"));
            comparative_btn.setTextColor(Color.parseColor("#0086c5"));
        }
    }

    /**
     * Builds the WHERE clause for this test and user. For test_id "T1" and user_id "42" it gives:
     * test_id= 'T1' AND user_id= '42'.
     */
    private String testInfoWhere() {
        return "test_id= " + sqlLiteral(getIntent().getStringExtra("test_id"))
                + " AND user_id= " + sqlLiteral(SharedPrefManager.getPrefVal(this, "user_id"));
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so "a'b" becomes 'a''b'
     * and cannot end the literal early. A null value becomes the text 'null' through
     * String.valueOf.
     */
    private static String sqlLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the receiver stays active while
        // the activity is visible.
        registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and setButtons can change
     * the views directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "received....");
            if (intent.getAction().equals("TEST_UPLOADED")) {
                // Take care of the buttons .....
                setButtons();
            }
        }
    };

    /**
     * Builds the pages in pager order. The brief, sectional, time and comparative fragments share
     * one testIdBundle instance as their arguments. The question-wise fragment gets testBundle,
     * which also carries the language and mode values taken from the intent.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        briefAnalysisFragment = new BriefAnalysisFragment();

        Bundle testIdBundle = new Bundle();
        testIdBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testIdBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testIdBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testIdBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

        briefAnalysisFragment.setArguments(testIdBundle);

        testFrag = new TestViewFragmentNew();
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
        testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        testBundle.putInt("test_mode", 1);
        testBundle.putBoolean("boolFlag", false);
        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));

        testFrag.setArguments(testBundle);

        sectionalAnalysisFragment = new SectionalAnalysisFragment();
        sectionalAnalysisFragment.setArguments(testIdBundle);

        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(testIdBundle);

        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(testIdBundle);

        fList.add(briefAnalysisFragment);
        fList.add(testFrag);
        fList.add(sectionalAnalysisFragment);
        fList.add(timeAnalysisFragment);

        // This is the same "gen" test that hides comparative_btn in onCreate, so page 4 exists
        // only when that button is shown.
        if (!getIntent().getExtras().getString("test_id").contains("gen")) {
            fList.add(comparativeAnalysisFragment);
        }

        return fList;
    }

    /**
     * Puts every button back to its unselected look before onClick highlights one. When the test
     * is not uploaded, it returns right after the brief button's background, so the greyed buttons
     * keep their disabled background and text colour. That early return also skips the text colour
     * reset for brief_btn.
     */
    private void setButtonColors() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            brief_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            if (!test_uploaded) return;    // Check here if test_uploaded is not true return.
            comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
        } else {
            brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            if (!test_uploaded) return;
            comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        }
        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
        time_btn.setTextColor(Color.parseColor("#0086c5"));
        sectional_btn.setTextColor(Color.parseColor("#0086c5"));
        comparative_btn.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onClick(View view) {

        int sdkVersion = Build.VERSION.SDK_INT;
        // Each case resets all the buttons, gives the clicked one the selected background and
        // white text, then moves the pager to that page's index in getFragments order. Disabled
        // buttons get no clicks, so they never reach this code.
        switch (view.getId()) {
            case R.id.brief_analysis: {
                setButtonColors();
                // 16 is the JELLY_BEAN level that setButtons checks by name.
                if (sdkVersion < 16) {
                    brief_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);
                break;
            }

            case R.id.que_wise: {
                setButtonColors();
                if (sdkVersion < 16) {
                    que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;
            }

            case R.id.section_wise: {
                setButtonColors();
                if (sdkVersion < 16) {
                    sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            }

            case R.id.time_wise: {
                setButtonColors();
                if (sdkVersion < 16) {
                    time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                time_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(3);
                break;
            }

            case R.id.comparative_btn: {
                setButtonColors();
                if (sdkVersion < 16) {
                    comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                comparative_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(4);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled cases fall through to super, and its result is returned.
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                // Applied right after onBackPressed, so the closing screen slides out to the
                // right.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
            case R.id.action_home: {

                Intent intent = new Intent(GeneralAnalysisRemedial.this, B2bDashboard.class);
                // CLEAR_TOP closes the activities above an existing dashboard in the task, this
                // one included, instead of stacking a new dashboard on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, so the flag is already true when this activity finishes.
        Constants.isReloadRem = true;
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Loads the page just selected by calling its fragment's own loader. Index 4 can only come
        // up when the comparative page was added in getFragments.
        switch (position) {
            case 0: {
                briefAnalysisFragment.setData();
                CommonUtilities._Log(CommonUtilities.logs.e, "briefAnalysisFragment ", "briefAnalysisFragment ");
                break;
            }
            case 1: {
                testFrag.getInfo();
                CommonUtilities._Log(CommonUtilities.logs.e, "testFrag ", "testFrag ");
                break;
            }
            case 2: {
                sectionalAnalysisFragment.getSectionalAnalysis();
                CommonUtilities._Log(CommonUtilities.logs.e, "sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
                break;
            }
            case 3: {
                timeAnalysisFragment.getTimeAnalysis();
                CommonUtilities._Log(CommonUtilities.logs.e, "timeAnalysisFragment ", "timeAnalysisFragment ");
                break;
            }
            case 4: {
                comparativeAnalysisFragment.getData();
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
