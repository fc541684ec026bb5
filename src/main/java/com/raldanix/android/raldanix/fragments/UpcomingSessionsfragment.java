/*
 * Shows a list of upcoming sessions that are passed in from outside through
 * getUpcomingSessionList. The fragment sends no request of its own, and getWebResponse has an
 * empty body. getUpcomingSessionList switches between the empty-state text and the list and binds
 * a new UpcomingSessionAdapter to the given list. It needs the views created in onCreateView, so
 * it must not be called before them.
 */
package com.raldanix.android.raldanix.fragments;

import android.content.Context;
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
import com.raldanix.android.raldanix.adapter.UpcomingSessionAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SessionHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class UpcomingSessionsfragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    View root;
    RecyclerView rec_pastSession;
    TextView no_item;
    CallAddr servicePastSession;
    String userId;
    SessionHandler sessionHandler;
    UpcomingSessionAdapter adapter;
    ImageView no_network;


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflates the past-session layout; the three ids looked up below must exist in it.
        root = inflater.inflate(R.layout.past_session_fragment, container, false);
        rec_pastSession=(RecyclerView)root.findViewById(R.id.rec_pastSession);
        no_item=(TextView)root.findViewById(R.id.no_item);
        no_network=(ImageView)root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        return root;
    }




    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean isResponseCached) {

    }
    /**
     * An empty list shows the no-item text and hides the list. A non-empty one shows the list and
     * binds an adapter built with mContext. The no-network image is hidden in both cases.
     */
    public void getUpcomingSessionList(Context mContext, List<SessionHandler> thinfo){
        if(thinfo.size()==0){
            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.GONE);
            no_item.setVisibility(View.VISIBLE);}
        else{
            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);
        // Views have already been switched before this point, so an exception while binding is
        // only logged and the list stays visible without a new adapter.
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
            // The adapter receives the caller's list itself, not a copy made here, and a new one
            // is created on every call.
            adapter = new UpcomingSessionAdapter(mContext, thinfo);
            rec_pastSession.setLayoutManager(new LinearLayoutManager(mContext));
            rec_pastSession.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());

        }}
    }



    @Override
    public void onClick(View v) {
       if (v.getId() ==no_network.getId()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
