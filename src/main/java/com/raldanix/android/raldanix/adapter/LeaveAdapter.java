/*
 * Fills a ListView-style list with leave records. Each row shows the batch name, a from–to date
 * range, a month name and a status text, styled by the record's numeric status value. getView
 * inflates leave_record_row only when no recycled view is supplied. It keeps the looked-up
 * TextViews in a ViewHolder stored as the view's tag, so reused rows skip the findViewById calls.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.LeaveStatusBean;

import java.util.ArrayList;

public class LeaveAdapter extends BaseAdapter {

    ArrayList<LeaveStatusBean> data;
    Context context;
    LayoutInflater inflater;


    public LeaveAdapter(Context context, ArrayList<LeaveStatusBean> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the row's position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.leave_record_row, viewGroup, false);
            holder = new ViewHolder();
            holder.batchName = (TextView) view.findViewById(R.id.batch_name);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.monthName = (TextView) view.findViewById(R.id.monthName);
            holder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.batchName.setText(data.get(i).getBatch_name());
        // Joins the two date strings as given, with " - " between them.
        holder.date.setText(data.get(i).getFromdate() + " - " + data.get(i).getTodate());
        holder.status.setText(data.get(i).getStatus());
        holder.monthName.setText(data.get(i).getMonthName());
        // Status values 0, 1 and 2 each set a month background and a status text colour. Any other
        // value sets neither, so a reused row keeps the styling of the record it last showed.
        if(data.get(i).getStatusVal()==0){
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));

        }else if(data.get(i).getStatusVal() == 1){
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));

        }else if(data.get(i).getStatusVal() == 2){
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }
        return view;
    }

    /**
     * Holds the four TextViews, looked up once for each inflated row.
     */
    class ViewHolder {
        TextView batchName, date, status,monthName;
    }
}
