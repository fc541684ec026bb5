/*
 * Fetches a user's time-wise analysis for one test from a web service and shows it as a list that
 * can be filtered into all questions, questions with time saved and questions with time taken.
 * getTimeAnalysis posts the test and user ids to the service, and the reply comes back through
 * getWebResponse, because the fragment is passed to CallAddr as the OnWebServiceResult listener.
 * That callback shows exactly one of three outcomes: an error dialog that closes the host
 * activity, a subscription panel, or the list. On the list path it also fills three lists shared
 * with onClick. onClick swaps the RecyclerView adapter between those lists, restyles the filter
 * buttons and retries the request when the no-network image is tapped.
 */
package com.raldanix.android.raldanix.analytics;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.TimeAnalysisAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TimeAnalysisHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeAnalysisFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    View v;
    RecyclerView time_data;
    /**
     * model holds every row of the last successful reply. takenmodel holds the rows whose saved
     * value is 0, and savermodel holds the rows whose saved value is 1. A row with any other saved
     * value appears only in model. The same handler objects are shared between lists.
     */
    List<TimeAnalysisHandler> model = new ArrayList<TimeAnalysisHandler>();
    List<TimeAnalysisHandler> savermodel = new ArrayList<TimeAnalysisHandler>();
    List<TimeAnalysisHandler> takenmodel = new ArrayList<TimeAnalysisHandler>();
    LinearLayout parent;
    RelativeLayout subscribed;
    TextView time_txt;
    Button all, saver_btn, taken_btn, subscribe_btn;
    TextView subscribe_txt_msg, no_item;
    ImageView no_network;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        v = inflater.inflate(R.layout.time_analysis_fragment, container, false);
        time_data = v.findViewById(R.id.time_data);
        time_txt = v.findViewById(R.id.time_txt);
        parent = v.findViewById(R.id.time_analysis_page);
        subscribed = v.findViewById(R.id.subscribed);
        no_item = v.findViewById(R.id.no_item);
        no_network = v.findViewById(R.id.no_network);
        // The no-network image also acts as the retry button, and onClick sends its id to
        // getTimeAnalysis.
        no_network.setOnClickListener(this);

        all = v.findViewById(R.id.all_btn);
        saver_btn = v.findViewById(R.id.saver_btn);
        taken_btn = v.findViewById(R.id.taken_btn);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);
        all.setOnClickListener(this);
        saver_btn.setOnClickListener(this);
        // subscribe_btn gets its listener only later, in getWebResponse, when the reply says the
        // user is not subscribed.
        taken_btn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The fragment's arguments must carry ttakenId, test_id and main_cat_id; user_id comes from
     * shared preferences instead.
     */
    public void getTimeAnalysis() {
        // Without an attached activity there is no context for preferences, the URL or the loader,
        // so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        FormBody.Builder params = new FormBody.Builder();
        params.add("ttakenid", getArguments().getString("ttakenId"));
        params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        params.add("test_id", "" + getArguments().getString("test_id"));
        params.add("category_id", "" + getArguments().getString("main_cat_id"));

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            final CallAddr call_addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis", params, CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS, this);
            // Hiding every panel while loading keeps a stale list from showing, and getWebResponse
            // later makes exactly one panel visible again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            // The loader is tied to call_addr and is closed by hideLoading at the start of
            // getWebResponse.
            CommonUtilities.showLoading(getActivity(), call_addr, "Loading..", false, false);
            subscribed.setVisibility(View.GONE);
            // The request starts only after the UI is in its loading state, and the result arrives
            // in getWebResponse for SERVICE_TYPE.GET_TIME_ANALYSIS.
            call_addr.execute();
        } else {
            // When offline, only the no-network image stays visible, and tapping it calls this
            // method again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);

        }
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // These guards return before touching views when the fragment is gone; in that case
        // hideLoading is not reached either.
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (isAdded()) {
            CommonUtilities.hideLoading();
            switch (serviceType) {
                case GET_TIME_ANALYSIS:
                    // An empty reply is handled the same way as a parse failure, with a dialog
                    // that closes the screen.
                    if (!data.isEmpty()) {
                        try {
                            JSONObject mainObj = new JSONObject(data);
                            // The success code chooses the outcome: 0 shows the message and closes
                            // the activity on OK, 2 shows a message-only subscription panel, and
                            // any other value leads to the subscription check below. A missing key
                            // makes getInt throw, which ends in showErrorAndClose.
                            if (mainObj.getInt("success") == 0) {
                                // Html.fromHtml renders the markup in the message, and the
                                // empty-string concatenation turns the result into a plain String
                                // for the dialog.
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(mainObj.getString("message")), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1);
                            } else if (mainObj.getInt("success") == 2) {
                                subscribed.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                                subscribe_txt_msg.setText(Html.fromHtml(mainObj.getString("message")));
                                // With success 2 the subscribe button is hidden, so the panel
                                // shows only the text.
                                subscribe_btn.setVisibility(View.GONE);
                            } else {
                                if (mainObj.getInt("user_subscribed") == 0) {
                                    subscribed.setVisibility(View.VISIBLE);
                                    parent.setVisibility(View.GONE);
                                    subscribe_txt_msg.setText(mainObj.getString("message"));

                                    // The listener is set again each time this branch runs and
                                    // replaces the previous one.
                                    subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.showDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
                                        }
                                    });
                                } else {
                                    // All three lists are cleared before refilling, so a retry
                                    // through the no-network image does not append duplicate rows.
                                    takenmodel.clear();
                                    savermodel.clear();
                                    model.clear();
                                    parent.setVisibility(View.VISIBLE);
                                    subscribed.setVisibility(View.GONE);
                                    time_txt.setText(mainObj.getString("saved_time"));
                                    JSONArray time_analysis = mainObj.getJSONArray("time_analysis");

                                    // Each row goes into model and also into one filter list
                                    // chosen by its saved value. For example, saved values 0, 1
                                    // and 0 give model 3 rows, takenmodel 2 rows and savermodel 1
                                    // row.
                                    for (int i = 0; i < time_analysis.length(); i++) {
                                        JSONObject obj = time_analysis.getJSONObject(i);
                                        TimeAnalysisHandler handler = new TimeAnalysisHandler();
                                        handler.setQueNo(obj.getInt("que_no"));
                                        handler.setTopicNAme(obj.getString("topic_name"));
                                        handler.setTime(obj.getString("time"));
                                        handler.setSaved(obj.getInt("saved"));
                                        model.add(handler);
                                        if (obj.getInt("saved") == 0) {
                                            takenmodel.add(handler);
                                        } else if (obj.getInt("saved") == 1) {
                                            savermodel.add(handler);
                                        }
                                    }

                                    // After each load the full list is shown first; the filter
                                    // buttons keep whatever styling they already had.
                                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                                    time_data.setAdapter(adapter);
                                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorAndClose();
                        }
                    } else {
                        showErrorAndClose();
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {

        // All three buttons are reset to grey first so that only the case below highlights one of
        // them. A no-network tap therefore leaves none highlighted.
        all.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);
        saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
        taken_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setTextColor(Color.parseColor("#a3a3a3"));
        saver_btn.setTextColor(Color.parseColor("#a3a3a3"));
        switch (view.getId()) {
            case R.id.saver_btn:
                // An empty filter list hides the RecyclerView and shows a message in no_item
                // instead of an empty list.
                if (savermodel.size() == 0) {
                    no_item.setText("You did not save any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), savermodel);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saver_btn.setTextColor(Color.parseColor("#ffffff"));
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
                break;

            case R.id.taken_btn:
                if (takenmodel.size() == 0) {
                    no_item.setText("You did not take any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), takenmodel);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);
                taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                taken_btn.setTextColor(Color.parseColor("#ffffff"));
                break;

            // The All case does not check for an empty list; it always shows model and hides
            // no_item.
            case R.id.all_btn: {
                TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                time_data.setAdapter(adapter);
                time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                all.setBackgroundResource(R.drawable.time_analysis_all_btn);
                all.setTextColor(Color.parseColor("#ffffff"));
                time_data.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);

                break;
            }

            // This retries the request; getTimeAnalysis decides again between loading and the
            // offline image.
            case R.id.no_network:
                getTimeAnalysis();
break;
        }

    }

    /** Tells the user the analysis could not be shown; OK closes the analysis screen. */
    private void showErrorAndClose() {
        CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared CommonUtilities.dialog is dismissed before the host activity
                // finishes.
                CommonUtilities.dialog.dismiss();
                getActivity().finish();
            }
        }, 1);
    }
}
