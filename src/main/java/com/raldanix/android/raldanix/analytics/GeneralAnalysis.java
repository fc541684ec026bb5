/*
 * Displays a finished test's analysis as a pager of up to five fragments, with a row of buttons
 * choosing the page. onCreate reads the launching intent's extras, builds the fragments with their
 * argument bundles, and sets the adapter. onClick maps each button to a page index, and
 * onPageSelected then asks the fragment on that page to load its data. Upload state comes from the
 * DTflag column of the test_info row for this test and user. setButtons applies it, runs again
 * when a "TEST_UPLOADED" broadcast arrives, and leaves the outcome in test_uploaded for
 * setButtonColors to read.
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
import android.view.Menu;
import android.view.MenuInflater;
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

public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    Toolbar analysis_toolbar;
    /**
     * Static, so other code can reach the pager without a reference to this activity; every new
     * instance replaces it in onCreate.
     */
    public static NonSwipeableViewPager analysisPager;
    GeneralAnalysisAdapter adapter;
    Button brief_btn, que_wise_btn, sectional_btn, time_btn,comparative_btn;
    /**
     * Order in this list fixes the page indices used by onClick and onPageSelected: 0 brief, 1
     * question view, 2 sectional, 3 time, 4 comparative.
     */
    private List<Fragment> fragments = new ArrayList<>();
    String path;
    DBHelper dbHelper;
    public static LinearLayout generalAnalysis;
    BriefAnalysisFragment briefAnalysisFragment;
    TestViewFragmentNew testFrag;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    TimeAnalysisFragment timeAnalysisFragment;
    ComparativeAnalysisFragment comparativeAnalysisFragment;
    /**
     * Created in onCreate and filled in getFragments, so it must exist before getFragments runs.
     */
    Bundle testBundle;
    public static String testattempted_res = "";
    ProgressDialog pd;
    /**
     * Starts true, so setButtonColors restyles every button when there is no test_info row and
     * setButtons never runs.
     */
    boolean test_uploaded = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        testBundle = new Bundle();
        path = CommonUtilities.externalPath(this);
        dbHelper= CommonUtilities.getDBObject(this);
        analysisPager = findViewById(R.id.analysisPager);
        analysis_toolbar =  findViewById(R.id.analysis_toolbar);
        generalAnalysis = findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);
        // A missing extra here only leaves the title or subtitle unset, because the exception is
        // caught and logged.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        brief_btn = findViewById(R.id.brief_analysis);
        que_wise_btn =  findViewById(R.id.que_wise);
        sectional_btn =  findViewById(R.id.section_wise);
        time_btn = findViewById(R.id.time_wise);
        comparative_btn = findViewById(R.id.comparative_btn);
        // Test ids containing "gen" get no comparative button, and getFragments leaves out the
        // matching page, so index 4 does not exist for them.
        if(getIntent().getExtras().getString("test_id").contains("gen")){
            comparative_btn.setVisibility(View.GONE);
        }
        // Only the button is hidden; the sectional page is still built at index 2.
        if(getIntent().getExtras().getBoolean("show_sectional_analysis")){
            sectional_btn.setVisibility(View.VISIBLE);
        }else{
            sectional_btn.setVisibility(View.GONE);
        }
        // Fragments must be in the list before the adapter is made from it.
        fragments.addAll(getFragments());
        adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        // A limit of 5 keeps every page (at most five) alive once created, so the fragment fields
        // used in onPageSelected stay attached while switching.
        analysisPager.setOffscreenPageLimit(5);
        pd = new ProgressDialog(this);
        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);
        Constants.isFirstTimeBriefAnalysis = true;
        // The page listener is added after this, so no onPageSelected call happens for the first
        // page shown.
        analysisPager.setCurrentItem(0);
        analysisPager.addOnPageChangeListener(this);
        // Counts test_info rows for this test and the stored user. Single quotes are doubled so
        // they stay inside the SQL literal, e.g. a'b becomes 'a''b'. String.valueOf turns a null
        // value into the text "null". With no row, setButtons is skipped and the buttons keep
        // their layout styling.
        if(dbHelper.getFullCount("test_info"  , "test_id= '"+ String.valueOf(getIntent().getStringExtra("test_id")).replace("'", "''")+ "' AND user_id= '"+ String.valueOf(SharedPrefManager.getPrefVal(this,"user_id")).replace("'", "''")+ "'") > 0){
            setButtons();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Paired with the registration in onStart; the catch absorbs the
            // IllegalArgumentException thrown when the receiver is not currently registered.
            unregisterReceiver(receiver);
        }catch(Exception ex){
            ex.printStackTrace();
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
        if (analysisPager == findViewById(R.id.analysisPager)) {
            analysisPager = null;
        }
        if (generalAnalysis == findViewById(R.id.general_analysis_page)) {
            generalAnalysis = null;
        }
        super.onDestroy();
    }

    /**
     * When an upload finishes elsewhere, this re-reads DTflag through setButtons so the locked
     * buttons can be enabled without reopening the screen.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "received....");
            if(intent.getAction().equals("TEST_UPLOADED")){
                setButtons();
            }
        }
    };

    /**
     * DTflag equal to "N" in any letter case means the test is not uploaded yet. In that case the
     * question, sectional, time and comparative buttons are disabled and greyed, and test_uploaded
     * is set false; any other value enables them. The brief button is never changed here, so it
     * always stays usable. No row (the uploader deletes it once sent) counts as uploaded.
     */
    public void setButtons(){
        if("N".equalsIgnoreCase(dbHelper.getValue("test_info", "DTflag", "test_id= '"+ String.valueOf(getIntent().getStringExtra("test_id")).replace("'", "''")+ "' AND user_id= '"+ String.valueOf(SharedPrefManager.getPrefVal(this,"user_id")).replace("'", "''")+ "'"))){
            test_uploaded = false;
            que_wise_btn.setEnabled(false);
            comparative_btn.setEnabled(false);
            sectional_btn.setEnabled(false);
            time_btn.setEnabled(false);
            // setBackground exists from API 16 (JELLY_BEAN); older devices need the deprecated
            // setBackgroundDrawable, and both branches apply the same drawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                comparative_btn.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
                time_btn.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
                sectional_btn.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
                que_wise_btn.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
            } else{
                comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
                time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
                sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
                que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
            }
            comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
            que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
            sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
            time_btn.setTextColor(Color.parseColor("#BEBBBA"));
        }else{
            // Recorded so setButtonColors knows whether it may restyle these four buttons.
            test_uploaded = true;
            que_wise_btn.setEnabled(true);
            comparative_btn.setEnabled(true);
            sectional_btn.setEnabled(true);
            time_btn.setEnabled(true);
            // Same API split as above, with the test reversed; both branches set the same
            // drawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
                time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
                sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
                que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            }
            else{
                comparative_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
                time_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
                sectional_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
                que_wise_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            }
            que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
            time_btn.setTextColor(Color.parseColor("#0086c5"));
            sectional_btn.setTextColor(Color.parseColor("#0086c5"));
            comparative_btn.setTextColor(Color.parseColor("#0086c5"));
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
    }

    /**
     * Builds the page fragments in pager order. brief_bundle is one Bundle object used as the
     * arguments of the brief, sectional, time and comparative fragments, so a change made through
     * one of them is seen by all four.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        briefAnalysisFragment = new BriefAnalysisFragment();
        Bundle brief_bundle = new Bundle();
        brief_bundle.putString("test_id", getIntent().getStringExtra("test_id"));
        brief_bundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        brief_bundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        brief_bundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        briefAnalysisFragment.setArguments(brief_bundle);

        // The question view gets its own bundle, with language settings, test_mode 1, boolFlag
        // false and the no_entry_in_database flag copied from the intent.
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
        sectionalAnalysisFragment.setArguments(brief_bundle);

        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(brief_bundle);

        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(brief_bundle);

        fList.add(briefAnalysisFragment);
        fList.add(testFrag);
        fList.add(sectionalAnalysisFragment);
        fList.add(timeAnalysisFragment);
        // Appending last keeps the other indices fixed, so the list holds 4 entries for "gen"
        // tests and 5 otherwise.
        if(!getIntent().getExtras().getString("test_id").contains("gen")){
            fList.add(comparativeAnalysisFragment);
        }
        return fList;
    }
    /**
     * Resets buttons to the unselected style before onClick highlights one. The brief button is
     * always reset. If test_uploaded is false it returns at once, so the other four keep the grey
     * look from setButtons and no text colours are changed; for example, clicking brief while not
     * uploaded only resets brief's background and then turns it white again in onClick.
     */
    private void setButtonColors() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            brief_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            if(!test_uploaded)
                return;
            comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
        }
        else{
            brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            if(!test_uploaded)
                return;
            comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        }
        // Reached only when test_uploaded is true, so every button's text returns to the
        // unselected colour.
        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
        time_btn.setTextColor(Color.parseColor("#0086c5"));
        sectional_btn.setTextColor(Color.parseColor("#0086c5"));
        comparative_btn.setTextColor(Color.parseColor("#0086c5"));
    }
    /**
     * Each case first resets all styling, then marks the clicked button with
     * pack_selected_btn_states and white text, then moves the pager to its index. Moving to a
     * different page fires onPageSelected, which loads that page's data. Clicking the button of
     * the page already shown does not fire it, because ViewPager only reports a selection when the
     * item changes.
     */
    @Override
    public void onClick(View V) {
        int sdk_version= android.os.Build.VERSION.SDK_INT;
        switch (V.getId()){
            case R.id.brief_analysis:
                setButtonColors();
                if(sdk_version < Build.VERSION_CODES.JELLY_BEAN){
                    brief_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                }else{
                    brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);
                break;
            case R.id.comparative_btn:
                setButtonColors();
                if(sdk_version < Build.VERSION_CODES.JELLY_BEAN){
                    comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                }else{
                    comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                comparative_btn.setTextColor(Color.WHITE);
                // Index 4 exists only when the comparative fragment was added; for "gen" tests
                // this button is hidden, so this case is not reached from the screen.
                analysisPager.setCurrentItem(4);
                break;
            case R.id.que_wise:
                setButtonColors();
                if(sdk_version < Build.VERSION_CODES.JELLY_BEAN){
                    que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                }else{
                    que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;
            case R.id.section_wise:
                setButtonColors();
                if(sdk_version < Build.VERSION_CODES.JELLY_BEAN){
                    sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                }else{
                    sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                setButtonColors();
                if(sdk_version < Build.VERSION_CODES.JELLY_BEAN){
                    time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                }else{
                    time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                time_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Adds the menu holding action_home to the toolbar.
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // CLEAR_TOP with NEW_TASK brings back an existing dashboard and finishes the
            // activities above it, this screen included; otherwise a new dashboard is started.
            case R.id.action_home:
                Intent i = new Intent(this,B2bDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // The toolbar up arrow acts like the back key; both paths use the same slide
            // animation.
            case android.R.id.home:
                onBackPressed();
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // Every item, handled or not, still goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by ViewPager.OnPageChangeListener; nothing is needed on scroll.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Loads data lazily: a fragment fetches or refreshes its content only when its page becomes
     * current. The fragment fields set in getFragments must be non-null by then. Case 4 is reached
     * only when the comparative page was added.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i){
            case 0:
                // Page 0 receives no call on first display (see onCreate), so this runs only when
                // returning to it from another page.
                briefAnalysisFragment.setData();
                CommonUtilities._Log(CommonUtilities.logs.e, "briefAnalysisFragment ", "briefAnalysisFragment ");
                break;
            case 1:
                testFrag.getInfo();
                CommonUtilities._Log(CommonUtilities.logs.e, "testFrag ", "testFrag ");
                break;
            case 2:
                sectionalAnalysisFragment.getSectionalAnalysis();
                CommonUtilities._Log(CommonUtilities.logs.e, "sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
                break;
            case 3:
                timeAnalysisFragment.getTimeAnalysis();
                CommonUtilities._Log(CommonUtilities.logs.e, "timeAnalysisFragment ", "timeAnalysisFragment ");
                break;
            case 4:
                comparativeAnalysisFragment.getData();
                break;
        }
    }

    /**
     * Required by the interface; scroll state changes need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
