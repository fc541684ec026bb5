/*
 * Drives a category screen. It reads the category id and name from the launching intent, asks the
 * server for banners and exam-level data, and fills a scrollable page of sections from the JSON
 * replies. Every request goes through executeQuery, and every reply comes back through
 * getWebResponse, which switches on the service type tag and passes the parsed data to
 * setPlanPricing, setExamLevel, setLevel, setSubCat and setTopic. The exam-level reply carries
 * nested JSON for each level's free tests and sub-categories, so the first level and its first
 * sub-category render with no further calls; picking another level or sub-category re-requests
 * only that slice. Selection fields (examLevelPos, examLevelId, subCatPos, subId, subCatId,
 * displayType) link the click handlers, the request bodies and the reply parsers. onResume
 * registers a connectivity receiver that onPause unregisters, and it can reload the current
 * selection.
 */
package com.raldanix.android.raldanix.new_category_design;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.backgroundservices.BackgroundUploading;
import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.SearchTests;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.customViews.SnapHelperOneByOne;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.OrderHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryBannerAdapter;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryExamLevelAdapter;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryPlanPricingAdapter;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryTestListAdapter;
import com.raldanix.android.raldanix.new_category_design.adapters.SubCatAdapter;
import com.raldanix.android.raldanix.new_category_design.bean.BannerHandler;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryTestListHandler;
import com.raldanix.android.raldanix.new_category_design.bean.ExamLevelHandler;
import com.raldanix.android.raldanix.new_category_design.bean.PlanPricingHandler;
import com.raldanix.android.raldanix.new_category_design.bean.SubCatHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own banner, exam-level, sub-category, plan-pricing and test-list
 * adapters, for the home icon and for SearchView queries. Each adapter calls back into this
 * activity with a position, and that position is used as an index into the matching list field.
 */
public class CategoryDetailModel extends CategoryDetailController implements SearchView.OnQueryTextListener,
        OnWebServiceResult, CategoryBannerAdapter.ClickListener, CategoryExamLevelAdapter.OnSubCatItemClickListener, SubCatAdapter.OnSubCatClickListener, CategoryPlanPricingAdapter.OnPlanPricingClickListener, View.OnClickListener, CategoryTestListAdapter.OnTestListItemClickListener {

    /**
     * Used as the log tag in the reply parsers, so their log lines carry this class's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Request kinds that executeQuery switches on and that serviceType remembers. Replies are not
     * routed by these ints; they are routed by the matching CommonUtilities.SERVICE_TYPE value
     * handed to each request.
     */
    public static final int EXAM_LEVEL_SERVICE = 1;
    private final int BANNER_SERVICE = 2;
    public static final int EXAM_SUB_LEVEL_SERVICE = 3;
    public static final int EXAM_LEVEL_TOPIC_SERVICE = 4;

    private TextView tvCategoryText, tvRating;

    /**
     * Section containers. The reply parsers toggle each one between VISIBLE and GONE depending on
     * whether the parsed list has entries, so a section with no data takes no space.
     */
    private View vCatBanner, vExamLevel, vPlanPriceList, vFreeTestHeading, vFreeTest, vSubCatList, vTopicList, vFeaturedTestHeading;

    private AlertDialog categoryTextDialog;

    private RecyclerView recyclerViewSubCatList, recyclerViewTopicList, recyclerViewBanner, recyclerViewPlanPriceList, recyclerViewFreeTest, recyclerViewExamLevel;

    private NestedScrollView scrollView;

    private ImageButton ibLeftSlide, ibRightSlide;

    /**
     * Holds only the most recently started request. executeQuery overwrites it on every call, and
     * onDestroy cancels whatever request it points to at that moment.
     */
    private CallAddr service;

    private LinearLayoutManager bannerLayoutManager;

    /**
     * Rebuilt from scratch on every executeQuery, so fields from an earlier request never leak
     * into the next body. The banner failure path also sends it in the error report.
     */
    private FormBody.Builder body;

    /**
     * Replaced wholesale each time setSubCat runs. The click and reload handlers check an index
     * against its size before use, because a new reply can shorten it.
     */
    private List<SubCatHandler> subCatList;

    private List<CategoryTestListHandler> topicList;

    private List<PlanPricingHandler> planPriceList;

    /**
     * Filled by setExamLevel. An EXAM_SUB_LEVEL reply writes new sub_cat and free_tests text into
     * the entry at examLevelPos, so the list doubles as the cache for each level's nested JSON.
     */
    private List<ExamLevelHandler> examLevelList;

    private SubCatAdapter subCatAdapter;

    private CategoryPlanPricingAdapter categoryPlanPricingAdapter;

    /**
     * Two instances of the same adapter class. The free-test one is built with the flag true, the
     * topic one with false, and only the topic adapter gets this activity as its click listener.
     */
    private CategoryTestListAdapter categoryFreeTestAdapter, topicListAdapter;

    private CategoryExamLevelAdapter categoryExamLevelAdapter;

    /**
     * categoryId and categoryName come from the intent. The other three describe the selected
     * sub-category; displayType "m", in any letter case, makes setTopic use view type 1 and any
     * other value view type 2.
     */
    private String categoryId, categoryName, subCatId, displayType;

    /**
     * examLevelId and subId go into request bodies. examLevelPos and subCatPos record what was
     * selected, so a reply or a reload in onResume can find the right list entry again.
     */
    private int subId, examLevelPos, subCatPos, examLevelId;

    /**
     * Kept as a field so bannerItemClicked can look up the tapped banner by adapter position.
     */
    private ArrayList<BannerHandler> bannerList;

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Model", "CategoryDetailModel activity created");
        categoryName = getIntent().getStringExtra("cat_name");

        categoryId = getIntent().getStringExtra("cat_id");

        CommonUtilities._Log(CommonUtilities.logs.e, "Model", "CategoryDetailModel categoryName=" + categoryName + " categoryId=" + categoryId);

        scrollView = findViewById(R.id.scroll_view);
        // The whole page stays hidden until an EXAM_LEVEL_SERVICE reply with success 1 makes it
        // visible. Any failure of that reply hides it again.
        scrollView.setVisibility(View.GONE);

        vExamLevel = findViewById(R.id.v_exam_level);
        vExamLevel.setVisibility(View.GONE);
        TextView tvSearchBar = vExamLevel.findViewById(R.id.tv_search_bar);
        recyclerViewExamLevel = vExamLevel.findViewById(R.id.recycler_view);

        // The search bar sits inside the exam-level container, so it appears only when that
        // container is shown.
        tvSearchBar.setOnClickListener(SearchBarListener);

        vPlanPriceList = findViewById(R.id.v_plan_pricing);
        recyclerViewPlanPriceList = vPlanPriceList.findViewById(R.id.recycler_view);

        vFreeTestHeading = findViewById(R.id.v_free_test_heading);
        TextView tvFreeTestHeading = vFreeTestHeading.findViewById(R.id.tv_heading);
        tvFreeTestHeading.setText("Free Tests");

        CommonUtilities.setTypeface(this, tvFreeTestHeading, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

        vFreeTest = findViewById(R.id.v_free_test);
        recyclerViewFreeTest = vFreeTest.findViewById(R.id.recycler_view);

        vFeaturedTestHeading = findViewById(R.id.v_featured_test_heading);
        TextView tvFeaturedHeading = vFeaturedTestHeading.findViewById(R.id.tv_heading);
        tvFeaturedHeading.setText("Featured Tests");

        CommonUtilities.setTypeface(this, tvFeaturedHeading, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

        vSubCatList = findViewById(R.id.v_sub_cat_list);
        recyclerViewSubCatList = vSubCatList.findViewById(R.id.recycler_view);
        // Only the sub-category row gets this background; the other lists keep the default from
        // the shared layout.
        recyclerViewSubCatList.setBackground(ContextCompat.getDrawable(this, R.drawable.category_topic_bg_shape));

        vTopicList = findViewById(R.id.v_topic_list);
        recyclerViewTopicList = vTopicList.findViewById(R.id.recycler_view);
    }

    @Override
    protected void setCategoryBanner() {
        vCatBanner = findViewById(R.id.v_cat_banner);
        recyclerViewBanner = vCatBanner.findViewById(R.id.recycler_view_banner);
        ibLeftSlide = vCatBanner.findViewById(R.id.ib_left_slide);
        ibRightSlide = vCatBanner.findViewById(R.id.ib_right_slide);

        executeQuery(BANNER_SERVICE);

        // Only a BANNER_SERVICE reply with success 1 makes the banner section visible; a failed
        // reply hides it again.
        vCatBanner.setVisibility(View.GONE);
    }

    @Override
    protected void setToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvCategoryText = findViewById(R.id.tv_category_text);
        TextView tvHomeIcon = findViewById(R.id.tv_home_ic);
        tvRating = findViewById(R.id.tv_rating);

        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Taps on the home icon go to onClick, which jumps to the dashboard screen.
        tvHomeIcon.setOnClickListener(this);

        CommonUtilities.setTypeface(this, tvHomeIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tvRating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

        executeQuery(EXAM_LEVEL_SERVICE);
    }

    /**
     * Builds a two-part label: a yellow star, a space, then the rating, both at the text_14 size.
     * For example "4.3" becomes "★ 4.3" with only the star coloured. A null or empty rating hides
     * the label, so no lone star is ever shown.
     */
    private void setRatingString(String rating) {
        if (!TextUtils.isEmpty(rating)) {
            tvRating.setVisibility(View.VISIBLE);
            SpannableString star = new SpannableString("\u2605");
            // SPAN_EXCLUSIVE_INCLUSIVE lets the size span grow over text typed at its end. That
            // does not matter here, because the text is only read back after the builder joins the
            // pieces.
            star.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_14)), 0, star.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            star.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc600")), 0, star.length(), 0);

            SpannableString ratingText = new SpannableString(rating);
            ratingText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_14)), 0, ratingText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The builder copies the spans of each appended SpannableString, so the star keeps its
            // colour and both parts keep their size.
            SpannableStringBuilder finalString = new SpannableStringBuilder(star).append(" ").append(ratingText);

            tvRating.setText(finalString);
        } else {
            tvRating.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remembers the last request kind so that the Retry button in showAlert can repeat it.
     * Whichever executeQuery call ran last wins, unless a banner or exam-level reply fails, which
     * stores its own kind so that Retry re-sends the request that failed.
     */
    private int serviceType = 1;

    /**
     * Stores the kind first, so a no-network alert raised below already has the right kind for
     * Retry. Every body carries category_id and user_id. The sub-level kind adds exam_level_id,
     * and the topic kind adds exam_level_id and sub_id. Only the banner request runs without a
     * loader.
     */
    private void executeQuery(int serviceType) {
        this.serviceType = serviceType;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", categoryId);
            switch (serviceType) {
                case EXAM_LEVEL_SERVICE:
                    body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    // The exam-level and sub-level requests post to the same action. They differ
                    // only in the exam_level_id field and in the SERVICE_TYPE tag, which decides
                    // which branch of getWebResponse parses the reply.
                    service = new CallAddr(CategoryDetailModel.this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level", body, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_SERVICE, this);
                    // The loader is given the request object, so the helper can tie the dialog to
                    // that call.
                    CommonUtilities.showLoading(CategoryDetailModel.this, "Please wait...", service, false);
                    break;
                case BANNER_SERVICE:
                    body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    service = new CallAddr(CategoryDetailModel.this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category&action=banner", body, CommonUtilities.SERVICE_TYPE.BANNER_SERVICE, this);
                    break;
                case EXAM_SUB_LEVEL_SERVICE:
                    body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    // Turns the int id into form text; for example, exam level 12 is sent as "12".
                    body.add("exam_level_id", "" + examLevelId);
                    service = new CallAddr(CategoryDetailModel.this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level", body, CommonUtilities.SERVICE_TYPE.EXAM_SUB_LEVEL_SERVICE, this);
                    CommonUtilities.showLoading(CategoryDetailModel.this, "Loading...", service, false);
                    break;
                case EXAM_LEVEL_TOPIC_SERVICE:
                    body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    body.add("exam_level_id", "" + examLevelId);
                    body.add("sub_id", "" + subId);
                    service = new CallAddr(CategoryDetailModel.this, CommonUtilities.getDomainOneUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level_topic", body, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_TOPIC_SERVICE, this);
                    CommonUtilities.showLoading(CategoryDetailModel.this, "Loading...", service, false);
                    break;
            }

            // Runs for every kind that matched above. Without network no request object is built
            // or started, and the alert offers Retry instead.
            service.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "executeQuery", "no network");
            showAlert(Constants.NO_NETWORK);
        }

    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service, boolean success) {
        JSONObject jsonObject, testListObject;
        JSONArray jsonArray;
        switch (service) {
            // Also reached without any network call: setLevel feeds a level's cached free-test
            // JSON through here, so that text must be a full reply object with "success" and
            // "test_list", not a bare array.
            case FREE_TEST_SERVICE:
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        jsonArray = jsonObject.getJSONArray("test_list");
                        List<CategoryTestListHandler> freeTestList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            testListObject = jsonArray.getJSONObject(i);
                            CategoryTestListHandler testList = new CategoryTestListHandler();
                            testList.setTest_id(testListObject.getString("test_id"));
                            testList.setTest_name(testListObject.getString("test_name"));
                            testList.setNum_ques(testListObject.getInt("num_ques"));
                            testList.setTotal_time(testListObject.getInt("total_time"));
                            testList.setDate(testListObject.getString("date"));
                            testList.setTtaken_id(testListObject.getString("ttaken_id"));
                            testList.setTest_type(testListObject.getInt("test_type"));
                            testList.setLang(testListObject.getInt("lang"));
                            testList.setQ_ids(testListObject.getString("q_ids"));
                            testList.setOffline_online(testListObject.getInt("offline_online"));
                            testList.setHandle(testListObject.getInt("handle"));
                            testList.setIs_header(testListObject.getInt("is_header"));
                            testList.setMobile_site_url(testListObject.getString("mobile_site_url"));
                            // Free tests are always shown unlocked, with view type 1 and no link,
                            // whatever the server sends. Only is_challenge is optional, defaulting
                            // to 0.
                            testList.setLocked(0);
                            testList.setViewType(1);
                            testList.setLink("");
                            testList.setIs_challenge(testListObject.has("is_challenge") ? testListObject.getInt("is_challenge") : 0);
                            freeTestList.add(testList);
                        }

                        if (freeTestList.size() > 0) {
                            vFreeTestHeading.setVisibility(View.VISIBLE);
                            vFreeTest.setVisibility(View.VISIBLE);
                            // The adapter and its layout manager are created once, on the first
                            // non-empty list. Later lists replace the data through notifyData,
                            // after clearing the old row views.
                            if (categoryFreeTestAdapter == null) {
                                categoryFreeTestAdapter = new CategoryTestListAdapter(this, freeTestList, categoryId, categoryName, true);
                                recyclerViewFreeTest.setAdapter(categoryFreeTestAdapter);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                                recyclerViewFreeTest.setLayoutManager(linearLayoutManager);
                            } else {
                                recyclerViewFreeTest.removeAllViews();
                                categoryFreeTestAdapter.notifyData(freeTestList);
                            }
                        } else {
                            // An empty test_list hides the heading and the list together, so a
                            // heading never appears with nothing under it.
                            vFreeTestHeading.setVisibility(View.GONE);
                            vFreeTest.setVisibility(View.GONE);
                        }
                    } else {
                        vFreeTestHeading.setVisibility(View.GONE);
                        vFreeTest.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "FreeTest", "e=" + e.getMessage());
                    showAlert("Something went wrong.");
                }
                break;
            case EXAM_LEVEL_SERVICE:
                try {
                    jsonObject = new JSONObject(response);
                    // On success the page is shown, the title and rating are filled in, plans are
                    // parsed, and then the levels are parsed. Level parsing goes on to render
                    // level 0's free tests, sub-categories and topics, and the loader is hidden
                    // only after all of that.
                    if (jsonObject.getInt("success") == 1) {

                        scrollView.setVisibility(View.VISIBLE);
                        vExamLevel.setVisibility(View.VISIBLE);

                        String rating = "";
                        // rating is optional. When it is absent it stays "", and setRatingString
                        // then hides the rating label.
                        if (jsonObject.has("rating")) {
                            rating = jsonObject.getString("rating");
                        }

                        tvCategoryText.setText(categoryName);

                        setRatingString(rating);

                        CommonUtilities.setTypeface(this, tvCategoryText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

                        // getJSONArray throws if "plans" is missing. The catch below then shows
                        // the alert and hides the page, even if the rating and title were already
                        // set.
                        setPlanPricing(jsonObject.getJSONArray("plans"));

                        setExamLevel(jsonObject);

                        CommonUtilities.hideLoading();
                    } else {
                        CommonUtilities.hideLoading();
                        scrollView.setVisibility(View.GONE);
                        // Pins Retry to the exam-level request, so pressing it reloads the whole
                        // page rather than the last request that ran.
                        serviceType = EXAM_LEVEL_SERVICE;
                        showAlert(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtilities.hideLoading();
                    serviceType = EXAM_LEVEL_SERVICE;
                    showAlert("Something went wrong.");
                    scrollView.setVisibility(View.GONE);
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, "EXAM_LEVEL_SERVICE e=" + e.toString());
                }
                break;
            case EXAM_SUB_LEVEL_SERVICE:
                // The loader is hidden before anything else, so it goes away even for an empty
                // reply. An empty reply is then skipped with no alert.
                CommonUtilities.hideLoading();
                if (!response.isEmpty()) {
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // Writes the fresh nested JSON into the level chosen in
                            // examLevelItemClicked, then re-renders from that cache. A later
                            // setLevel for the same position uses this newer data.
                            examLevelList.get(examLevelPos).setSub_cat(jsonObject.getString("sub_cat"));

                            examLevelList.get(examLevelPos).setFree_tests(jsonObject.getString("free_tests"));

                            setLevel(examLevelPos);

                        } else {
                            showAlert(jsonObject.getString("message"));
                        }

                    } catch (Exception e) {
                        showAlert("Something went wrong.");
                        CommonUtilities._Log(CommonUtilities.logs.e, TAG, "EXAM_LEVEL_SERVICE e=" + e.toString());
                    }
                }
                break;
            case EXAM_LEVEL_TOPIC_SERVICE:
                CommonUtilities.hideLoading();
                if (!response.isEmpty()) {
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // The reply's display_type replaces the value copied from the
                            // sub-category, and it must be set before setTopic, which reads it for
                            // every row.
                            displayType = jsonObject.getString("display_type");

                            setTopic(jsonObject.getString("topic_list"));

                        } else {
                            showAlert(jsonObject.getString("message"));
                        }

                    } catch (Exception e) {
                        showAlert("Something went wrong.");
                        CommonUtilities._Log(CommonUtilities.logs.e, TAG, "EXAM_LEVEL_TOPIC_SERVICE e=" + e.toString());
                    }
                }
                break;
            case BANNER_SERVICE:
                try {
                    // Every banner field is optional. Missing ints become 0 and missing strings
                    // become "", so a partial banner still parses.
                    BannerHandler bannerHandler;
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        vCatBanner.setVisibility(View.VISIBLE);
                        jsonArray = jsonObject.getJSONArray("data");
                        bannerList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // jsonObject is reused for each array element. By the end of the loop
                            // it no longer points to the top-level reply, but it is not read again
                            // on this path.
                            jsonObject = jsonArray.getJSONObject(i);
                            bannerHandler = new BannerHandler();
                            bannerHandler.setBanner_type(jsonObject.has("banner_type") ? jsonObject.getInt("banner_type") : 0);
                            bannerHandler.setImage(jsonObject.has("image") ? jsonObject.getString("image") : "");
                            bannerHandler.setGroup_id(jsonObject.has("group_id") ? jsonObject.getString("group_id") : "");
                            bannerHandler.setMonths(jsonObject.has("months") ? jsonObject.getString("months") : "");
                            bannerHandler.setPrice(jsonObject.has("price") ? jsonObject.getString("price") : "");
                            bannerHandler.setProduct_id(jsonObject.has("product_id") ? jsonObject.getString("product_id") : "");
                            bannerHandler.setPack_date(jsonObject.has("pack_date") ? jsonObject.getString("pack_date") : "");
                            bannerHandler.setName(jsonObject.has("name") ? jsonObject.getString("name") : "");
                            bannerHandler.setDesc(jsonObject.has("desc") ? jsonObject.getString("desc") : "");
                            bannerHandler.setLink(jsonObject.has("link") ? jsonObject.getString("link") : "");
                            bannerHandler.setTitle(jsonObject.has("title") ? jsonObject.getString("title") : "");

                            bannerList.add(bannerHandler);
                        }
                        // The adapter, snap helper and horizontal layout manager are rebuilt on
                        // every successful banner reply. With an empty data array the section is
                        // still visible, but no adapter is attached.
                        if (bannerList.size() > 0) {
                            recyclerViewBanner.setVisibility(View.VISIBLE);
                            CategoryBannerAdapter bannerAdapter = new CategoryBannerAdapter(this, bannerList);
                            recyclerViewBanner.setAdapter(bannerAdapter);
                            // Snaps the carousel so that a fling settles on a single banner.
                            SnapHelperOneByOne snapHelper = new SnapHelperOneByOne();
                            snapHelper.attachToRecyclerView(recyclerViewBanner);
                            bannerLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                            recyclerViewBanner.setLayoutManager(bannerLayoutManager);
                            bannerAdapter.setClickListener(this);

                            ibRightSlide.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (recyclerViewBanner.getAdapter() != null && recyclerViewBanner.getLayoutManager() != null) {
                                        if (bannerLayoutManager.findLastVisibleItemPosition() == recyclerViewBanner.getAdapter().getItemCount()) {
                                            recyclerViewBanner.getLayoutManager().smoothScrollToPosition(recyclerViewBanner, null, recyclerViewBanner.getAdapter().getItemCount() - 1);
                                        } else {
                                            // Advances one banner past the last visible one; for
                                            // example, with banners 0 and 1 visible it scrolls to
                                            // 2.
                                            recyclerViewBanner.getLayoutManager().smoothScrollToPosition(recyclerViewBanner, null, bannerLayoutManager.findLastVisibleItemPosition() + 1);
                                        }
                                    }
                                }
                            });

                            ibLeftSlide.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (recyclerViewBanner.getAdapter() != null && recyclerViewBanner.getLayoutManager() != null) {
                                        // Steps back one banner. With banner 1 first visible it
                                        // scrolls to 0, and with banner 5 it scrolls to 4. When
                                        // the first visible position is 0, or RecyclerView's
                                        // no-position value of -1, nothing happens.
                                        if (bannerLayoutManager.findFirstVisibleItemPosition() == 1) {
                                            recyclerViewBanner.getLayoutManager().smoothScrollToPosition(recyclerViewBanner, null, 0);
                                        } else {
                                            if ((bannerLayoutManager.findFirstVisibleItemPosition() - 1) >= 0) {
                                                recyclerViewBanner.getLayoutManager().smoothScrollToPosition(recyclerViewBanner, null, bannerLayoutManager.findFirstVisibleItemPosition() - 1);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        vCatBanner.setVisibility(View.GONE);
                        // Pins Retry to the banner request, so a failed banner load can be retried
                        // even after other requests have run.
                        serviceType = BANNER_SERVICE;
                        showAlert(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    serviceType = BANNER_SERVICE;
                    showAlert("Something went wrong.");
                    vCatBanner.setVisibility(View.GONE);
                    // Reports the last request object, its body and the raw reply along with the
                    // exception.
                    CommonUtilities.sendErrorReport(this, service, body, response, e);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Parses the exam_level entry into examLevelList. getString returns the text of the value even
     * when it is a nested array, and new JSONArray parses that text again. The required keys are
     * exam_level_id, exam_level_name and exam_level_name_hindi; sub_cat and free_tests default to
     * "".
     */
    private void setExamLevel(JSONObject jsonObject) {
        try {
            JSONObject object;
            JSONArray jsonArray = new JSONArray(jsonObject.getString("exam_level"));
            examLevelList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                ExamLevelHandler examLevelHandler = new ExamLevelHandler();
                examLevelHandler.setExam_level_id(object.getInt("exam_level_id"));
                examLevelHandler.setExam_level_name(object.getString("exam_level_name"));
                examLevelHandler.setExam_level_name_hindi(object.getString("exam_level_name_hindi"));
                examLevelHandler.setSub_cat(object.has("sub_cat") ? object.getString("sub_cat") : "");
                examLevelHandler.setFree_tests(object.has("free_tests") ? object.getString("free_tests") : "");

                examLevelList.add(examLevelHandler);
            }

            if (examLevelList.size() > 0) {
                // With a single level the tab row is hidden, but that level is still rendered
                // through setLevel below.
                recyclerViewExamLevel.setVisibility(examLevelList.size() > 1 ? View.VISIBLE : View.GONE);
                categoryExamLevelAdapter = new CategoryExamLevelAdapter(this, examLevelList);
                recyclerViewExamLevel.setAdapter(categoryExamLevelAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                recyclerViewExamLevel.setLayoutManager(layoutManager);
                categoryExamLevelAdapter.setClickListener(this);

                // Always renders the first level. examLevelPos is not changed here, and its
                // default of 0 matches this first load.
                setLevel(0);
            } else {
                recyclerViewExamLevel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
            recyclerViewExamLevel.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "setSubCat e=" + e.toString());
        }
    }

    /**
     * Sets examLevelId for later requests, then renders the level's cached free tests and
     * sub-categories. pos must be a valid index into examLevelList; callers check this, or pass 0
     * only after a non-empty parse.
     */
    private void setLevel(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "asd", "asd0=" + pos);
        examLevelId = examLevelList.get(pos).getExam_level_id();
        if (!TextUtils.isEmpty(examLevelList.get(pos).getFree_tests())) {
            // No network call happens here. The free-test JSON cached on the level is passed
            // through getWebResponse as if it were a FREE_TEST_SERVICE reply, so both paths share
            // one parser. An empty string hides the free-test section instead.
            getWebResponse(examLevelList.get(pos).getFree_tests(), CommonUtilities.SERVICE_TYPE.FREE_TEST_SERVICE, true);
        } else {
            vFreeTestHeading.setVisibility(View.GONE);
            vFreeTest.setVisibility(View.GONE);
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "asd", "asd1=" + pos);
        // Runs even when the free-test section is hidden. An empty sub_cat hides the sub-category
        // and topic sections.
        setSubCat(examLevelList.get(pos).getSub_cat());
    }

    @Override
    public void bannerItemClicked(View v, int pos) {
        // pos comes from the banner adapter and indexes the list that the adapter was built with.
        BannerHandler bannerHandler = bannerList.get(pos);
        switch (bannerHandler.getBanner_type()) {
            case 1:
                // Type 1 stores a one-item order list, serialised with Gson, under "selectedPacks"
                // in shared preferences; nothing is opened from here. For example, a banner priced
                // "499" stores price 499.
                List<OrderHandler> orderProductArrayList = new ArrayList<>();
                OrderHandler orderHandler = new OrderHandler();
                orderHandler.setName(bannerHandler.getName());
                orderHandler.setDdate(bannerHandler.getPack_date());
                // The banner price must be an integer string. A missing price becomes "" at parse
                // time, and a banner whose price is not an integer is ignored.
                try {
                    orderHandler.setPrice(Integer.parseInt(bannerHandler.getPrice()));
                } catch (NumberFormatException e) {
                    return;
                }
                orderHandler.setId(bannerHandler.getProduct_id());
                orderHandler.setGroup_id(bannerHandler.getGroup_id());
                orderHandler.setMonth(bannerHandler.getMonths());

                orderProductArrayList.add(orderHandler);
                SharedPrefManager.setPrefVal(this, "selectedPacks", new Gson().toJson(orderProductArrayList));

                break;
            case 2:
                // Type 2 opens the banner's link with its title as the header, but only when a
                // connection is present. Any other banner type does nothing.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    Intent bannerIntent = new Intent(this, WebLinkNew.class);
                    bannerIntent.putExtra("link", bannerHandler.getLink());
                    bannerIntent.putExtra("header_text", bannerHandler.getTitle());
                    startActivity(bannerIntent);
                } else {
                    CommonUtilities.showDialog(this, "", Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    public void examLevelItemClicked(View v, int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Click", "examLevelItemClicked");
        if (pos >= 0 && examLevelList != null && examLevelList.size() > pos) {
            if (categoryExamLevelAdapter != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "after Click", "examLevelItemClicked");

                ExamLevelHandler examLevelHandler = examLevelList.get(pos);

                categoryExamLevelAdapter.setSelection(pos);

                CommonUtilities._Log(CommonUtilities.logs.e, "after Click", "free tests=" + examLevelHandler.getFree_tests());

                // Both values must be stored before the request: examLevelId goes into the body,
                // and the reply writes back into the entry at examLevelPos.
                examLevelPos = pos;
                examLevelId = examLevelHandler.getExam_level_id();

                executeQuery(EXAM_SUB_LEVEL_SERVICE);
            }
        }
    }

    /**
     * Parses the sub-category JSON and selects the first entry. A null or empty string is read as
     * "[]", which hides the featured heading, the sub-category row and the topic list, and returns
     * before anything is selected.
     */
    private void setSubCat(String data) {
        try {
            JSONObject object;
            JSONArray jsonArray = new JSONArray(TextUtils.isEmpty(data) ? "[]" : data);
            subCatList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                SubCatHandler subCatHandler = new SubCatHandler();
                // sub_id, sub_cat_name, sub_cat_id, refer_id and display_type are required.
                // topic_list defaults to "", which setTopic reads as an empty list.
                subCatHandler.setSub_id(object.getInt("sub_id"));
                subCatHandler.setSub_cat_name(object.getString("sub_cat_name"));
                subCatHandler.setSub_cat_id(object.getString("sub_cat_id"));

                subCatHandler.setRefer_id(object.getInt("refer_id"));
                subCatHandler.setDisplay_type(object.getString("display_type"));
                subCatHandler.setTopic_list(object.has("topic_list") ? object.getString("topic_list") : "");

                subCatList.add(subCatHandler);
            }

            if (subCatList.size() > 0) {
                vFeaturedTestHeading.setVisibility(View.VISIBLE);
                vSubCatList.setVisibility(View.VISIBLE);

                // The adapter and its click listener are set up once; later calls only swap the
                // data.
                if (subCatAdapter != null) {
                    subCatAdapter.notifyData(subCatList);
                } else {
                    subCatAdapter = new SubCatAdapter(this, subCatList);
                    recyclerViewSubCatList.setAdapter(subCatAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                    recyclerViewSubCatList.setLayoutManager(linearLayoutManager);
                    subCatAdapter.setClickListener(this);
                }
            } else {
                vFeaturedTestHeading.setVisibility(View.GONE);
                vSubCatList.setVisibility(View.GONE);
                vTopicList.setVisibility(View.GONE);
                return;
            }

            // Copies the first sub-category's values into the shared fields so that a later topic
            // request or a test tap uses them. subCatPos is not changed here.
            displayType = subCatList.get(0).getDisplay_type();
            subCatId = subCatList.get(0).getSub_cat_id();
            subId = subCatList.get(0).getSub_id();

            subCatAdapter.setSelection(0);

            // The first sub-category's topics come from its cached topic_list, so no
            // EXAM_LEVEL_TOPIC_SERVICE call is made for it.
            setTopic(subCatList.get(0).getTopic_list());

        } catch (JSONException e) {
            e.printStackTrace();
            showAlert("Something went wrong.");
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "setExamLevel e=" + e.toString());
        }
    }

    /**
     * Parses topic rows into topicList and shows or hides the topic section. displayType must be
     * non-null before this runs, because equalsIgnoreCase is called on it for every row. A null or
     * empty string is read as "[]" and hides the section.
     */
    private void setTopic(String data) {
        try {
            JSONObject object;
            JSONArray jsonArray = new JSONArray(TextUtils.isEmpty(data) ? "[]" : data);
            topicList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                CategoryTestListHandler testList = new CategoryTestListHandler();
                testList.setAttempted_time((object.has("attempted_time")) ? object.getString("attempted_time") : "");
                testList.setTest_id(object.getString("test_id"));
                testList.setTest_name(object.getString("test_name"));
                testList.setNum_ques(object.getInt("num_ques"));
                testList.setTotal_time(object.getInt("total_time"));
                testList.setTopic_id(object.getInt("topic_id"));
                // attempted, test_count, video_count and pdf_count default to 0 when absent, while
                // locked defaults to 1, so a row without a lock flag is shown as locked.
                testList.setAttempted(object.has("attempted") ? object.getInt("attempted") : 0);
                testList.setTopic_name(object.getString("topic_name"));
                testList.setTotal_tests(object.has("test_count") ? object.getInt("test_count") : 0);
                testList.setVideo_count(object.has("video_count") ? object.getInt("video_count") : 0);
                testList.setPdf_count(object.has("pdf_count") ? object.getInt("pdf_count") : 0);
                testList.setTtaken_id(object.getString("ttaken_id"));
                testList.setLocked(object.has("locked") ? object.getInt("locked") : 1);
                // For example, display_type "M" or "m" gives view type 1, and "g" gives 2.
                testList.setViewType(displayType.equalsIgnoreCase("m") ? 1 : 2);
                testList.setTest_type(object.getInt("test_type"));
                testList.setDate(object.has("date") ? object.getString("date") : "");
                testList.setLang(object.getInt("lang"));
                testList.setQ_ids(object.getString("q_ids"));
                testList.setHandle((object.getInt("handle")));
                testList.setIs_header(object.getInt("is_header"));
                testList.setMobile_site_url((object.has("mobile_site_url")) ? object.getString("mobile_site_url") : "");
                testList.setLink((object.has("link")) ? object.getString("link") : "");
                testList.setIs_challenge(object.has("is_challenge") ? object.getInt("is_challenge") : 0);
                topicList.add(testList);
            }

            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "topicList s=" + topicList.size());

            if (topicList.size() > 0) {
                vTopicList.setVisibility(View.VISIBLE);
                // Reuses the adapter after the first non-empty list, clearing the old row views
                // before swapping the data.
                if (topicListAdapter != null) {
                    recyclerViewTopicList.removeAllViews();
                    topicListAdapter.notifyData(topicList);
                } else {
                    topicListAdapter = new CategoryTestListAdapter(this, topicList, categoryId, categoryName, false);
                    recyclerViewTopicList.setAdapter(topicListAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    recyclerViewTopicList.setLayoutManager(linearLayoutManager);
                    topicListAdapter.setClickListener(this);
                }
            } else {
                vTopicList.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert("Something went wrong.");
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "setSubTopic e=" + e.toString());
        }
    }

    /**
     * Fills the plan cards. The section is made visible before parsing, and a parse error hides it
     * again. name, desc and pricing are required in each plan. With an empty array the section
     * stays visible, and any earlier adapter is left in place.
     */
    private void setPlanPricing(JSONArray jsonArray) {
        try {
            JSONObject object;
            vPlanPriceList.setVisibility(View.VISIBLE);
            planPriceList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                PlanPricingHandler planPricingHandler = new PlanPricingHandler();
                planPricingHandler.setName(object.getString("name"));

                JSONArray descArray = object.getJSONArray("desc");
                String[] descList = new String[descArray.length()];

                for (int j = 0; j < descArray.length(); j++) {
                    // Each desc element is turned into text with toString, so numbers and nested
                    // values are stored as their JSON text.
                    descList[j] = descArray.get(j).toString();
                }

                planPricingHandler.setDesc(descList);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The pricing HTML is rendered, and then appending "" turns the result into
                    // plain text, dropping any styling. For example "<b>499</b>/year" becomes
                    // "499/year". FROM_HTML_MODE_LEGACY is only available from API 24, so older
                    // devices use the single-argument form.
                    planPricingHandler.setPricing(Html.fromHtml(object.getString("pricing"), Html.FROM_HTML_MODE_LEGACY) + "");
                } else {
                    planPricingHandler.setPricing(Html.fromHtml(object.getString("pricing")) + "");
                }

                planPriceList.add(planPricingHandler);
            }

            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "planPriceList s=" + planPriceList.size());

            if (planPriceList.size() > 0) {
                categoryPlanPricingAdapter = new CategoryPlanPricingAdapter(this, planPriceList);
                recyclerViewPlanPriceList.setAdapter(categoryPlanPricingAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                recyclerViewPlanPriceList.setLayoutManager(linearLayoutManager);
                categoryPlanPricingAdapter.setClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert("Something went wrong.");
            vPlanPriceList.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "setSubTopic e=" + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (service != null) {
            service.cancel(true);
        }
    }

    @Override
    public void onSubCatAction(View v, int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Click", "onTopicAction");
        if (pos >= 0 && subCatList != null && subCatList.size() > pos) {
            if (subCatAdapter != null) {

                subCatPos = pos;

                subCatId = subCatList.get(pos).getSub_cat_id();
                subId = subCatList.get(pos).getSub_id();
                displayType = subCatList.get(pos).getDisplay_type();

                if (subCatAdapter != null) {
                    subCatAdapter.setSelection(pos);
                }

                executeQuery(EXAM_LEVEL_TOPIC_SERVICE);
            }
        }
    }

    @Override
    public void onPlanPricingAction(View v, int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Click", "onPlanPricingAction");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_ic:
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Shows a cancelable dialog with a styled title and plain text body. Any dialog already open
     * is dismissed first, so categoryTextDialog only ever refers to the one on screen.
     */
    public void showCategoryTextDialog(Spannable title, String message) {
        hideCategoryTextDialog();
        AlertDialog.Builder categoryTextDialogBuilder = new AlertDialog.Builder(this);
        categoryTextDialogBuilder.setCancelable(true);
        View dialogRoot = LayoutInflater.from(this).inflate(R.layout.category_text_dialog, null);
        TextView tvDialogTitle = dialogRoot.findViewById(R.id.tv_title);
        TextView tvDialogClose = dialogRoot.findViewById(R.id.tv_close);
        TextView tvDialogCategoryText = dialogRoot.findViewById(R.id.tv_category_text);

        tvDialogTitle.setText(title);
        tvDialogCategoryText.setText(message);

        categoryTextDialogBuilder.setView(dialogRoot);

        // The dialog is created before the close listener is set, so the listener's hide call
        // finds it in the field.
        categoryTextDialog = categoryTextDialogBuilder.create();

        tvDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryTextDialog();
            }
        });

        categoryTextDialog.show();
        categoryTextDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        // Fonts are set after show, on the views inflated into the dialog.
        CommonUtilities.setTypeface(this, tvDialogTitle, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tvDialogCategoryText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tvDialogClose, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    /**
     * Dismisses the dialog if it is showing and swallows any error from dismiss. The finally block
     * clears the field even then, so the next show call starts from null.
     */
    public void hideCategoryTextDialog() {
        try {
            if (categoryTextDialog != null && categoryTextDialog.isShowing()) {
                categoryTextDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            categoryTextDialog = null;
        }
    }

    /**
     * Opens the test search screen scoped to this category, with an empty starting key and
     * challenge mode off.
     */
    View.OnClickListener SearchBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent categoryIntent = new Intent(CategoryDetailModel.this, SearchTests.class);
            categoryIntent.putExtra("ischallenge", false);
            categoryIntent.putExtra("key", "");
            categoryIntent.putExtra("main_cat_id", categoryId);
            startActivity(categoryIntent);
            overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public void OnTestListItemClicked(int position, int folderName) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Click", "OnTestListItemClicked" + examLevelId);
        if (position >= 0 && topicList != null && topicList.size() > position) {
            if (topicListAdapter != null) {
                Intent intent = new Intent(this, CategoryTestTab.class);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("category_name", categoryName);
                intent.putExtra("exam_level_id", examLevelId);
                intent.putExtra("sub_cat_id", subCatId);
                intent.putExtra("topic_name", topicList.get(position).getTopic_name());
                intent.putExtra("topic_id", topicList.get(position).getTopic_id());
                intent.putExtra("total_test", topicList.get(position).getTotal_tests());
                intent.putExtra("total_pdf", topicList.get(position).getPdf_count());
                intent.putExtra("total_video", topicList.get(position).getVideo_count());
                intent.putExtra("type", folderName);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
            }
        }
    }

    /**
     * When set, the next onResume clears it and reloads the current selection. isReloadType 4
     * reloads the topics of the sub-category at subCatPos; any other value reloads the sub-level
     * data of the level at examLevelPos. Nothing in this class sets isReload to true.
     */
    public boolean isReload = false;
    public int isReloadType = 0;

    /**
     * Starts the background upload work whenever a connectivity change arrives while a connection
     * is present. Broadcasts with the other action in the filter pass the contains check but fail
     * the exact comparison, so they do nothing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().contains(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    try {
                        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NET", "connected " + Constants.NEW_NOTIFICATION_RECEIVED);
                            BackgroundUploading.enqueueWork(context, new Intent(context, BackgroundUploading.class));
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NET", "not connected");
                        }
                    } catch (Exception e) {
                        // Any error while checking the connection or queuing work is logged and
                        // not rethrown, so the broadcast never crashes the screen.
                        CommonUtilities._Log(CommonUtilities.logs.e, "Receive exception=", e.toString());
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
        registerReceiver(receiver, intentFilter);

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            BackgroundUploading.enqueueWork(this, new Intent(this, BackgroundUploading.class));
        }

        TCYClassrooms.getmInstance().trackScreenView("CategoryDetailModel");

        CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "onResume " + isReload);

        // The flag is cleared before reloading, so a single request only triggers one reload. The
        // bounds and adapter checks skip the reload if the saved position no longer fits the
        // current list.
        if (isReload) {
            isReload = false;
            if (isReloadType == 4) {
                if (subCatPos >= 0 && subCatList != null && subCatList.size() > subCatPos) {
                    if (subCatAdapter != null) {
                        subCatAdapter.setSelection(subCatPos);
                        // The request uses the stored subId and examLevelId, which still describe
                        // the sub-category at subCatPos.
                        executeQuery(EXAM_LEVEL_TOPIC_SERVICE);
                    }
                }
            } else {
                if (examLevelPos >= 0 && examLevelList != null && examLevelList.size() > examLevelPos) {
                    if (categoryExamLevelAdapter != null) {
                        categoryExamLevelAdapter.setSelection(examLevelPos);
                        executeQuery(EXAM_SUB_LEVEL_SERVICE);
                    }
                }
            }
        }
    }

    /**
     * Shows a two-button dialog. Retry resends the request kind saved in serviceType, and Cancel
     * closes the dialog and leaves the screen through onBackPressed. Both buttons dismiss through
     * the shared CommonUtilities.dialog.
     */
    private void showAlert(String msg) {
        CommonUtilities.showDialog(this, "", msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkStatus.getInstance(CategoryDetailModel.this).isConnectedToInternet()) {
                    CommonUtilities.dialog.dismiss();
                    // Retry repeats the request kind saved in serviceType, only when a
                    // connection is present.
                    executeQuery(serviceType);
                } else {
                    CommonUtilities.showToast(CategoryDetailModel.this, Constants.NO_NETWORK);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.dialog.dismiss();
                onBackPressed();
            }
        }, 2, "Retry", "Cancel", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int myView() {
        return R.layout.category_detail;
    }
}
