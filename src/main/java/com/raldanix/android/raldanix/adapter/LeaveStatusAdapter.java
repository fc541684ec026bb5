/*
 * Binds a list of leave records into RecyclerView rows built from leave_record_row, showing the
 * batch name, a from–to date range, the month name and a status text. onCreateViewHolder inflates
 * a row, and the holder looks up its four TextViews once. onBindViewHolder then fills them for a
 * position and styles the month label and status text by the record's numeric status value.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.LeaveStatusBean;

import java.util.List;

public class LeaveStatusAdapter extends RecyclerView.Adapter<LeaveStatusAdapter.MyViewHolder> {

    List<LeaveStatusBean> list;
    LayoutInflater inflater;

    /**
     * Only the inflater is kept from the context. The list is held by reference, so later changes
     * to it appear only after the adapter is notified.
     */
    public LeaveStatusAdapter(Context context, List<LeaveStatusBean> list) {
        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public LeaveStatusAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.leave_record_row, viewGroup, false);
        return new LeaveStatusAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        String date = list.get(i).getFromdate() + " - " + list.get(i).getTodate();
        String status = list.get(i).getStatus();
        String batch = list.get(i).getBatch_name();
        myViewHolder.leave_date.setText(date);
        myViewHolder.status.setText(status);
        myViewHolder.monthName.setText(list.get(i).getMonthName());
        myViewHolder.leave_batch.setText(batch);
        // Status values 0, 1 and 2 each set a month background and a status colour. Any other
        // value changes neither, so a recycled holder keeps its previous styling.
        if (list.get(i).getStatusVal() == 0) {
            myViewHolder.monthName.setBackgroundResource(R.drawable.yellow_state);
            myViewHolder.status.setTextColor(Color.parseColor("#cc9327"));

        } else if (list.get(i).getStatusVal() == 1) {
            myViewHolder.monthName.setBackgroundResource(R.drawable.green_state);
            myViewHolder.status.setTextColor(Color.parseColor("#33af8a"));

        } else if (list.get(i).getStatusVal() == 2) {
            myViewHolder.monthName.setBackgroundResource(R.drawable.red_state);
            myViewHolder.status.setTextColor(Color.parseColor("#e2453f"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * leave_date is bound to the date id and leave_batch to batch_name.
         */
        TextView leave_date, status, leave_batch,monthName;

        public MyViewHolder(View itemView) {
            super(itemView);

            leave_date = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);
            leave_batch = (TextView) itemView.findViewById(R.id.batch_name);
            monthName = (TextView) itemView.findViewById(R.id.monthName);
        }
    }
}
