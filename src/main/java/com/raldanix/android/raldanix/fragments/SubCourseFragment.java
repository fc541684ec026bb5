/*
 * Shows the topics of one sub-course, fetched from a web service and listed in a RecyclerView. A
 * call to executeQuery with "load", or a tap on the no-network image, runs getTopics. getTopics
 * starts a CallAddr request that answers through getWebResponse with type GET_TOPICS.
 * getWebResponse parses the "data" array into TopicsHandler objects, replaces thinfo and binds a
 * new SubCoursesAdapter to it. Whether thinfo is empty decides how a connectivity failure is
 * shown: the full-screen no-network image when it is empty, a snackbar over the existing list when
 * it is not. onCreateView has to run before getTopics, because getTopics changes the visibility of
 * the views it looks up.
 */
package com.raldanix.android.raldanix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.SubCoursesAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TopicsHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourseFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {

    View root;
    CallAddr serviceTopics;
    RecyclerView mRecyclerView;
    SubCoursesAdapter adapter;
    TextView no_item;
    TopicsHandler topicsHandler ;
    /**
     * Holds the topics the adapter displays; its size picks between the no-network image and a
     * snackbar when the network is missing.
     */
    public List<TopicsHandler> thinfo = new ArrayList<>();
    /**
     * Kept so that a tap on the no-network image repeats the request for the same sub-course.
     */
    String subCourseId = "";
    ImageView no_network;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.sub_courses_fragment, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.topics_recyclerview);
        no_item = (TextView) root.findViewById(R.id.subcourses_no_itm_txt);
        no_network = (ImageView) root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        return root;

    }
    /**
     * The id is stored before any check, so a retry after an offline attempt or while detached
     * still targets it. With the network up, the loading dialog is shown, the empty-state views
     * are hidden and the request starts.
     */
    void getTopics(String subCourseId) {
        this.subCourseId = subCourseId;
        // With no attached activity there is no context for the request or the dialogs, so nothing
        // happens.
        if (getActivity() == null)
            return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics");
            builder.add("sub_course_id", subCourseId);
            serviceTopics = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.GET_TOPICS, this);
            // The dialog stays up until getWebResponse calls hideLoading, which it does first for
            // every response type.
            CommonUtilities.showLoading(getActivity(),serviceTopics,"Loading Topics...",false,false);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            serviceTopics.execute();
        } else {
            // Example: opening offline with no topics yet shows the image; refreshing offline with
            // five topics already listed only shows a snackbar and keeps the list.
            if (thinfo.size() == 0){
                no_network.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);}
            else
                CommonUtilities.showSnack(root, getString(R.string.error_connectivity_details));
        }

    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean isResponseCached) {
        CommonUtilities.hideLoading();
        switch (type) {
            case GET_TOPICS:
                // A fresh, uncached reply that arrives while the network is down is handled like
                // the offline case in getTopics, and the rest of this case is skipped.
                if (!isResponseCached && !CommonUtilities._isNetworkAvailable(getActivity())) {
                    if (thinfo.size() == 0) {
                        no_network.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.showSnack(root, getString(R.string.error_connectivity_details));
                    }
                    break;
                }
                // An empty reply shows the error text and hides the list, but thinfo keeps its
                // earlier entries.
                if (response.isEmpty()) {
                    no_item.setText("Something went wrong. Please try later");
                    no_item.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When success is zero, no view changes and thinfo stays as it was.
                    if (jsonObject.getInt("success") != 0) {
                        // Entries collect in a separate list, so thinfo is only replaced after
                        // every entry has parsed.
                        List<TopicsHandler> parsed = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            topicsHandler = new TopicsHandler();
                            topicsHandler.setTopic_name(json.getString("topic_name"));
                            topicsHandler.setTest_count(json.getString("test_count"));
                            topicsHandler.setVideo_count(json.getString("video_count"));
                            topicsHandler.setNote_count(json.getString("note_count"));
                            topicsHandler.setTopic_id(json.getString("topic_id"));
                            parsed.add(topicsHandler);

                        }
                        thinfo.clear();
                        thinfo.addAll(parsed);
                        try {
                            CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
                            // Each successful reply builds a new adapter and sets the layout
                            // manager again, rather than updating the existing adapter.
                            adapter = new SubCoursesAdapter(getActivity(), thinfo);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());

                        }

                    }
                } catch (JSONException e) {
                    // A missing key or a non-object entry aborts the loop part way; thinfo and the
                    // views then stay as they were.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(getActivity(), type, response, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only the action "load", matched without regard to case, does anything; contain_val is then
     * used as the sub-course id.
     */
    public void executeQuery(String powerstring, String contain_val) {
        CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside executeQuery");
        if (powerstring.equalsIgnoreCase("load")){
            getTopics(contain_val);
        }
    }

    @Override
    public void onClick(View v) {
        // The no-network image is the only view with this listener; the tap retries using the
        // stored subCourseId.
        if (v.getId() == no_network.getId()) {
            getTopics(subCourseId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
