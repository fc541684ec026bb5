/*
 * Fetches the list of tests for a category from the web endpoint and shows it in a vertical
 * RecyclerView, or else a "No record found." text, a "Something went wrong." text or a no-network
 * layer with a retry button. getTestList builds a form from the fragment arguments and the stored
 * user id, shows a loading indicator and runs CallAddr with this fragment as the callback.
 * getWebResponse parses the JSON into CategoryTestListHandler items and either creates the adapter
 * or hands the new list to the existing one. onCreateView must have run before either method,
 * because refreshView writes to the views it stores. onResume registers a connectivity receiver
 * that onPause unregisters, and both of them and the retry button queue BackgroundUploading work
 * when online.
 */
package com.raldanix.android.raldanix.new_category_design.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.backgroundservices.BackgroundUploading;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryTestListAdapter;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryTestListHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTestFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private TextView tvError;
    private View vNetworkLayer;
    private TextView tryAgain;
    private CategoryTestListAdapter subTopicListAdapter;
    private ArrayList<CategoryTestListHandler> subTopicList;
    /**
     * View-state codes for refreshView; VIEW_RECORD is also stored on each parsed item as its view
     * type.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    /**
     * Public flag read at onResume: when true it is cleared and the list is fetched once; nothing
     * in this class sets it to true.
     */
    public boolean isReload=false;

    public CategoryTestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.category_test_fragment, container, false);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        tvError= view.findViewById(R.id.tv_error);
        vNetworkLayer= view.findViewById(R.id.v_network_layer);
        // The retry button sits inside the network layer, so it can only be tapped while
        // VIEW_NO_NETWORK shows that layer.
        tryAgain= vNetworkLayer.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CommonUtilities._Log(CommonUtilities.logs.e,"CTLA", "setUserVisibleHint="+isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e,"CTLA", "onResume "+isReload);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter2.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
        // Registered on each resume and unregistered in onPause, so the receiver only runs while
        // this fragment is resumed.
        getContext().registerReceiver(receiver, filter2);

        // Queues the background upload work on every resume while online, separately from any list
        // reload.
        if(NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
            Intent intent1 = new Intent(getContext(), BackgroundUploading.class);
            BackgroundUploading.enqueueWork(getContext(), intent1);
        }
        if(isReload){
            // Cleared before fetching so later resumes do not fetch again unless the flag is set
            // again.
            isReload=false;
            getTestList();
        }
    }
    /**
     * Returns "" when there are no arguments or the key is absent, so the request still sends the
     * field, only empty.
     */
    private String getBundleStringValue(String value){
        return getArguments()!=null && getArguments().containsKey(value)?getArguments().getString(value):"";
    }
    /**
     * Returns 0 when absent; e.g. with no "exam_level_id" argument the form sends exam_level_id=0.
     */
    private int getBundleIntValue(String value){
        return getArguments()!=null && getArguments().containsKey(value)?getArguments().getInt(value):0;
    }

    /**
     * Example: arguments category_id="12" and topic_id=5, with no exam_level_id or sub_cat_id,
     * give category_id=12, exam_level_id=0, sub_cat_id="", topic_id=5, feature_type=0, plus the
     * stored user_id.
     */
    public void getTestList() {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("category_id", getBundleStringValue("category_id"));
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
            builder.add("exam_level_id", ""+getBundleIntValue("exam_level_id"));
            builder.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            builder.add("topic_id", ""+getBundleIntValue("topic_id"));
            // feature_type 0 selects tests; CategoryVideoFragment posts the same fields to the
            // same URL with 1.
            builder.add("feature_type", ""+0);

            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", builder, CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, this);

            // The loading indicator shown here is hidden first thing in getWebResponse.
            CommonUtilities.showLoading(getActivity(), "Please wait...", callAddr, false);
            callAddr.execute();
        } else {
            // Offline: no request is made and only the no-network layer is shown.
            refreshView(VIEW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE requestType, boolean isAvailable) {
        CommonUtilities.hideLoading();
        if(!response.isEmpty()) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.getInt("success")==1){
                    JSONArray otpJsonArray=jsonObject.getJSONArray("test_list");
                    // A fresh list on each response, so earlier results are replaced, not appended
                    // to.
                    subTopicList=new ArrayList<CategoryTestListHandler>();
                    for (int i=0;i<otpJsonArray.length();i++){
                        JSONObject subObject=otpJsonArray.getJSONObject(i);
                        CategoryTestListHandler listHandler =new CategoryTestListHandler();
                        // Only attempted_time, link, locked and is_challenge are optional; every
                        // other key is required, and one missing key in any item discards the
                        // whole list through the catch.
                        listHandler.setAttempted_time(subObject.has("attempted_time")?subObject.getString("attempted_time"):"");
                        listHandler.setTest_id(subObject.getString("test_id"));
                        listHandler.setTest_name(subObject.getString("test_name"));
                        listHandler.setNum_ques(subObject.getInt("num_ques"));
                        listHandler.setTotal_time(subObject.getInt("total_time"));
                        listHandler.setTtaken_id(subObject.getString("ttaken_id"));
                        // A missing "locked" counts as 1, so items without that key are treated as
                        // locked; a missing "is_challenge" counts as 0.
                        listHandler.setLocked(subObject.has("locked")?subObject.getInt("locked"):1);
                        listHandler.setViewType(VIEW_RECORD);
                        listHandler.setTest_type(subObject.getInt("test_type"));
                        listHandler.setDate(subObject.getString("date"));
                        listHandler.setLang(subObject.getInt("lang"));
                        listHandler.setQ_ids(subObject.getString("q_ids"));
                        listHandler.setHandle(subObject.getInt("handle"));
                        listHandler.setIs_header(subObject.getInt("is_header"));
                        listHandler.setMobile_site_url(subObject.getString("mobile_site_url"));
                        listHandler.setLink(subObject.has("link")?subObject.getString("link"):"");
                        listHandler.setIs_challenge(subObject.has("is_challenge")?subObject.getInt("is_challenge"):0);
                        subTopicList.add(listHandler);
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, "subTopicList s="+subTopicList.size());
                    // A success response with an empty test_list still ends in "No record found."
                    if(subTopicList.size()>0) {
                        refreshView(VIEW_RECORD);
                        if (subTopicListAdapter != null) {
                            // The adapter field outlives the view, so a RecyclerView built by a
                            // later onCreateView may not yet hold it and is reattached here.
                            if (recyclerView.getAdapter() != subTopicListAdapter) {
                                recyclerView.setAdapter(subTopicListAdapter);
                            }
                            // Child views are cleared before the adapter receives the new list.
                            recyclerView.removeAllViews();
                            subTopicListAdapter.notifyData(subTopicList);
                        } else {
                            // Without an attached activity no adapter is created, though
                            // refreshView has already made the list visible.
                            if (getActivity() != null) {
                                // The adapter receives this fragment, the category id and name
                                // from the arguments, and false.
                                subTopicListAdapter = new CategoryTestListAdapter(this,getActivity(), subTopicList, getBundleStringValue("category_id"), getBundleStringValue("category_name"),false);
                                recyclerView.setAdapter(subTopicListAdapter);
                            }
                        }
                    } else {
                        refreshView(VIEW_NO_RECORD);
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "e=" + e.toString());
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Shows exactly one of the list, the error text or the network layer; a code other than the
     * four constants changes nothing.
     */
    private void refreshView(int viewType){
        switch (viewType){
            case VIEW_RECORD:
                recyclerView.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.GONE);
                break;
            case VIEW_NO_RECORD:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("No record found.");
                vNetworkLayer.setVisibility(View.GONE);
                break;
            case VIEW_NO_NETWORK:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.VISIBLE);
                break;
            case VIEW_SERVER_ERROR:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("Something went wrong.");
                vNetworkLayer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.try_again:
                // Retry while online queues uploads and refetches; offline it only shows a toast
                // and leaves the current view as it is.
                if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){
                    Intent intent = new Intent(getContext(), BackgroundUploading.class);
                    BackgroundUploading.enqueueWork(getContext(), intent);
                    getTestList();
                } else {
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                }
                break;
        }
    }

    // Starts pending background uploads once connectivity returns
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers "NEW_NOTIFICATION_RECEIVED_LISTENER", but only the
            // connectivity-change action gets past these checks; any other action does nothing.
            if (intent.getAction() != null && intent.getAction().contains("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (intent.getAction()
                        .equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                    try {
                        // Failures while checking the network or queuing work are logged and
                        // swallowed so the broadcast does not crash the app.
                        if (NetworkStatus.getInstance(context)
                                .isConnectedToInternet()) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NET", "connected "+ Constants.NEW_NOTIFICATION_RECEIVED);
                            Intent intent1 = new Intent(context, BackgroundUploading.class);
                            BackgroundUploading.enqueueWork(context, intent1);
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NET", "not connected");
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Receive exception=",
                                e.toString());
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Wrapped in try because unregistering a receiver that is not registered throws
            // IllegalArgumentException on Android.
            getContext().unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
