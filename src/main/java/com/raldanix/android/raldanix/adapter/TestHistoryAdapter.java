/*
 * Lists a user's past test attempts in a RecyclerView, one row per TestHistoryHandler, showing
 * name, attempt date, an optional score, test type and one action button. When the network is up,
 * tapping the button opens either TestPlatformWebView on the item's URL or the GeneralAnalysis
 * screen, chosen by the item's handle value. The adapter is also the web-service callback for a
 * PDF-link request and the DownloadFileService completion listener. A successful link response
 * starts a download, and its completion calls changeIcon, which restyles the shared button field
 * and marks the item at the shared position field as downloaded.
 */
package com.raldanix.android.raldanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.classes.TestPlatformWebView;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.TestHistoryHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.DownloadFileService;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.ViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete {
    /**
     * Starts empty so the one-argument constructor can be filled later through addItem; the
     * two-argument constructor replaces it with the caller's list reference, so addItem and
     * clearItem then change that same list.
     */
    List<TestHistoryHandler> data = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    CallAddr service;
    AlertDialog alertDialog;
    /**
     * Holds the message from the last failed PDF-link response, shown in the error dialog.
     */
    String msg;
    /**
     * Used only to build the downloaded report's file name, so it should be set before a PDF-link
     * request is answered.
     */
    String test_taken;
    File file;
    String path;
    /**
     * Shared with changeIcon: this view and the position field below name the row that a finished
     * download restyles and marks.
     */
    View button;
    /**
     * This field is separate from the position parameters of onBindViewHolder and getItemId; only
     * changeIcon reads it.
     */
    int position;
    DBHelper dbHelper;

    public TestHistoryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Derives a per-user path from the user_id stored in shared preferences.
            path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
            dbHelper = CommonUtilities.getDBObject(context);
    }

    public TestHistoryAdapter(Context context, List<TestHistoryHandler> data) {
        this.context = context;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.data = data;
            path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
            dbHelper = CommonUtilities.getDBObject(context);

    }


    /**
     * Each added item triggers a full rebind of every row, not just an insert notification.
     */
    public void addItem(TestHistoryHandler item) {
        data.add(item);
        notifyDataSetChanged();

    }

    public void clearItem() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.test_history_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.test_name.setText(data.get(position).getTestName());
        holder.attempted_date.setText("Attempted on : " + data.get(position).getAttempted_date());


        // getScore must not return null; an empty score hides the score view so the row collapses
        // instead of showing a blank label.
        if (data.get(position).getScore().isEmpty()) {
            holder.score_n_time.setVisibility(View.GONE);
        } else {
            holder.score_n_time.setVisibility(View.VISIBLE);
            holder.score_n_time.setText("Score : " + data.get(position).getScore());
        }

        holder.test_type.setText(data.get(position).getTest_type());

        // The comparison ignores case, so a test type of "CHALLENGE" or "challenge" gives
        // "Scorecard"; any other type gives "Analysis".
        holder.download_btn.setText(data.get(position).getTest_type().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis");
        // White text and the green background are reapplied on every bind because changeIcon
        // restyles a button gray with black text, and a recycled holder would otherwise keep that
        // look.
        holder.download_btn.setTextColor(Color.WHITE);
        holder.download_btn.setBackgroundResource(R.drawable.green_btn_states);
        // The listener looks the item up by the bind-time position when it is clicked, not when it
        // is bound.
        holder.download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtilities._isNetworkAvailable(context)) {

                    // A handle of 0 sends the user to a web page for the item; any other handle
                    // opens the native analysis screen.
                    if(data.get(position).getHandle()==0) {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", data.get(position).getUrl());
                        intent.putExtra("header_text",data.get(position).getTestName());
                        intent.putExtra("is_header",data.get(position).getIs_header());
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, GeneralAnalysis.class);
                        intent.putExtra("test_id", data.get(position).getTestId());
                        intent.putExtra("ttakenId", data.get(position).getTestTaken());
                        intent.putExtra("boolFlag", false);
                        intent.putExtra("testattempted", "");
                        intent.putExtra("main_cat_id", data.get(position).getCategory_id());
                        intent.putExtra("main_cat_name", data.get(position).getCategoryName());
                        intent.putExtra("lang", data.get(position).getLang());
                        // Counts locally stored test_json rows for this test and the stored
                        // user_id; zero rows sets no_entry_in_database to true, one or more sets
                        // it to false.
                        if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                            intent.putExtra("no_entry_in_database", false);
                        } else {
                            intent.putExtra("no_entry_in_database", true);
                        }

                        // For example, a test with 3 sections enables sectional analysis, while
                        // one with 1 section disables it.
                        if(data.get(position).getSectionCount()>1){
                            intent.putExtra("show_sectional_analysis",true);
                        }else {
                            intent.putExtra("show_sectional_analysis", false);
                        }



                        intent.putExtra("test_name", data.get(position).getTestName());
                        intent.putExtra("date", data.get(position).getAttempted_date());
                        intent.putExtra("isMock", data.get(position).getIsMock());

                        // Putting "lang" a second time replaces the value set above with the same
                        // one.
                        intent.putExtra("lang", data.get(position).getLang());

                        // This put replaces the earlier test_id extra, so the receiving screen
                        // gets test_id as a String.
                        intent.putExtra("test_id", "" + data.get(position).getTestId());

                        context.startActivity(intent);
                    }

                } else {
                    CommonUtilities.showToast(context, "No internet connection!");
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Download callback: when the fields button and position have been set before the
     * download started, marks that item as downloaded.
     */
    @Override
    public void changeIcon(boolean value) {
          // With no button set, the item's download status is left unchanged, but the list is
          // still rebound below.
          if (button != null) {
              ((Button) button).setText("View");
              ((Button) button).setTextColor(Color.BLACK);
              ((Button) button).setBackgroundResource(R.drawable.new_gray_btn_states);
              // Uses the position field, not a bound position, so it must still index a valid item
              // when the download finishes.
              data.get(position).setDwnloadStatus(1);
          }
              notifyDataSetChanged();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {

        // The loading indicator is hidden before any branch, so it closes for every service type
        // and outcome.
        CommonUtilities.hideLoading();
        switch (service_type) {

            case GET_PDF_LINK:
                // An empty response body shows a generic error dialog; its only action closes the
                // shared dialog in CommonUtilities.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a success value of exactly 0 counts as failure; any other integer
                        // is treated as success and must come with a "link" field.
                        if (jsonObject.getInt("success") == 0) {
                            msg = jsonObject.getString("message");
                            CommonUtilities.showDialog(context, "Error!!", msg);
                        } else {
                            String pdf_link = jsonObject.getString("link");
                            // The link is also kept in shared preferences under "link" before
                            // downloading.
                            SharedPrefManager.setPrefVal(context, "link", pdf_link);
                            // Connectivity is checked again here because time may have passed
                            // since the request was made.
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

                                DownloadFileService downloadFileService = new DownloadFileService(context);
                                downloadFileService.setDownloadComplete(this);
                                // The file name comes from test_taken; for example, a test_taken
                                // of "42" saves as "Test-Report_42.pdf", and registering this
                                // adapter first lets changeIcon run when the download ends.
                                downloadFileService.execute(pdf_link, "Test-Report_" + test_taken + ".pdf");

                            } else {
                                CommonUtilities.showDialog(context, "Network Error", context.getString(R.string.error_connectivity_details));

                            }
                        }

                    } catch (JSONException e) {
                        // JSON parse or missing-field errors are reported together with the
                        // service type and the raw response; other exceptions are only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, service_type, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            default:
                break;

        }
    }

    /**
     * Item ids are just positions, so they do not stay the same when items are added or cleared.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views once per inflated layout so that binding does not repeat findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, score_n_time, attempted_date, test_type;
        Button download_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            test_name = (TextView) itemView.findViewById(R.id.test_name);
            score_n_time = (TextView) itemView.findViewById(R.id.score_card_time);
            attempted_date = (TextView) itemView.findViewById(R.id.date);
            test_type = (TextView) itemView.findViewById(R.id.test_type);

            download_btn = (Button) itemView.findViewById(R.id.download_btn);

        }
    }

}
