/*
 * Shows a user's past online sessions as a list, or else an empty-state message or a no-network
 * image. There are two entry points: getPAstSessionList renders a list the caller supplies, and
 * getTopics posts the stored user id with action "online_session" and lets getWebResponse rebuild
 * pastsessionList from data.past_sessions. Both rely on the view fields that onCreateView assigns,
 * so the fragment's view must exist before either is called. The no-item label's layout text is
 * saved once so it can be put back after an error message has replaced it.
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
import com.raldanix.android.raldanix.adapter.PastSessionAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SessionHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastSessionsfragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    /**
     * Filled only by getWebResponse. When the device is offline, its size decides between showing
     * the no-network image (empty) and showing a snackbar over the existing rows (non-empty).
     */
    public List<SessionHandler> pastsessionList = new ArrayList<>();
    RecyclerView rec_pastSession;
    PastSessionAdapter adapter;
    String userId;
    CallAddr servicePastSession;
    TextView no_item;
    /**
     * Holds the label's text from the layout, captured before any error text can overwrite it. It
     * is written back before every empty-list display.
     */
    CharSequence noItemText;
    ImageView no_network;
    View root;
    /**
     * Scratch reference for the parse loop. A new instance is assigned on each iteration, so every
     * list entry is a distinct object.
     */
    SessionHandler sessionHandler;

    public PastSessionsfragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.past_session_fragment, container, false);

        rec_pastSession=(RecyclerView)root.findViewById(R.id.rec_pastSession);
        no_item = (TextView) root.findViewById(R.id.no_item);
        // Must run right after the label is found, before any response can overwrite its text.
        noItemText = no_item.getText();
        no_network = (ImageView) root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        return root;
    }

    /**
     * The parameter shadows the field of the same name, so this method renders only the caller's
     * list and never reads or fills pastsessionList. It also leaves the no-network image hidden in
     * both branches.
     */
    public void getPAstSessionList(Context context,List<SessionHandler> pastsessionList)
    {

        // An empty list hides both the list and the image and shows the restored empty-state text,
        // replacing any earlier error message.
        if(pastsessionList.size()==0){
            no_item.setText(noItemText);
            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.GONE);
            no_item.setVisibility(View.VISIBLE);
        }else {
            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
                // A new adapter and layout manager are created on every call instead of updating
                // the existing adapter. If this throws, the exception is logged and the list stays
                // visible with whatever adapter it had before.
                adapter = new PastSessionAdapter(getActivity(), pastsessionList);
                rec_pastSession.setLayoutManager(new LinearLayoutManager(getActivity()));
                rec_pastSession.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());
            }
        }
    }
    /**
     * Returns early when the fragment is detached, because the network check, the URL and the
     * loading dialog all need the activity. The user id is read from preferences on every call.
     */
    public void getTopics(Context context)
    {
        if (getActivity() == null) {
            return;
        }
        userId= SharedPrefManager.getPrefVal(context,"user_id");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "online_session");
            builder.add("user_id", userId);
            servicePastSession = new CallAddr(
                    getActivity(),
                    CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/zoom_service.php",
                    builder,
                    CommonUtilities.SERVICE_TYPE.ONLINE_SESSIONS,
                    this);
            // The service object is passed to the loader so the two are tied together.
            // getWebResponse hides the loader first thing when the result arrives.
            CommonUtilities.showLoading(getActivity(), servicePastSession, "Loading Topics...", false, false);
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            // The reply comes back through getWebResponse tagged ONLINE_SESSIONS.
            servicePastSession.execute();
        } else {
            // When offline, the full-screen image is shown only if nothing is listed yet.
            // Otherwise the current rows stay and a snackbar explains the failure.
            if (pastsessionList.size() == 0) {
                no_network.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
            } else {
                CommonUtilities.showSnack(root, getString(R.string.error_connectivity_details));
            }
        }
    }

    /**
     * Hides the loader for every service type, but only ONLINE_SESSIONS is handled. Any other type
     * is ignored.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service, boolean isCache) {
        CommonUtilities.hideLoading();

        switch (service) {
            case ONLINE_SESSIONS:
                // A non-cached reply that arrives while offline is handled like the offline branch
                // of getTopics. A cached reply is still parsed.
                if (!isCache && !CommonUtilities._isNetworkAvailable(getActivity())) {
                    if (pastsessionList.size() == 0) {
                        no_network.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.showSnack(root, getString(R.string.error_connectivity_details));
                    }
                    break;
                }
                // An empty body replaces the no-item text with a generic error. Later empty-list
                // displays restore the original text.
                if (result.isEmpty()) {
                    no_item.setText("Something went wrong. Please try later");
                    no_item.setVisibility(View.VISIBLE);
                    rec_pastSession.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject jsonObject_main = new JSONObject(result);
                        // When success is 0, nothing below runs. The views stay as getTopics left
                        // them, with the no-item label and the image hidden.
                        if (jsonObject_main.getInt("success") != 0) {
                            // Cleared only after a successful reply, so a failed reply keeps the
                            // earlier rows. If a later field lookup throws, the list keeps the
                            // entries added before that point.
                            pastsessionList.clear();
                            JSONObject dataObj=(JSONObject)jsonObject_main.getJSONObject("data");
                            JSONArray jsonArray_result = dataObj.getJSONArray("past_sessions");
                            if (jsonArray_result.length() != 0) {
                                for (int i = 0; i < jsonArray_result.length(); i++) {
                                    JSONObject jsonObject_data = (JSONObject) jsonArray_result.getJSONObject(i);
                                    sessionHandler = new SessionHandler();
                                    // Every field is required: getString and getInt throw
                                    // JSONException when a key is missing, and that ends in the
                                    // error-report branch.
                                    sessionHandler.setTopic(jsonObject_data.getString("topic"));
                                    sessionHandler.setDate(jsonObject_data.getString("date"));
                                    sessionHandler.setTime(jsonObject_data.getString("time"));
                                    sessionHandler.setLink(jsonObject_data.getString("link"));
                                    sessionHandler.setActivateFrom(jsonObject_data.getInt("activateFrom"));
                                    sessionHandler.setActivateTo(jsonObject_data.getInt("activateTo"));
                                    pastsessionList.add(sessionHandler);
                                }
                            }
                            // Example: "past_sessions": [] leaves the list empty, so the restored
                            // empty-state text is shown and the list is hidden.
                            if (pastsessionList.size() == 0) {
                                no_item.setText(noItemText);
                                no_item.setVisibility(View.VISIBLE);
                                rec_pastSession.setVisibility(View.GONE);
                            } else {
                                no_item.setVisibility(View.GONE);
                                rec_pastSession.setVisibility(View.VISIBLE);
                            }
                            try {
                                CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
                                // The adapter is rebuilt even for an empty list, so the list view
                                // never keeps rows from an older adapter.
                                adapter = new PastSessionAdapter(getActivity(), pastsessionList);
                                rec_pastSession.setLayoutManager(new LinearLayoutManager(getActivity()));
                                rec_pastSession.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());
                            }

                        }
                    } catch (JSONException e) {
                        // Only JSON failures are reported together with the raw response. Other
                        // exceptions are just printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), service, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int id1 = no_network.getId();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
