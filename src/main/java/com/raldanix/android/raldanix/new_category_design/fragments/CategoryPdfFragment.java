/*
 * Shows a two-column grid of notes for the ids in its arguments and opens or downloads a note when
 * it is tapped. getPdfList posts those ids with the stored user id through CallAddr, which reports
 * back to getWebResponse. That method parses notes_list into pdfList, creates or reuses
 * categoryPdfAdapter, and picks one of four screen states via refreshView, after which onPdfAction
 * reads pdfList by position. getPdfList must run only after onCreateView, since the response path
 * touches the views bound there, and in this file it is called only from the retry button.
 */
package com.raldanix.android.raldanix.new_category_design.fragments;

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
import com.raldanix.android.raldanix.backgroundservices.DownloadFileService;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.new_category_design.adapters.CategoryPdfAdapter;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryPdfHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryPdfFragment extends Fragment implements OnWebServiceResult, View.OnClickListener,
        CategoryPdfAdapter.OnPdfItemClickListener {


    private String TAG = getClass().getSimpleName();
    /**
     * refreshView switches on the literals 1 to 4, not on these names, so changing a value here
     * without changing its case breaks that mapping.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private RecyclerView recyclerView;
    private TextView tvError;
    private View vNetworkLayer;
    private TextView tryAgain;
    /**
     * Kept in a field across view re-creation, while onCreateView builds a new RecyclerView each
     * time, which is why getWebResponse re-attaches this adapter when it is not the current one.
     */
    private CategoryPdfAdapter categoryPdfAdapter;
    /**
     * Replaced by a fresh list on every successful parse, and onPdfAction indexes into it, so
     * positions refer to the list last given to the adapter.
     */
    private ArrayList<CategoryPdfHandler> pdfList;

    public CategoryPdfFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.category_test_fragment, container, false);

        recyclerView = v.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);

        tvError = v.findViewById(R.id.tv_error);

        vNetworkLayer = v.findViewById(R.id.v_network_layer);
        tryAgain = vNetworkLayer.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    private String getBundleStringValue(String key) {
        // Returns an empty string when there are no arguments or the key is absent, so the form
        // always gets a value for these fields.
        return (getArguments() != null && getArguments().containsKey(key)) ? getArguments().getString(key) : "";
    }

    private int getBundleIntValue(String key) {
        // Returns 0 when there are no arguments or the key is absent, so with no arguments the
        // form sends exam_level_id and topic_id as "0".
        return (getArguments() != null && getArguments().containsKey(key)) ? getArguments().getInt(key) : 0;
    }

    public void getPdfList() {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            String DOMAIN_URL = CommonUtilities.getDomainOneUrl(getActivity());
            String MY_URL = DOMAIN_URL+ "/api/api_init.php?api=category_&action=test_list";

            FormBody.Builder bodyCategory = new FormBody.Builder();
            bodyCategory.add("category_id", getBundleStringValue("category_id"));
            bodyCategory.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            bodyCategory.add("exam_level_id", getBundleIntValue("exam_level_id")+"");
            bodyCategory.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            bodyCategory.add("topic_id", getBundleIntValue("topic_id")+"");
            bodyCategory.add("feature_type", "2");

            CallAddr data = new CallAddr(getActivity(), MY_URL, bodyCategory,
                    CommonUtilities.SERVICE_TYPE.PDF_LIST_SERVICE, this);
            // The loading indicator shown here is hidden as the first step of getWebResponse,
            // whatever the outcome.
            CommonUtilities.showLoading(getActivity(), "Please wait...",
                    data, false);
            data.execute();
        } else {
            // When offline no request is made, and the network layer with its retry button is
            // shown instead.
            refreshView(VIEW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type,
                               boolean isSuccess) {
        // Only the result text decides the outcome, since service_type and isSuccess are not
        // consulted.
        CommonUtilities.hideLoading();
        if (!result.isEmpty()) {
            // Any JSON error, such as one item missing author_name or a non-numeric locked, throws
            // out of the loop and shows the server-error state, so a single bad item discards the
            // whole list.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                // A success value other than 1 is shown as no records, not as an error.
                if (success == 1) {
                    JSONArray listArray = jsonObject.getJSONArray("notes_list");
                    pdfList = new ArrayList<>();
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject obj = listArray.getJSONObject(i);

                        CategoryPdfHandler pdfHandler = new CategoryPdfHandler();
                        pdfHandler.setTest_id(obj.getString("test_id"));
                        pdfHandler.setTest_name(obj.getString("test_name"));
                        pdfHandler.setDate(obj.getString("date"));
                        pdfHandler.setNotes_link(obj.getString("notes_link"));
                        pdfHandler.setAuthor_id(obj.getString("author_id"));
                        pdfHandler.setAuthor_name(obj.getString("author_name"));
                        pdfHandler.setLocked(obj.getInt("locked"));
                        pdfList.add(pdfHandler);
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, "pdfList s=" + pdfList.size());
                    if (pdfList.size() > 0) {
                        refreshView(VIEW_RECORD);
                        if (categoryPdfAdapter != null) {
                            if (recyclerView.getAdapter() != categoryPdfAdapter) {
                                recyclerView.setAdapter(categoryPdfAdapter);
                            }
                            categoryPdfAdapter.notifyData(pdfList);
                        } else {
                            // The adapter is created only while attached to an activity, so if
                            // detached, pdfList is still filled but nothing is attached to the
                            // grid.
                            if(getActivity()!=null) {
                                categoryPdfAdapter = new CategoryPdfAdapter(getActivity(), pdfList);
                                recyclerView.setAdapter(categoryPdfAdapter);
                                categoryPdfAdapter.setClickListener(this);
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

    private void refreshView(int type) {
        // Each state sets all three views, so moving from any state to another leaves none of the
        // previous one visible, and a value outside 1 to 4 changes nothing.
        switch (type) {
            case 1:
                recyclerView.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("No record found.");
                vNetworkLayer.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.VISIBLE);
                break;
            case 4:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("Something went wrong.");
                vNetworkLayer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked before retrying so that offline taps give a toast rather than
        // just showing the network layer again.
        switch (v.getId()) {
            case R.id.try_again:
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    getPdfList();
                } else {
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    public void onPdfAction(View view, int position) {

        // Returns early when detached, since the steps below need the activity for paths,
        // preferences and messages.
        if (getActivity() == null)
            return;

        if(pdfList.size()>0 && pdfList.size()>position ) {

            // A locked note (locked == 1) only shows the unlock dialog and is neither opened nor
            // downloaded.
            if (pdfList.get(position).getLocked() == 1) {
                CommonUtilities.showDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
                return;
            }

            // Proceeds when online or when the note has a link, so offline with a link still looks
            // for a saved copy, while offline with no link shows the no-network message.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()
                    || !TextUtils.isEmpty(pdfList.get(position).getNotes_link())) {
                String link = pdfList.get(position).getNotes_link();
                if (!TextUtils.isEmpty(link)) {
                    String path = CommonUtilities.externalPath(getActivity());
                    CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                    // Takes the text after the last slash, so a link ending in notes/a.pdf gives
                    // a.pdf, and a link with no slash gives the whole link because lastIndexOf
                    // returns -1.
                    String fileName = link.substring(link.lastIndexOf("/") + 1);
                    CommonUtilities._Log(CommonUtilities.logs.e, "filename ", " " + fileName);
                    // The local copy is looked for under the external path followed by a user-id
                    // folder, joined by plain concatenation.
                    File f = new File(path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + fileName);
                    CommonUtilities._Log(CommonUtilities.logs.e, "file= ", "exists= " + f.exists() + " path= " + path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + fileName);
                    if (f.exists()) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "f.exists", " if " + path + fileName);
                        // This path is rebuilt the same way as f's, so a change to one must be
                        // made to the other.
                        CommonUtilities.openFile(getActivity(), path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + fileName);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", " else");
                        // Connectivity is checked before downloading, since the outer branch
                        // also admits an offline device so that saved files can be opened.
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            new DownloadFileService(getActivity()).execute(link, fileName);
                        } else {
                            CommonUtilities.showSnack(view,Constants.NO_NETWORK);
                        }
                    }
                } else {
                    // Reached when the device is online but the note's link is empty.
                    CommonUtilities.showSnack(view,getActivity().getString(R.string.error_file_not_supported));
                }
            } else {
                CommonUtilities.showSnack(view,Constants.NO_NETWORK);
            }
        }
    }
}
