/*
 * Shows a list of remedial tests in a RecyclerView, with every row using the brief or the full row
 * layout according to the view_type passed to the constructor. Each bind fills in the test name
 * and an optional time and question summary. It sets the action button to "Analysis", "Resume" or
 * "Take Test" from the item's taken id or a count of saved resume_test rows, and shows the
 * weak-topics link only when the item has topics. Tapping that link toggles a panel built from the
 * item's JSON array of topics. Both taps are forwarded to the listener set through
 * SetClickListener.
 */
package com.raldanix.android.raldanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.models.RemedialListHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.List;

import org.json.JSONArray;

public class RemedialFragmentAdapter extends RecyclerView.Adapter<RemedialFragmentAdapter.MyViewHolder> {

    private ClickListener clickListener;
    Context context;
    private List<RemedialListHandler> mModels;
    private String tcount;
    /**
     * Chosen once in the constructor, so every row shares one layout whatever viewType
     * RecyclerView passes; 1 selects the brief layout.
     */
    int view_type;
    /**
     * Scratch reference shared by all holders, reassigned to each topic row as it is inflated.
     */
    private View weakTopicView;
    /**
     * Only the three-argument constructor sets this and mModels, which the resume-count query and
     * getItemCount use.
     */
    DBHelper dbHelper;

    public RemedialFragmentAdapter(Context context){
        this.context = context;
    }

    public RemedialFragmentAdapter(Context context, List<RemedialListHandler> models, int view_type) {
        this.view_type =view_type;
        dbHelper = CommonUtilities.getDBObject(context);
        this.context = context;
        mModels = models;

    }

    /**
     * Adds to the same list object the caller passed in, since the constructor keeps the reference
     * rather than a copy, then rebinds every row.
     */
    public void addItem(RemedialListHandler RemedialListHandler){
        mModels.add(RemedialListHandler);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(view_type==1){
            view = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);

        }else{
            view = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false);

        }
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final RemedialListHandler item = mModels.get(position);

        holder.testName.setText(item.getTest_name());
        // Both values must be nonzero for the line to show; for example, a time of 0 with 20
        // questions hides it.
        if (item.getTotal_time() != 0 && item.getTotal_questions() != 0) {
            holder.testTimeQues.setVisibility(View.VISIBLE);
            holder.testTimeQues.setText("Time: " + CommonUtilities.convertTime(item.getTotal_time()+"")
                    + " | " + "Ques: " + item.getTotal_questions());
        }else{
            holder.testTimeQues.setVisibility(View.GONE);
        }
        CommonUtilities._Log(CommonUtilities.logs.e,"RFA","ttaken="+item.getTtakenid()+" test_id="+item.getTest_id());
        // Label priority: a taken id other than "" or "0" gives "Analysis"; otherwise a non-empty
        // test id triggers a count of saved resume rows, for example one row for test "15" and
        // this user gives "Resume"; anything else gives "Take Test".
        if (!item.getTtakenid().equalsIgnoreCase("") && !item.getTtakenid().equalsIgnoreCase("0")){
            holder.takeTest.setText("Analysis");
        } else if (!item.getTest_id().equalsIgnoreCase("")){
            // sqlEscapeString wraps each value in quotes and escapes quotes inside it, so neither
            // value can end the SQL literal early.
            String whereClause = "test_id like " + DatabaseUtils.sqlEscapeString(item.getTest_id())
                    + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "user_id")));
            // The query runs on every bind of a row that has a test id but no taken id.
            int resumeCheck = dbHelper.getFullCount("resume_test", whereClause);
            CommonUtilities._Log(CommonUtilities.logs.e,"RFA","resumeCheck="+resumeCheck);
            holder.takeTest.setText(resumeCheck>0?"Resume":"Take Test");
        }else{
            holder.takeTest.setText("Take Test");
        }

        // The weak-topics label is hidden for items without weak topics and shown otherwise, so a
        // recycled holder always matches its current item.
        if(item.getWeak_topics().equalsIgnoreCase("")){
            holder.weakTopics.setVisibility(View.GONE);
        }else{
            holder.weakTopics.setVisibility(View.VISIBLE);
        }
        // Collapse any topic panel left expanded by the item this holder showed before.
        if (holder.weakTopicsRow != null && holder.rl2 != null) {
            holder.weakTopicsRow.removeAllViews();
            holder.rl2.setVisibility(View.GONE);
        }
        // Typefaces are applied again on every bind rather than once per holder.
        CommonUtilities.setTypeface(context,holder.testName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.BOLD);
        CommonUtilities.setTypeface(context,holder.testTimeQues, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        CommonUtilities.setTypeface(context,holder.weakTopics, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        CommonUtilities.setTypeface(context,holder.takeTest, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Listeners are attached once per holder and read getAdapterPosition only at click time, so
     * they act on whichever item the holder currently shows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView testName, testTimeQues, weakTopics;
        Button takeTest;
        LinearLayout weakTopicsRow;
        RelativeLayout rl2;

        MyViewHolder(View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.test_name);
            testTimeQues = itemView.findViewById(R.id.test_time_ques);
            weakTopics = itemView.findViewById(R.id.weak_topics);
            takeTest = itemView.findViewById(R.id.take_test);
            weakTopicsRow = itemView.findViewById(R.id.weak_topics_row);
            rl2 = itemView.findViewById(R.id.rl2);
            takeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener!=null)
                        clickListener.ItemClicked(v, getAdapterPosition());
                }
            });

            weakTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View try_again) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "weakTopicsRow", "topics=" + mModels.get(getAdapterPosition()).getWeak_topics()+ " cardView2.isShown()=" + rl2.isShown());
                        // Toggle the expanded list of weak topics
                        if (!rl2.isShown()) {
                            // Expanding inflates one row per JSON entry, numbered from 1; for
                            // example ["Algebra","Ratios"] becomes "1) Algebra" and "2) Ratios".
                            rl2.setVisibility(View.VISIBLE);
                            String info = mModels.get(getAdapterPosition()).getWeak_topics();
                            try {
                                // The catch covers a parse failure and a failed Activity cast,
                                // either of which leaves the panel visible with only the rows
                                // added before the error.
                                JSONArray jsonArray = new JSONArray(info);
                                int j = 0;
                                while (j < jsonArray.length()) {
                                    // The adapter's context must be an Activity for this cast to
                                    // succeed.
                                    weakTopicView = ((Activity)context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                                    TextView weakTopicName = weakTopicView.findViewById(R.id.weak_topic_name);
                                    // (j + 1) is evaluated before j++ runs, so entry 0 gets the
                                    // label "1)" and then j moves on to 1.
                                    weakTopicName.setText((j + 1) +")"+ " " + jsonArray.get(j++).toString());
                                    weakTopicsRow.addView(weakTopicView);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Removing the rows before hiding the panel keeps the next expand from
                            // adding duplicates.
                            weakTopicsRow.removeAllViews();
                            rl2.setVisibility(View.GONE);
                        }
                        // Fires after the toggle in both directions, so the listener sees the
                        // panel's new state.
                        if (clickListener!=null)
                            clickListener.ItemClicked2(try_again, getAdapterPosition());
                }
            });



        }
    }

    /**
     * Optional; while it is null, both click handlers skip the callback.
     */
    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * ItemClicked comes from the action button and ItemClicked2 from the weak-topics link, each
     * with the holder's current adapter position.
     */
    public interface ClickListener {
        void ItemClicked(View v, int position);
        void ItemClicked2(View v, int position);
    }
}
