/*
 * Shows one RecyclerView row per MonthlyAttendanceHandler entry, giving its month name and
 * percentage. The constructor gets a LayoutInflater from the context. onCreateViewHolder inflates
 * view_monthly_attendance_list_row, and the holder looks up its two TextViews once.
 * onBindViewHolder then fills those views for each position.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.MonthlyAttendanceHandler;

import java.util.List;

public class  MonthlyAttendanceAdapter extends RecyclerView.Adapter<MonthlyAttendanceAdapter.viewHolder> {
    Context context;
    LayoutInflater inflater;
    List<MonthlyAttendanceHandler> handler;

    public MonthlyAttendanceAdapter(Context context, List<MonthlyAttendanceHandler> handler) {
        this.context = context;
        this.handler = handler;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_monthly_attendance_list_row,parent,false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        holder.month_name.setText(handler.get(position).getMonth_name());
        holder.percentage.setText(handler.get(position).getPercentage());

    }

    @Override
    public int getItemCount() {
        return handler.size();
    }

    /**
     * The item id is the position itself, so an entry's id changes if the entry moves in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class viewHolder extends RecyclerView.ViewHolder { TextView month_name,percentage;

        public viewHolder(View itemView) { super(itemView);

            month_name =(TextView) itemView.findViewById(R.id.month_name);
            // The percentage text is shown in the view whose id is percentile.
            percentage=(TextView) itemView.findViewById(R.id.percentile);


        }
    }
}
