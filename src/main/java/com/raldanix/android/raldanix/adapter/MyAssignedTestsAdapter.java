/*
 * Shows assigned tests in a RecyclerView and gives each row one action label. The label is chosen
 * from the test's status, its taken id and whether a resume record exists in the local database. A
 * tap on the label opens a web view, the test info screen or the analysis screen. A second path
 * fetches a PDF report: a tap asks for confirmation, then posts a form request through CallAddr
 * with this adapter as the callback, and getWebResponse hands the returned link to
 * DownloadFileService. The field test_taken carries the clicked taken id from that tap to the
 * callback, so each reply is named after the report clicked most recently.
 */
package com.raldanix.android.raldanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.classes.MyAssignedTests;
import com.raldanix.android.raldanix.classes.TestPlatformWebView;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.MyAssignedTestsHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.DownloadFileService;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that CallAddr can deliver the report-link reply back to
 * getWebResponse on this same instance, where the shared fields set by the click are still
 * available.
 */
public class MyAssignedTestsAdapter extends RecyclerView.Adapter<MyAssignedTestsAdapter.ViewHolder> implements OnWebServiceResult {

    Context context;
    LayoutInflater inflater;
    /**
     * Starts as an empty list for the one-argument constructor. The two-argument constructor
     * replaces it with the caller's list, so addItem and clear then change that same list object.
     */
    List<MyAssignedTestsHandler> data = new ArrayList<>();
    CallAddr service;
    String msg;
    File file;
    /**
     * Folder for report PDFs, built once in the constructor from the stored user_id. Report files
     * inside it are named "/Test-Report_<takenId>.pdf".
     */
    String path;
    /**
     * Shared by the confirmation dialog's button listeners so each can close the dialog. It is
     * reassigned every time a new dialog is built.
     */
    AlertDialog alertDialog;
    String dtime;
    Intent intenttestinfo;
    /**
     * Written by the download click and read later in getWebResponse to name the downloaded file.
     * It must therefore be set before the request is sent.
     */
    String test_taken;
    DBHelper dbHelper;

    public MyAssignedTestsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
        dbHelper = CommonUtilities.getDBObject(context);
    }

    public MyAssignedTestsAdapter(Context context, List<MyAssignedTestsHandler> data) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
        dbHelper = CommonUtilities.getDBObject(context);
    }

    /**
     * Turns any value into a quoted SQL literal with inner single quotes doubled, so O'Neil
     * becomes 'O''Neil'. Null passes through String.valueOf and becomes the text 'null'. The
     * result is spliced into the WHERE strings given to DBHelper.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Refreshes the whole list rather than notifying the single inserted position. clear below
     * does the same after emptying the list.
     */
    public void addItem(final MyAssignedTestsHandler item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Create a new view holder for a row
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.my_assigned_tests_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.test_name.setText(data.get(position).getTestName());
        holder.due_date.setText(data.get(position).getAssignedDate());
        // An empty time is left blank instead of being converted. For example, a test with 25
        // questions and no time reads "Time:  | Ques: 25".
        holder.tinfo.setText("Time: " + (!data.get(position).getTime().isEmpty() ? CommonUtilities.convertTime(data.get(position).getTime()) : "") + " | Ques: " + data.get(position).getNumQues());

        // Status is checked before the taken id. An expired or upcoming test therefore shows a
        // disabled grey label even when it has a taken id, and only other statuses get a clickable
        // label.
        if (data.get(position).getStatus().equalsIgnoreCase("Expired")) {
            holder.download_btn.setVisibility(View.GONE);
            holder.not_avail.setVisibility(View.VISIBLE);

            holder.not_avail.setText("Expired");
            holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.not_avail.setClickable(false);
            holder.not_avail.setEnabled(false);
        } else if (data.get(position).getStatus().equalsIgnoreCase("Upcoming")) {
            holder.download_btn.setVisibility(View.GONE);
            holder.not_avail.setVisibility(View.VISIBLE);

            holder.not_avail.setText("Upcoming");
            holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.not_avail.setClickable(false);
            holder.not_avail.setEnabled(false);
        } else if (data.get(position).gettTakenId().equalsIgnoreCase("0")) {
            int tot = dbHelper.getFullCount("resume_test", "test_id = " + sqlLiteral(data.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
            if (tot > 0) {
                holder.not_avail.setText("Resume");
            } else {
                holder.not_avail.setText("Take Test");
            }

            holder.download_btn.setVisibility(View.GONE);
            holder.not_avail.setVisibility(View.VISIBLE);
            holder.not_avail.setClickable(true);
            holder.not_avail.setEnabled(true);

            holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.not_avail.setText("Analysis");
            holder.download_btn.setVisibility(View.GONE);
            holder.not_avail.setVisibility(View.VISIBLE);
            holder.not_avail.setClickable(true);
            holder.not_avail.setEnabled(true);

            holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // If the report PDF is already saved under path, it is opened directly. Otherwise the user
        // is asked first, and the server is then asked for the report's link.
        holder.download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
                    return;
                }

                // The taken id and the full file name are saved to preferences as well as kept in
                // fields. The file name uses the same pattern that getWebResponse passes to the
                // downloader.
                test_taken = data.get(position).gettTakenId();
                SharedPrefManager.setPrefVal(context, "download_test_taken", test_taken);
                file = new File(path + "/Test-Report_" + test_taken + ".pdf");
                SharedPrefManager.setPrefVal(context, "filename", path + "/Test-Report_" + test_taken + ".pdf");
                if (file.exists()) {
                    String fname = path + "/Test-Report_" + test_taken + ".pdf";
                    CommonUtilities.openPdfIntent(context, fname);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View dialog = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);

                    TextView cross = dialog.findViewById(R.id.cross);

                    TextView title = dialog.findViewById(R.id.title);
                    title.setText("Download");

                    TextView text = dialog.findViewById(R.id.text);
                    text.setText("Do you want to download this report?");

                    final TextView positive = dialog.findViewById(R.id.positive);
                    TextView negative = dialog.findViewById(R.id.negative);

                    CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                    builder.setView(dialog);
                    alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);

                    // Declining stores 0 in the row's download flag. The cross below only closes
                    // the dialog and leaves the flag unchanged.
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            data.get(position).setDwnload_tests(0);
                            alertDialog.dismiss();
                        }
                    });

                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });


                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is marked with flag 1 and its button restyled to "View" at
                            // once, before the server has answered.
                            alertDialog.cancel();
                            data.get(position).setDwnload_tests(1);
                            holder.download_btn.setText("View");
                            holder.download_btn.setTextColor(Color.WHITE);
                            holder.download_btn.setBackgroundResource(R.drawable.simple_blue_btn_states);
                            try {
                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("action", "report");
                                builder.add("testId", data.get(position).getTestId());
                                builder.add("tTakenId", test_taken);
                                builder.add("user_type", SharedPrefManager.getIntPrefVal(context, "user_type") + "");
                                builder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));

                                // Passing this adapter as the listener routes the reply to
                                // getWebResponse with type GET_PDF_LINK. The loading indicator
                                // shown next is hidden there, or in the catch below if building or
                                // starting the request throws.
                                service = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.GET_PDF_LINK, MyAssignedTestsAdapter.this);
                                CommonUtilities.showLoading(context, service, "Please Wait...", false, false);
                                service.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtilities.hideLoading();
                            }
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        // Every path first requires connectivity and returns with a snackbar otherwise.
        holder.not_avail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
                    return;
                }

                // A handle value of 0 sends the row's analysis link, name and header setting to
                // TestPlatformWebView instead of using any local data.
                if (data.get(position).isHandle() == 0) {
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", data.get(position).getAnalysis_link());
                        intent.putExtra("header_text", data.get(position).getTestName());
                        intent.putExtra("is_header", data.get(position).getIs_header());
                        context.startActivity(intent);
                    } else {
                        CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
                    }
                } else {
                    // Repeats the resume_test lookup used while binding, so a row labelled
                    // "Resume" arrives here. The stored language and the ttaken id from
                    // ttaken_table are passed to TestInfo so it can continue the saved attempt.
                    int tot = dbHelper.getFullCount("resume_test", "test_id like " + sqlLiteral(data.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                    if (tot > 0) {
                        String lang = dbHelper.getValue("resume_test", "language", "test_id like " + sqlLiteral(data.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                        String ttaken = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(data.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                        SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(position).getCat_id());
                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("main_cat_id", data.get(position).getCat_id());
                        intenttestinfo.putExtra("main_cat_name", data.get(position).getCategoryName());
                        intenttestinfo.putExtra("ttakenId", ttaken);
                        intenttestinfo.putExtra("btn", "Resume");
                        intenttestinfo.putExtra("testattempted", "");
                        // languageFlag is true only when the stored language equals "english" in
                        // any letter case.
                        if (lang.equalsIgnoreCase("english")) {
                            intenttestinfo.putExtra("languageFlag", true);
                        } else {
                            intenttestinfo.putExtra("languageFlag", false);
                        }
                        intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                        intenttestinfo.putExtra("boolFlag", true);
                        intenttestinfo.putExtra("no_entry_in_database", false);
                        intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                        intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                        intenttestinfo.putExtra("lang", data.get(position).getLang());
                        // Passes today's date formatted as a three-letter month, a two-digit day,
                        // a comma and a four-digit year.
                        intenttestinfo.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                        context.startActivity(intenttestinfo);
                    } else {
                        // Without a resume record, the locally stored attempted flag decides the
                        // screen. "Y", or a row whose label reads "Analysis", opens
                        // GeneralAnalysis. "N" opens TestInfo with "Start". Any other value opens
                        // nothing.
                        String flag = dbHelper.getTestAttemptedVal(data.get(position).getTestId() + "", SharedPrefManager.getPrefVal(context, "user_id"));
                        if (flag.equals(null) || flag.equalsIgnoreCase("Y") || holder.not_avail.getText().toString().equalsIgnoreCase("Analysis")) {
                            SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(position).getCat_id());
                            intenttestinfo = new Intent(context, GeneralAnalysis.class);

                            // Sectional analysis is requested only when the test has more than one
                            // section. A count of 2 gives true; 1 or 0 gives false.
                            if (data.get(position).getSectionCount() > 1) {
                                intenttestinfo.putExtra("show_sectional_analysis", true);
                            } else {
                                intenttestinfo.putExtra("show_sectional_analysis", false);
                            }

                            intenttestinfo.putExtra("main_cat_name", data.get(position).getCategoryName());
                            intenttestinfo.putExtra("main_cat_id", data.get(position).getCat_id());
                            intenttestinfo.putExtra("boolFlag", false);
                            intenttestinfo.putExtra("testattempted", "");

                            // Tells the analysis screen whether a cached test_json row exists for
                            // this test and user. With no row, no_entry_in_database is true.
                            int count = dbHelper.getFullCount("test_json", "test_id = " + sqlLiteral(data.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                            if (count > 0) {
                                intenttestinfo.putExtra("no_entry_in_database", false);
                            } else {
                                intenttestinfo.putExtra("no_entry_in_database", true);
                            }

                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                            intenttestinfo.putExtra("date", data.get(position).getTestDate());
                            intenttestinfo.putExtra("ttakenId", data.get(position).gettTakenId());
                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                            intenttestinfo.putExtra("lang", data.get(position).getLang());
                            intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");

                            context.startActivity(intenttestinfo);
                        } else if (flag.equalsIgnoreCase("N")) {
                            SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(position).getCat_id());
                            intenttestinfo = new Intent(context, TestInfo.class);
                            intenttestinfo.putExtra("btn", "Start");
                            intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                            intenttestinfo.putExtra("lang", data.get(position).getLang());
                            intenttestinfo.putExtra("ttakenId", data.get(position).gettTakenId());
                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                            intenttestinfo.putExtra("main_cat_id", data.get(position).getCat_id());
                            context.startActivity(intenttestinfo);
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE sType, boolean success) {
        CommonUtilities.hideLoading();

        switch (sType) {
            case GET_PDF_LINK:
                // An empty reply shows a generic dialog and stops before any JSON parsing is
                // attempted.
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(context, "", "Something went wrong. Please try later");
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A success value of 0 shows the server's own message and stops. Any other
                    // value is treated as success and reads "link".
                    if (jsonObject.getInt("success") == 0) {
                        msg = jsonObject.getString("message");
                        CommonUtilities.showDialog(context, "Error!!", msg);
                        return;
                    }

                    String url = jsonObject.getString("link");
                    // The link is kept in preferences. The download is named from test_taken as it
                    // stands when the reply arrives, matching the file name the click checked.
                    SharedPrefManager.setPrefVal(context, "link", url);
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        DownloadFileService downloadFile = new DownloadFileService(context);
                        downloadFile.execute(url, "Test-Report_" + test_taken + ".pdf");
                    } else {
                        CommonUtilities.showSnack(MyAssignedTests.test_list, context.getString(R.string.error_connectivity_details));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(context, sType, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Holds the five row views, found once when a row is inflated, so binding reuses them instead
     * of searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView test_name;
        TextView tinfo;
        TextView due_date;
        Button download_btn;
        TextView not_avail;

        /**
         * Find all the views here....
         */
        public ViewHolder(View iv) {
            super(iv);
            test_name = iv.findViewById(R.id.test_name);
            tinfo = iv.findViewById(R.id.t_info);
            due_date = iv.findViewById(R.id.due_date);
            download_btn = iv.findViewById(R.id.download_btn);
            not_avail = iv.findViewById(R.id.not_avail);
        }
    }
}
