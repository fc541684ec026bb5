/*
 * Shows the user's test attempts as a paged list that fetches more pages as the user scrolls down.
 * getTestHistory posts the action type, user id, page number and user type to one of two
 * endpoints, chosen by whether type is "test_history". getWebResponse appends each returned entry
 * to both model and the adapter and takes current_page and total_pages from the reply. The scroll
 * listener, getTestHistory, getWebResponse and restorePaging share current_page and loading. The
 * listener moves the page forward and clears loading; a parsed reply sets loading again; a failed
 * one calls restorePaging to undo the step. getTestHistory needs the views from onCreateView and a
 * non-null type.
 */
package com.raldanix.android.raldanix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.adapter.TestHistoryAdapter;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TestHistoryHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements  OnWebServiceResult, View.OnClickListener {

    View root;
    RecyclerView history_list;
    LinearLayoutManager mLayoutManager;
    Toolbar header;
    CallAddr history;
    TestHistoryHandler tinfo;
    TestHistoryAdapter adapter;
    TextView no_itm_txt;
    RelativeLayout parent;
    int position;
    File file;
    String path;
    private String url;
    /**
     * Mirrors what has been added to the adapter; its size decides between the no-network image
     * and a snackbar.
     */
    ArrayList<TestHistoryHandler> model = new ArrayList<>();
    Boolean loadMore = false;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * While true, reaching the bottom may start a request; it is false from that request until its
     * reply is handled.
     */
    boolean loading = true;
    /**
     * Page numbers start at 1; after each parsed reply the value comes from the server.
     */
    int current_page = 1;
    /**
     * Stays 0 until the first page arrives, so the scroll listener cannot request a page before
     * that.
     */
    int total_pages = 0;
    /**
     * Sent as the action and used to choose the endpoint; it is set only by getTestHistory.
     */
    String type;
    ImageView no_network;

    /**
     * Fetches the next page when a downward scroll reaches the last item. The loading flag turns
     * off here and back on once the page arrives or its request fails, so one trip to the bottom
     * sends at most one request.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked.
            if(dy > 0)
            {
               visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    if (loading) {
                        // Example: with 10 items, 6 of them visible and the first visible at
                        // position 4, the sum 4 + 6 = 10 reaches the total, so the bottom has been
                        // reached.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared even on the last page; with no further page to fetch,
                            // nothing sets it back until another reply is handled or a retry
                            // fails.
                            loading = false;
                            if (current_page < total_pages) {
                                current_page++;
                                getTestHistory(getActivity(),type);
                            }
                        }
                    }
                }else
                    CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.test_history, container, false);
        header = (Toolbar) root.findViewById(R.id.common_header);
        header.setVisibility(View.GONE);
        parent = (RelativeLayout) root.findViewById(R.id.parent);
        history_list = (RecyclerView) root.findViewById(R.id.common_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        no_itm_txt = (TextView) root.findViewById(R.id.no_itm_txt);
        no_network = (ImageView) root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        try {
            // Folder for this user's downloaded reports; each entry's download status is checked
            // against files in it.
            path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
            // Wrapped in try, so an exception here does not stop the list setup below.
            getTestHistory(getActivity(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapter = new TestHistoryAdapter(getActivity());
            history_list.setLayoutManager(mLayoutManager);
            // The divider drawable needs an attached activity for its context.
            history_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.line_horizontal), false, false));
            history_list.addOnScrollListener(mScrollListener);
            history_list.setAdapter(adapter);
            history_list.setVisibility(View.VISIBLE);
        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e,"exception ",""+e.toString());
        }
        return root;
    }

    /**
     * Sets current_page, which the next getTestHistory call sends as the page number.
     */
    public void getCurrentPage(int page){
        CommonUtilities._Log(CommonUtilities.logs.e,"getCurrentPage","THF current_page="+page);
        this.current_page=page;
    }
    public void getTestHistory(Context context,String typ){
        this.type=typ;
        FormBody.Builder builder = new FormBody.Builder();
        // Any type other than "test_history" (compared without regard to case) goes to the
        // remedial test endpoint.
        if (type.equalsIgnoreCase("test_history"))
            url = CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/classroom_b2b_services/mob_services_11.php";
        else
            url =  CommonUtilities.getDomainTwoUrl(getActivity()) +"/app/common_services/remedial_test_services.php";
        builder.add("action", type);
        builder.add("user_id",SharedPrefManager.getPrefVal(getActivity(),"user_id"));
        builder.add("current_page",""+current_page);
        builder.add("user_type",""+ SharedPrefManager.getIntPrefVal(getActivity(),"user_type"));
        CommonUtilities._Log(CommonUtilities.logs.e,"user_id",SharedPrefManager.getPrefVal(getActivity(),"user_id"));
        CommonUtilities._Log(CommonUtilities.logs.e,"user_type",""+SharedPrefManager.getIntPrefVal(getActivity(),"user_type"));
        // The request object is built before the connectivity check but is only executed when the
        // device is online.
        history = new CallAddr(context, url, builder, CommonUtilities.SERVICE_TYPE.TEST_HISTORY, this);
        if(NetworkStatus.getInstance(context).isConnectedToInternet()){
            // For the first page the whole parent layout is hidden until a reply arrives;
            // getWebResponse makes it visible again.
            if(current_page==1){
                parent.setVisibility(View.GONE);
            }
            CommonUtilities.showLoading(context,history,"Loading Test History....",false,false);
            history.execute();
            no_network.setVisibility(View.GONE);
            no_itm_txt.setVisibility(View.GONE);
        } else {
            // When offline: with nothing loaded the list is swapped for the no-network image,
            // otherwise a snackbar appears; either way restorePaging undoes the page step the
            // scroll listener made.
            if (model.size() == 0) {
                history_list.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
            else
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            restorePaging();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getmInstance().trackScreenView("TestHistoryFragment");

    }



    /** A page that did not come steps the counter back and lets the scroll listener ask again. */
    private void restorePaging() {
        // Example: the listener moves from page 2 to 3 and the request fails; the counter returns
        // to 2 and loading is true, so the next scroll to the bottom asks for page 3 again. Page 1
        // is never decremented.
        if(current_page>1)
            current_page--;
        loading=true;
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean isResponseCached) {
       CommonUtilities.hideLoading();
       switch (type){
           case TEST_HISTORY:
               // Shown for every reply, which undoes the hiding done for the first page in
               // getTestHistory.
               parent.setVisibility(View.VISIBLE);
               if (!isResponseCached && !CommonUtilities._isNetworkAvailable(getActivity())) {
                   if (model.size() == 0) {
                       history_list.setVisibility(View.GONE);
                       no_itm_txt.setVisibility(View.GONE);
                       no_network.setVisibility(View.VISIBLE);
                   } else {
                       CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                   }
                   restorePaging();
                   break;
               }

               if(response.isEmpty()){
                   // A failure on the first page replaces the list with the error text; on later
                   // pages the rows already loaded stay and a snackbar appears.
                   if(current_page==1) {
                       no_itm_txt.setText("Something went wrong. Please try later");
                       no_itm_txt.setVisibility(View.VISIBLE);
                       history_list.setVisibility(View.GONE);
                   }
                   else
                       CommonUtilities.showSnack(parent,"Something went wrong. Please try later");
                   restorePaging();
                   break;
               }
               try{
                   JSONObject jsonObject= new JSONObject(response);
                   // A zero success hides the list; the page counter goes back and loading is set
                   // back to true so the same page can be requested again.
                   if(jsonObject.getInt("success")==0){
                       restorePaging();
                       no_itm_txt.setText(jsonObject.getString("message"));
                       no_itm_txt.setVisibility(View.VISIBLE);
                       history_list.setVisibility(View.GONE);
                       break;
                   }
                   // The server's page number replaces the local counter, and total_pages sets the
                   // limit the scroll listener checks.
                   current_page = jsonObject.getInt("current_page");
                   // A reply for page 1 clears both lists first, so reloading from the start does
                   // not add the same rows twice.
                   if (current_page == 1) {
                       model.clear();
                       adapter.clearItem();
                   }
                   total_pages= jsonObject.getInt("total_pages");
                   JSONArray jsonArray= jsonObject.getJSONArray("test_history");
                   for(int i=0;i<jsonArray.length();i++){
                       JSONObject json= jsonArray.getJSONObject(i);
                       tinfo= new TestHistoryHandler();
                       tinfo.setTestName(json.getString("test_name"));
                       tinfo.setTestId(json.getString("testId"));
                       tinfo.setScore(json.getString("score"));
                       tinfo.setMax_score(json.getString("max_score"));
                       tinfo.setTestTaken(json.getString("test_taken"));
                       tinfo.setAttempted_date(json.getString("added_date"));
                       tinfo.setCategory_id(json.getString("category_id"));
                       tinfo.setHandle(json.getInt("handle"));
                       // analysis_link and is_header are optional and default to "" and 0; lang is
                       // set only when present; every other key must exist, or a JSONException
                       // stops the loop.
                       tinfo.setUrl(json.has("analysis_link")?json.getString("analysis_link"):"");
                       tinfo.setIs_header(json.has("is_header")?json.getInt("is_header"):0);
                       tinfo.setCategoryName(json.getString("category"));
                       tinfo.setSectionCount(json.getInt("section_count"));
                       tinfo.setIsMock(json.getInt("isMock"));

                       if(json.has("lang")){
                            tinfo.setLang(json.getInt("lang"));
                       }
                       // Example: test_taken "42" is looked up as path + "/Test-Report_42.pdf";
                       // status 1 when that file exists, 0 otherwise.
                       file= new File (path + "/Test-Report_"+json.getString("test_taken")+".pdf");
                       if(file.exists()){
                             tinfo.setDwnloadStatus(1);
                       }else
                           tinfo.setDwnloadStatus(0);

                       model.add(tinfo);
                       // Entries go to both model and the adapter, keeping model's size in step
                       // with what is displayed.
                       adapter.addItem(tinfo);

                   }
                   // Set again only after the whole page has parsed. Both catch blocks below also
                   // set it, without restorePaging, so rows added before the error stay listed.
                   loading=true;
                   no_itm_txt.setVisibility(View.GONE);
               }catch(JSONException e) {
                   CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                   CommonUtilities.sendErrorReport(getActivity(), type, response, e);
                   loading=true;
               }catch (Exception e){
                   CommonUtilities._Log(CommonUtilities.logs.e, "Test History", Log.getStackTraceString(e));
                   loading=true;
               }
               break;
       }
    }

    @Override
    public void onClick(View v) {
        // Retries with the stored type and the current page.
        if (v.getId() == R.id.no_network) {
            getTestHistory(getActivity(), type);
        }
    }
}
