/*
 * Builds the rows of a test list through BaseAdapter, each showing a title, question count,
 * duration in minutes and one action button. For each row, the button label comes from the attempt
 * id and the local resume_test table. On click, that same label picks the screen: TestInfo to
 * start or resume a test, or GeneralAnalysis for a finished attempt, while rows with a handle of 0
 * open TestPlatformWebView instead. Before launching, the start and analysis paths call the
 * optional Communication callback's closeDialog, and every path dismisses SubCoursesAdapter's
 * static testDialog if it is showing. The start, resume and analysis paths also write the row's
 * category id to the shared preference main_cat_id.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.classes.TestPlatformWebView;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.models.TestsHandler;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestListAdapter extends BaseAdapter {

    Context context;
    List<TestsHandler> data;
    LayoutInflater inflater;
    /**
     * Optional; it stays null unless setCommunication is called, and a null value simply skips the
     * closeDialog calls.
     */
    Communication communication;
    DBHelper dbHelper;

    public TestListAdapter(Context context, List<TestsHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        dbHelper=CommonUtilities.getDBObject(context);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views cached in a holder stored as the view's tag, so that
        // recycled rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_dialog_row, null);

            holder = new ViewHolder();
            holder.testsTitle = (TextView) convertView.findViewById(R.id.test_title);
            holder.testsInfo = (TextView) convertView.findViewById(R.id.test_info);
            holder.testButton = (Button) convertView.findViewById(R.id.test_btn);
            // The button's background is captured from the freshly inflated layout, before any row
            // restyles it, so it can be restored later.
            holder.defaultBackground = holder.testButton.getBackground();

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The original background is restored before labeling because a recycled row may still
        // carry the gray Analysis background.
        holder.testButton.setBackgroundDrawable(holder.defaultBackground);
        // getTtakenid must hold an integer string, since Integer.parseInt throws otherwise; any
        // nonzero id means the test was attempted and shows "Analysis".
        if (Integer.parseInt(data.get(pos).getTtakenid()) != 0) {
            holder.testButton.setText("Analysis");
            holder.testButton.setBackgroundResource(R.drawable.new_gray_btn_states);
        } else if (dbHelper.getFullCount("resume_test", "test_id = '" + data.get(pos).getTest_id() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
            // This is reached only when the attempt id is 0: a saved resume_test row for this test
            // and the stored user_id turns the label into "Resume".
            holder.testButton.setText("Resume");
        } else {
            holder.testButton.setText("Take Test");
        }

        // Time is taken as seconds and divided with integer division, so "5400" gives 90 and "90"
        // gives 1 minute, with the remainder dropped.
        int dur_min = Integer.parseInt(data.get(pos).getTime())/60;
        holder.testsInfo.setText("Ques: " + data.get(pos).getTotal_ques() + " | "
                + "Time: " + dur_min + " min(s)");

        holder.testsTitle.setText(data.get(pos).getTest_name());

        holder.testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtilities._isNetworkAvailable(context)) {
                    CommonUtilities.showToast(context, "No internet connection!");
                } else {
                    // A handle of 0 opens the web page no matter what the button label says.
                    if(data.get(pos).getHandle()==0) {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", data.get(pos).getUrl());
                        intent.putExtra("header_text", data.get(pos).getTest_name());
                        intent.putExtra("is_header", data.get(pos).getIs_header());
                        if (SubCoursesAdapter.testDialog != null && SubCoursesAdapter.testDialog.isShowing()) {
                            SubCoursesAdapter.testDialog.dismiss();
                        }
                        context.startActivity(intent);
                    }else {
                        // The branch is chosen from the label set in getView, so the label and the
                        // action stay in step only while these strings match.
                        Button btn = (Button) view;
                        String btnTxt = btn.getText().toString();
                        // The match ignores case, so the label "Take Test" set above matches "take
                        // test".
                        if (btnTxt.equalsIgnoreCase("take test")) {
                            Intent intent = new Intent(context, TestInfo.class);
                            SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(pos).getCat_id());
                            intent.putExtra("btn", "Start");

                            intent.putExtra("test_id", "" + data.get(pos).getTest_id());
                            intent.putExtra("isMock", data.get(pos).getIsMock());
                            intent.putExtra("lang", data.get(pos).getLang());
                            // For a new test the row's attempt id is passed along, and it is 0
                            // here because only a 0 id yields this label.
                            intent.putExtra("ttakenId", "" + data.get(pos).getTtakenid());
                            intent.putExtra("test_name", data.get(pos).getTest_name());
                            intent.putExtra("main_cat_id", "" + data.get(pos).getCat_id());
                            CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter ", "prefid" + data.get(pos).getCat_id());

                            // Closing through the callback happens only on the start and analysis
                            // paths, not on the resume path.
                            if (communication != null) {
                                communication.closeDialog();
                            }
                            if (SubCoursesAdapter.testDialog != null && SubCoursesAdapter.testDialog.isShowing()) {
                                SubCoursesAdapter.testDialog.dismiss();
                            }
                            context.startActivity(intent);
                        } else if (btnTxt.equalsIgnoreCase("Resume")) {
                            // The saved language and attempt id are read from local tables for
                            // this test and the stored user_id, not from the row, so a resume
                            // continues the locally recorded attempt.
                            String lan = dbHelper.getValue("resume_test", "language", "test_id like '" + data.get(pos).getTest_id() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                            String resume_ttakenID = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + data.get(pos).getTest_id() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                            SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(pos).getCat_id());

                            Intent intent = new Intent(context, TestInfo.class);
                            intent.putExtra("main_cat_id", data.get(pos).getCat_id());
                            CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter ", "prefid 2" + data.get(pos).getCat_id());

                            intent.putExtra("main_cat_name", data.get(pos).getCat_name());
                            intent.putExtra("ttakenId", resume_ttakenID);
                            intent.putExtra("btn", "Resume");
                            intent.putExtra("testattempted", "");
                            // Any case of "english" sets languageFlag to true; every other stored
                            // language sets it to false.
                            if (lan.equalsIgnoreCase("english")) {
                                intent.putExtra("languageFlag", true);
                            } else {
                                intent.putExtra("languageFlag", false);
                            }
                            intent.putExtra("test_id", "" + data.get(pos).getTest_id());
                            intent.putExtra("boolFlag", true);
                            intent.putExtra("no_entry_in_database", false);
                            intent.putExtra("test_name", data.get(pos).getTest_name());
                            intent.putExtra("isMock", data.get(pos).getIsMock());
                            intent.putExtra("lang", data.get(pos).getLang());
                            // Today's date is formatted with the month-abbreviation, day and year
                            // pattern in the device's default locale.
                            intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));

                            if (SubCoursesAdapter.testDialog != null && SubCoursesAdapter.testDialog.isShowing()) {
                                SubCoursesAdapter.testDialog.dismiss();
                            }
                            context.startActivity(intent);
                        } else {

                            // Any label other than "Take Test" or "Resume" ends up here, which in
                            // practice is "Analysis".
                            SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(pos).getCat_id());
                            Intent intent = new Intent(context, GeneralAnalysis.class);
                            intent.putExtra("test_id", data.get(pos).getTest_id());
                            intent.putExtra("ttakenId", String.valueOf(data.get(pos).getTtakenid()));

                            // Sectional analysis is shown only for tests with more than one
                            // section.
                            if(data.get(pos).getSection_count()>1){
                                intent.putExtra("show_sectional_analysis",true);
                            }else {
                                intent.putExtra("show_sectional_analysis", false);
                            }

                            intent.putExtra("main_cat_name", data.get(pos).getCat_name());
                            intent.putExtra("main_cat_id", data.get(pos).getCat_id());
                            intent.putExtra("boolFlag", false);
                            intent.putExtra("testattempted", "");
                            if (dbHelper.getFullCount("test_json", "test_id = '" + data.get(pos).getTest_id() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                intent.putExtra("no_entry_in_database", true);
                            } else {
                                intent.putExtra("no_entry_in_database", true);
                            }
                            intent.putExtra("test_name", data.get(pos).getTest_name());
                            intent.putExtra("date", data.get(pos).getStart_date());
                            // This put replaces the ttakenId extra set earlier under the same key.
                            intent.putExtra("ttakenId", data.get(pos).getTtakenid());
                            intent.putExtra("isMock", data.get(pos).getIsMock());
                            intent.putExtra("lang", data.get(pos).getLang());
                            // The last test_id put wins, so the analysis screen receives test_id
                            // as a String.
                            intent.putExtra("test_id", "" + data.get(pos).getTest_id());
                            if (communication != null) {
                                communication.closeDialog();
                            }
                            if (SubCoursesAdapter.testDialog != null && SubCoursesAdapter.testDialog.isShowing()) {
                                SubCoursesAdapter.testDialog.dismiss();
                            }
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });


        return convertView;
    }

    /**
     * Holds the row's views plus the button's original background, kept in the row view's tag.
     */
    class ViewHolder {
        TextView testsTitle, testsInfo;
        Button testButton;
        Drawable defaultBackground;
    }

    public void setCommunication(Communication communication) {
        this.communication = communication;
    }

    /**
     * Lets the host close its own dialog just before this adapter starts another screen.
     */
    public interface Communication {
        void closeDialog();
    }
}
