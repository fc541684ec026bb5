/*
 * Shows one test attempt's results section by section, fetched from the server. onCreateView
 * inflates the layout and stores the views in fields, so it must run before either of the other
 * methods touches them. getSectionalAnalysis, run here by a tap on the no-network image, posts the
 * attempt id read from the fragment arguments. The reply comes back through getWebResponse. That
 * method picks one outcome: an error dialog that closes the activity, a subscription prompt, a
 * message-only panel, or a RecyclerView list built from the "sections" array.
 */
package com.raldanix.android.raldanix.analytics;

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
import com.raldanix.android.raldanix.adapter.SectionwiseAnalysisAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SectionwiseAnalysisHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionalAnalysisFragment extends Fragment implements OnWebServiceResult {


    /**
     * View references are assigned once in onCreateView. models is cleared and refilled on each
     * successful reply, and handler is only a scratch slot for the row being built.
     */
    View rootView;
    List<SectionwiseAnalysisHandler> models = new ArrayList<>();
    SectionwiseAnalysisHandler handler;
    RecyclerView section_data;
    LinearLayout parent;
    RelativeLayout subscribed,output;
    TextView subscribe_txt_msg;
    Button subscribe_btn;
    ImageView no_network;

    public SectionalAnalysisFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        rootView= inflater.inflate(R.layout.sectional_analysis, container, false);
        section_data=rootView.findViewById(R.id.sectional_data);
        parent=rootView.findViewById(R.id.sectional_analysis_page);
        subscribed=rootView.findViewById(R.id.subscribed);
        output=rootView.findViewById(R.id.output);
        subscribe_txt_msg=rootView.findViewById(R.id.text_msg);
        subscribe_btn=rootView.findViewById(R.id.subscribe_btn);
        no_network=rootView.findViewById(R.id.no_network);
        // The no-network image doubles as a retry button and repeats the whole request.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSectionalAnalysis();
            }
        });
        return rootView;
    }

    /**
     * Returns silently when the fragment has no activity. It expects the arguments Bundle to hold
     * "ttakenId", sent as the form field testtaken_id.
     */
    public void getSectionalAnalysis(){
        if(getActivity()==null) return;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("testtaken_id", getArguments().getString("ttakenId"));
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis",builder,CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS,this);
            // The content and the subscription panel are hidden before the call, so only the
            // loading indicator shows while waiting; getWebResponse makes parent visible again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(),addr,"Loading..",false,false);
            subscribed.setVisibility(View.GONE);
            addr.execute();
        } else {
            // When offline, nothing is requested; only the no-network image is left visible for a
            // retry tap.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE serviceType, boolean is_json) {

        // Replies can arrive after the user has left the screen, so each guard drops the response
        // rather than touching views of a dead fragment.
        if (getActivity() == null) {
            return;
        }
        if (isDetached())
            return;

        if (isAdded()) {
            // parent is shown before parsing, so it is visible on every branch below, including
            // the error dialogs.
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            switch (serviceType) {

                case GET_SECTIONAL_ANALYSIS:

                    // An empty body counts as a failure and closes the screen through the generic
                    // error dialog.
                    if (data.isEmpty()) {
                        showErrorAndClose();
                        return;
                    }

                    try {
                        JSONObject object=new JSONObject(data);

                        // A success of 0 shows the server's HTML message decoded to text, and OK
                        // finishes the host activity. A missing "success" key throws and lands in
                        // the catch below.
                        if(object.getInt("success")==0) {
                            CommonUtilities.showDialog(getActivity(), "", ""+ Html.fromHtml(object.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                            return;
                        }
                        // user_subscribed is read before the success==2 check, whose reply
                        // leaves it out.
                        if(object.optInt("user_subscribed", 1)==0){
                            // user_subscribed falls back to 1 when absent, so only an explicit 0
                            // shows the prompt. Its button opens the unlock_test string in a
                            // dialog instead of results.
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(object.getString("message"));
                            subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.showDialog(getContext(),"",getContext().getResources().getString(R.string.unlock_test));
                                }
                            });

                        }else if(object.getInt("success")==2){
                            // A success of 2 reuses the subscription panel as a plain message box,
                            // with the button hidden.
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(object.getString("message")));
                            subscribe_btn.setVisibility(View.GONE);
                        }
                        else{
                            // Any other success value, for example 1, shows the per-section list.
                            subscribed.setVisibility(View.GONE);
                            output.setVisibility(View.VISIBLE);
                        // Clearing first keeps a repeated fetch from appending a second copy of
                        // every row.
                        models.clear();
                        JSONArray jsonArray=object.getJSONArray("sections");
                        // Every section must carry all seven keys; one missing key throws, and the
                        // whole screen then closes via showErrorAndClose instead of showing a
                        // partial list. Three entries in "sections" give three rows.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            handler=new SectionwiseAnalysisHandler();
                            handler.setSec_name(jsonObject.getString("sec_name"));
                            handler.setSec_attempt(jsonObject.getString("sec_attempt"));
                            handler.setSec_correct(jsonObject.getString("sec_correct"));
                            handler.setSec_score(jsonObject.getString("sec_score"));
                            handler.setSec_timetaken(jsonObject.getString("sec_timetaken"));
                            handler.setSec_ques(jsonObject.getString("sec_ques"));
                            handler.setSec_num(jsonObject.getString("sec_num"));
                            models.add(handler);
                        }
                        // A new adapter is built on each successful reply, and the layout manager
                        // is set alongside it.
                        SectionwiseAnalysisAdapter adapter=new SectionwiseAnalysisAdapter(getActivity(),models);
                        section_data.setAdapter(adapter);
                        section_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }

                    }catch (Exception e){
                        // Any parse or type error ends in the same generic dialog, so the screen
                        // closes rather than staying empty.
                        e.printStackTrace();
                        showErrorAndClose();
                    }



                    break;

                default:
                    break;

            }
        }
    }

    /** Tells the user the analysis could not be shown; OK closes the analysis screen. */
    private void showErrorAndClose() {
        CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.dialog.dismiss();
                getActivity().finish();
            }
        }, 1);
    }
}
