/*
 * Loads the videos of a category from the same endpoint the test list uses, with feature_type 1,
 * and shows them in a two-column grid with the same record, no-record, no-network and server-error
 * states. getVideoList posts the form through CallAddr, getWebResponse fills videoList and binds
 * CategoryVideoAdapter, and the adapter reports taps back through onVideoAction, which opens a
 * player. Inside this class getVideoList is only called from the retry button, so the first load
 * must come from a caller. onVideoAction reads videoList, so it depends on a successful response
 * having been parsed.
 */
package com.raldanix.android.raldanix.new_category_design.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.VideoPlayer;
import com.raldanix.android.raldanix.classes.YouTubeVideoPlayer;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryVideoAdapter;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryVideoHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryVideoFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, CategoryVideoAdapter.OnVideoItemClickListener {
    private String TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private TextView tvError;
    private View vNetworkLayer;
    private CategoryVideoAdapter categoryVideoAdapter;
    private ArrayList<CategoryVideoHandler> videoList;
    /**
     * View-state codes passed to refreshView.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;

    public CategoryVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the test fragment's layout, so it relies on the same recycler_view, tv_error,
        // v_network_layer and try_again ids.
        View view=inflater.inflate(R.layout.category_test_fragment, container, false);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        // Two columns; items fill left to right, row by row.
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        tvError= view.findViewById(R.id.tv_error);
        vNetworkLayer= view.findViewById(R.id.v_network_layer);
        TextView tryAgain = vNetworkLayer.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Returns "" when there are no arguments or the key is absent.
     */
    private String getBundleStringValue(String value){
        return getArguments()!=null && getArguments().containsKey(value)?getArguments().getString(value):"";
    }
    /**
     * Returns 0 when absent, so e.g. a missing topic_id is sent as topic_id=0.
     */
    private int getBundleIntValue(String value){
        return getArguments()!=null && getArguments().containsKey(value)?getArguments().getInt(value):0;
    }

    /**
     * Same fields and URL as the test list, but feature_type=1, and the callback is tagged
     * VIDEO_LIST_SERVICE.
     */
    public void getVideoList() {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("category_id", getBundleStringValue("category_id"));
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
            builder.add("exam_level_id", ""+getBundleIntValue("exam_level_id"));
            builder.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            builder.add("topic_id", ""+getBundleIntValue("topic_id"));
            builder.add("feature_type", ""+1);

            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", builder, CommonUtilities.SERVICE_TYPE.VIDEO_LIST_SERVICE, this);

            CommonUtilities.showLoading(getActivity(), "Please wait...", callAddr, false);
            callAddr.execute();
        } else {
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
                    JSONArray otpJsonArray=jsonObject.getJSONArray("video_list");
                    // Replaces the previous list; onVideoAction indexes into this list, so its
                    // positions follow the newest response.
                    videoList=new ArrayList<>();
                    for (int i=0;i<otpJsonArray.length();i++){
                        JSONObject subObject=otpJsonArray.getJSONObject(i);
                        CategoryVideoHandler videoHandler=new CategoryVideoHandler();
                        // All seven keys, "locked" included, are required here; one missing key in
                        // any item discards the whole list through the catch.
                        videoHandler.setTest_id(subObject.getString("test_id"));
                        videoHandler.setTest_name(subObject.getString("test_name"));
                        videoHandler.setDate(subObject.getString("date"));
                        videoHandler.setVideo_link(subObject.getString("video_link"));
                        videoHandler.setAuthor_id(subObject.getString("author_id"));
                        videoHandler.setAuthor_name(subObject.getString("author_name"));
                        videoHandler.setLocked(subObject.getInt("locked"));
                        videoList.add(videoHandler);
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, "videoList s="+videoList.size());
                    if(videoList.size()>0) {
                        refreshView(VIEW_RECORD);
                        if (categoryVideoAdapter != null) {
                            // The adapter field outlives the view, so a newly built RecyclerView
                            // gets the existing adapter reattached.
                            if (recyclerView.getAdapter() != categoryVideoAdapter) {
                                recyclerView.setAdapter(categoryVideoAdapter);
                            }
                            categoryVideoAdapter.notifyData(videoList);
                        } else {
                            if (getActivity() != null) {
                                // The click listener is set only when the adapter is created; a
                                // reused adapter keeps the listener set then.
                                categoryVideoAdapter = new CategoryVideoAdapter(getActivity(), videoList);
                                recyclerView.setAdapter(categoryVideoAdapter);
                                categoryVideoAdapter.setClickListener(this);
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
     * Shows exactly one of the grid, the error text or the network layer; any other code changes
     * nothing.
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
                // Unlike the test list's retry, this queues no background upload; offline it shows
                // a toast and keeps the current view.
                if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){
                    getVideoList();
                } else {
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    public void onVideoAction(View view, int position) {
        // Taps that arrive while the fragment is detached are ignored, since a player cannot be
        // started without an activity.
        if(getActivity()==null){
            return;
        }
        if(videoList.size()>0 && videoList.size()>position) {
            if (videoList.get(position).getLocked() == 1) {
                CommonUtilities.showDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
            } else if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                String videoLink = videoList.get(position).getVideo_link();
                // An empty link, or one ending in the lowercase ".swf" suffix, is reported as
                // unsupported; the suffix check is case-sensitive, so "clip.SWF" passes on to a
                // player.
                if (!TextUtils.isEmpty(videoLink) && !videoLink.endsWith(".swf")) {
                    // An author name equal to "YouTube", in any letter case, picks
                    // YouTubeVideoPlayer; anything else goes to VideoPlayer. Both receive the link
                    // as the "video_link" extra.
                    if (videoList.get(position).getAuthor_name().equalsIgnoreCase("YouTube")) {
                        startActivity(new Intent(getActivity(), YouTubeVideoPlayer.class).putExtra("video_link", videoLink));
                    } else {
                        startActivity(new Intent(getActivity(), VideoPlayer.class).putExtra("video_link", videoLink));
                    }
                } else {
                    CommonUtilities.showSnack(view, getActivity().getString(R.string.error_file_not_supported));
                }
            } else {
                CommonUtilities.showSnack(view, Constants.NO_NETWORK);
            }
        }
    }
}
