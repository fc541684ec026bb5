/*
 * Shows a category's remedial tests page by page, and starts or resumes a test when an item is
 * tapped. getProductList posts "remedial_overall" with the next page number, and setResult appends
 * that page to model and takes current_page and total_page from the reply. The scroll listener
 * calls getProductList again at the end of the list. LoadMore is cleared before each request and
 * set again only when more pages remain, so only one page request is in flight at a time. A tap
 * posts "remedial_generate", and its reply opens either a web test view or TestInfo with Start or
 * Resume, depending on a local resume_test row.
 */
package com.raldanix.android.raldanix.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.adapter.RemedialFragmentAdapter;
import com.raldanix.android.raldanix.classes.TestPlatformWebView;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.RemedialListHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements OnWebServiceResult, RemedialFragmentAdapter.ClickListener, View.OnClickListener {

    View root;
    RemedialFragmentAdapter adapter;
    DBHelper dbHelper;
    RecyclerView mRecycler;
    TextView no_item;
    RelativeLayout parent;
    ImageView no_network;

    /**
     * Stored by getProductList and reused by the scroll listener, the retry tap and the generate
     * request.
     */
    String category_name, category_id;
    private RemedialListHandler handler;
    /**
     * Set when an item is tapped and read when the generate reply arrives. A second tap before
     * that reply overwrites it.
     */
    String test_name;

    /**
     * Shared with the adapter by reference. setResult appends to it, and a page-1 request clears
     * it.
     */
    List<RemedialListHandler> model = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Gate for the scroll listener: false while a page request is pending or when no pages remain.
     */
    boolean LoadMore = true;
    /**
     * Last page requested or confirmed by the server. getProductList pre-increments it, so from 0
     * the first request sends "1".
     */
    int current_page =0;
    int total_page =0;
    /**
     * Set by the retry tap and cleared by setResult when that request's reply is parsed. While it
     * is set, getProductList neither clears model nor shows the list.
     */
    private boolean isNoNetworkClick;

    public RemedialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.remedial_fragment, container, false);
        // Used only to look up local resume data for a generated test.
        dbHelper = CommonUtilities.getDBObject(getActivity());

        mRecycler = root.findViewById(R.id.exam_level);
        // Clears rows left over from an earlier view, since the adapter is attached fresh to each
        // new recycler.
        model.clear();
        // Stays hidden until a successful page arrives in setResult.
        mRecycler.setVisibility(View.GONE);

        parent = (RelativeLayout) root.findViewById(R.id.parent);
        no_item = (TextView) root.findViewById(R.id.no_item);
        no_network = (ImageView) root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        return root;
    }

    /**
     * The next getProductList sends this value plus one. Example: passing 3 makes the next request
     * ask for page 4.
     */
    public void getCurrentPage(int current_page) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getCurrentPage", "onRestart current_page=" + current_page);
        this.current_page=current_page;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getmInstance().trackScreenView("RemedialFragment");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the loader so it does not outlive the fragment when a request is still running.
        CommonUtilities.hideLoading();
    }

    /**
     * Returns without a context because preferences and the network check need one. When offline,
     * current_page is left unchanged, since the increment happens only inside the online branch.
     */
    public void getProductList(Context context, String name ,String catId) {
        if (context == null) {
            return;
        }
        this.category_name = name;
        this.category_id=catId;
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "remedial_overall");
            builder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            // The field itself is incremented before the value is sent, and setResult later
            // overwrites it with the server's current_page.
            builder.add("current_page", ++current_page+"");
            builder.add("category_id", catId);
            CallAddr service = new CallAddr(context,
                    CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php",
                    builder,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL,
                    this);
            // The retry path hides every view whatever the page is. On this path model is not
            // cleared, even when page 1 is sent again.
            if (isNoNetworkClick) {
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            } else {
                // Page 1 starts a fresh list and hides it until the reply arrives. Later pages
                // keep the existing rows visible while the loader runs.
                if(current_page==1){
                    model.clear();
                    mRecycler.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                }else if(current_page > 1){
                    mRecycler.setVisibility(View.VISIBLE);
                    no_network.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                }
            }
            // Cleared before execute so that scroll events during the request cannot start a
            // duplicate one.
            LoadMore = false;
            CommonUtilities.showLoading(getActivity(), service, "Loading..", false, false);
            service.execute();
        } else {
            CommonUtilities.noNetwork(parent);
            no_network.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores taps when the list is empty or the position is negative. The subject id comes from
     * the tapped row, and type is always "2".
     */
    @Override
    public void ItemClicked(View v, int position) {
        if (model != null && position >= 0) {
            if (model.size() < 1) {
                return;
            }
            test_name = model.get(position).getTest_name();
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("action", "remedial_generate");
                builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                // trim() leaves these constant keys unchanged.
                builder.add("category_id".trim(), this.category_id);
                builder.add("subject_id".trim(), model.get(position).getSubject_id());
                builder.add("type".trim(), "2");
                CallAddr service = new CallAddr(getActivity(),
                        CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php",
                        builder,
                        CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE,
                        this);
                // This loader overload is not given the service object, unlike the one used for
                // page requests.
                CommonUtilities.showLoading(getActivity(), "Please wait...",false);
                service.execute();

            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * Scrolls to the reported position only when it is greater than 1. Nothing happens until
     * setResult has created the layout manager on the first successful page.
     */
    @Override
    public void ItemClicked2(View v, int position) {
        if (mLinearLayoutManager == null) {
            return;
        }
        if (model == null) {
            return;
        }
        if (model.size() > 0) {
            if (position > 1) {
                mLinearLayoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * An empty body shows the generic error for both request types, including a failed generate
     * request.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service, boolean isCache) {
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("Something went wrong. Please try later");
            no_item.setVisibility(View.VISIBLE);
        } else {
            switch (service) {
                case REMEDIAL_OVERALL:
                    setResult(result, service);
                    break;
                case REMEDIAL_GENERATE:
                    CommonUtilities.hideLoading();
                    if (getActivity() == null) {
                        return;
                    }
                    // Connectivity is checked again when the reply arrives. If the device is now
                    // offline, the reply is dropped and a snackbar is shown.
                    if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    try {
                        JSONObject jsonObject_main = new JSONObject(result);
                        // success 0 shows the message that checkErrorMessage derives from the raw
                        // reply, and nothing is opened.
                        if (jsonObject_main.getInt("success") == 0) {
                            String text_msg = CommonUtilities.checkErrorMessage(result);
                            CommonUtilities.showSnack(parent, text_msg);
                        } else {
                            // A handle of 0 opens the returned html_link in a web view, with
                            // is_header defaulting to 0 when absent. Any other value uses the
                            // TestInfo flow.
                            int onlineTest = jsonObject_main.getInt("handle");
                            if (onlineTest == 0) {
                                Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                                intent.putExtra("link", jsonObject_main.getString("html_link"));
                                intent.putExtra("header_text", test_name);
                                intent.putExtra("is_header", jsonObject_main.has("is_header") ? jsonObject_main.getInt("is_header") : 0);
                                getActivity().startActivity(intent);
                            } else {
                                // Both values are quoted with sqlEscapeString because they are
                                // concatenated directly into the where clauses below.
                                String testIdArg = DatabaseUtils.sqlEscapeString(jsonObject_main.getString("test_id"));
                                String userIdArg = DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                                // Counts resume_test rows for this test and user. Zero or fewer
                                // means the test is started fresh; otherwise it is resumed.
                                int entry = dbHelper.getFullCount("resume_test", "test_id like " + testIdArg + " AND user_id = " + userIdArg);
                                if (entry <= 0) {
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                    Intent intent = new Intent(getActivity(), TestInfo.class);
                                    intent.putExtra("btn","Start");
                                    intent.putExtra("test_id", jsonObject_main.getString("test_id"));
                                    intent.putExtra("isMock", jsonObject_main.getInt("isMock"));
                                    intent.putExtra("lang", jsonObject_main.getInt("lang"));
                                    intent.putExtra("ttakenId", jsonObject_main.getString("ttaken_id"));
                                    intent.putExtra("test_name", test_name);
                                    intent.putExtra("main_cat_id", category_id);
                                    getActivity().startActivity(intent);
                                } else {
                                    // Resume data comes from local tables: the saved language and
                                    // the attempt id stored in ttaken_table.
                                    String lang_string = dbHelper.getValue("resume_test","language","test_id like " + testIdArg + " AND user_id = " + userIdArg);
                                    String ttakenId = dbHelper.getValue("ttaken_table","ttakenId","test_id = " + testIdArg + " AND user_id = " + userIdArg);
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                    Intent intent = new Intent(getActivity(), TestInfo.class);
                                    intent.putExtra("main_cat_id", category_id);
                                    intent.putExtra("main_cat_name", category_name);
                                    intent.putExtra("ttakenId", ttakenId);
                                    intent.putExtra("btn", "Resume");
                                    intent.putExtra("testattempted", "");
                                    // languageFlag is true only when the stored language is
                                    // "english", ignoring case.
                                    if (lang_string.equalsIgnoreCase("english"))
                                        intent.putExtra("languageFlag", true);
                                    else
                                        intent.putExtra("languageFlag", false);
                                    intent.putExtra("test_id", jsonObject_main.getString("test_id"));
                                    intent.putExtra("boolFlag", true);
                                    intent.putExtra("no_entry_in_database", false);
                                    intent.putExtra("test_name", test_name);
                                    intent.putExtra("isMock", jsonObject_main.getInt("isMock"));
                                    intent.putExtra("lang", jsonObject_main.getInt("lang"));
                                    // Today's date in MMM-dd,yyyy form, using English month names.
                                    String date = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date());
                                    intent.putExtra("date", date);
                                    getActivity().startActivity(intent);
                                }
                            }

                            // Set after every successful generate reply, whichever screen was
                            // opened.
                            Constants.isReloadRemedial = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    }
                    break;
            }
        }
    }

    /**
     * Parses one page reply. success 0 shows the server's message in place of the list; otherwise
     * the page counters are taken from the reply and the entries are appended to model.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE service) {
        try {
            if (isNoNetworkClick) {
                isNoNetworkClick = false;
            }
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 0) {
                no_item.setText(jsonObject.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            } else {
                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                // The server's page number replaces the local counter, so the two cannot drift
                // apart.
                current_page=jsonObject.getInt("current_page");
                total_page=jsonObject.getInt("total_pages");
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                for (int i =0; i<jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    handler = new RemedialListHandler();
                    handler.setTest_name(object.getString("test_name"));
                    handler.setSubject_id(object.getString("subject_id"));
                    handler.setWeak_topics(object.getString("weak_topics"));
                    // Optional fields default to 0 or an empty string. The other keys are required
                    // and throw when missing.
                    handler.setTotal_questions(object.has("total_questions") ?object.getInt("total_questions") : 0);
                    handler.setTotal_time(object.has("total_time") ?object.getInt("total_time") : 0);
                    handler.setTest_id(object.has("test_id") ? object.getString("test_id") : "");
                    model.add(handler);
                }

                try {
                    // The recycler has no adapter only on the first successful page of this view.
                    if (mRecycler.getAdapter() == null) {
                        adapter = new RemedialFragmentAdapter(getActivity(), model,0);
                        adapter.SetClickListener(this);
                        // The adapter, layout manager and scroll listener are attached once per
                        // view. Later pages only refresh the existing adapter.
                        mRecycler.setAdapter(adapter);
                        mRecycler.addOnScrollListener(mScrollListener);
                        // The scroll listener reads mLinearLayoutManager, which is set here at the
                        // same time the listener is added.
                        mLinearLayoutManager = new LinearLayoutManager(getActivity());
                        mRecycler.setLayoutManager(mLinearLayoutManager);
                    } else {
                        mRecycler.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "remedialFragment=", e.toString());
                }
                // Example: current_page 2 with total_pages 5 sets LoadMore, but at 5 of 5 it stays
                // false and scrolling no longer requests pages.
                if(total_page>current_page){
                    LoadMore=true;
                }
            }
            } catch(JSONException e){
                // no_item is made visible with an error text, so a parse failure shows a message.
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                no_item.setText("Something went wrong. Please try later");
                CommonUtilities.sendErrorReport(getActivity(), service, result, e);
            } catch(Exception e)
            {
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                no_item.setText("Something went wrong. Please try later");
                CommonUtilities._Log(CommonUtilities.logs.e,"Excep","="+e.toString());
                e.printStackTrace();
            }
        }
        /**
         * Fields rather than locals, overwritten on each downward scroll event.
         */
        int visibleItemCount = 0;
        int totalItemCount = 0;
        int pastVisiblesItems = 0;

        // Loads the next page once the list is scrolled to its end
        RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never triggers a page
                // request.
                if (dy > 0) {
                    visibleItemCount = mLinearLayoutManager.getChildCount();
                    totalItemCount = mLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        // Example: 5 rows visible, the first visible at position 15, and 20 rows
                        // in total gives 5 + 15 = 20, which is at least 20, so the next page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (LoadMore) {
                                if (total_page > current_page) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "scroll=", "c=" + current_page + "t=" + total_page);
                                    // The stored category is sent again, and getProductList
                                    // advances the page.
                                    getProductList(getActivity(),category_name,category_id);
                                }
                            }
                        }
                    } else {
                        CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                    }
                }
            }

        };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int id1 = no_network.getId();
        if (id == id1) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                // step back so the same page is requested again
                 if(current_page>0){
                    current_page--;
                }
                isNoNetworkClick = true;
                getProductList(getActivity(),category_name,category_id);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }
}
