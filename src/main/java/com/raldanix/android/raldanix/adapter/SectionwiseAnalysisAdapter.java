/*
 * Binds one row per test section showing its name, its score, attempted out of total questions,
 * and correct out of wrong answers. The wrong count is not stored in the model; it is worked out
 * at bind time from the attempted and correct counts.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.SectionwiseAnalysisHandler;

import java.util.List;

public class SectionwiseAnalysisAdapter extends RecyclerView.Adapter<SectionwiseAnalysisAdapter.CustomViewHolder>{
    Context context;
    LayoutInflater inflater;
    List<SectionwiseAnalysisHandler> data;

    public SectionwiseAnalysisAdapter(Context context, List<SectionwiseAnalysisHandler> objects) {
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.data=objects;
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //inflate your layout and pass it to view holder
        View sectionView=inflater.inflate(R.layout.sectionwise_row,null);
        return new CustomViewHolder(sectionView);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder viewHolder, int listPosition) {

        viewHolder.sectionName.setText(data.get(listPosition).getSec_name());
        viewHolder.score.setText(data.get(listPosition).getSec_score());
        // Shows attempted over total questions, for example "8/10".
        viewHolder.attemptTotalText.setText(data.get(listPosition).getSec_attempt()+"/"+data.get(listPosition).getSec_ques());
        // Wrong is attempted minus correct, so unattempted questions are not counted; for example
        // attempt "8" and correct "5" give 3, shown as "5/3". Both strings must parse as integers,
        // or parseInt throws NumberFormatException.
        int wrong = Integer.parseInt(data.get(listPosition).getSec_attempt())-Integer.parseInt(data.get(listPosition).getSec_correct());
        viewHolder.correctWrongText.setText(data.get(listPosition).getSec_correct()+"/"+wrong);


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView sectionName;
        TextView attemptTotalText;
        TextView correctWrongText;
        TextView score;

        public CustomViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.section_name);
            attemptTotalText = itemView.findViewById(R.id.attempt_total);
            correctWrongText = itemView.findViewById(R.id.correct_wrong);
            score = itemView.findViewById(R.id.score);
        }
    }
}
