/*
 * Binds per-question timing rows to a RecyclerView, each showing the question number, topic name
 * and a time text, plus a thumb icon chosen from the item's saved flag.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.TimeAnalysisHandler;

import java.util.ArrayList;
import java.util.List;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeViewHolder> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference.
     */
    List<TimeAnalysisHandler> data = new ArrayList<>();



    public TimeAnalysisAdapter(Context context, List<TimeAnalysisHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);
        return new TimeAnalysisAdapter.TimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, final int position) {
        // The empty string is appended so the number is shown as text rather than being read as a
        // string resource id.
        holder.qno.setText(data.get(position).getQueNo() + "");
        holder.topic_name.setText(data.get(position).getTopicNAme());
        holder.result.setText(data.get(position).getTime());
        // Visibility is reset to VISIBLE on every bind because a recycled holder may have been
        // made invisible by an earlier row.
        holder.thumb.setVisibility(View.VISIBLE);
        // A saved value of 0 shows thumbs down and 1 shows thumbs up; any other value hides the
        // icon but keeps its space in the layout.
        if (data.get(position).getSaved() == 0) {
            holder.thumb.setImageResource(R.drawable.thumbs_down);

        } else
            if( data.get(position).getSaved()==1) {
                holder.thumb.setImageResource(R.drawable.thumbs_up);
        }else {
            holder.thumb.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {

        TextView qno, topic_name, result;
        ImageView thumb;

        public TimeViewHolder(View itemView) {
            super(itemView);
            qno = (TextView) itemView.findViewById(R.id.ques_no);
            topic_name = (TextView) itemView.findViewById(R.id.topic_name);
            result = (TextView) itemView.findViewById(R.id.result);
            thumb = (ImageView) itemView.findViewById(R.id.thumbsup_icon);
        }
    }
}
