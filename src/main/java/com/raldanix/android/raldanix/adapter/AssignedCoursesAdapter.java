/*
 * Binds a list of assigned courses to RecyclerView rows. Each row shows the course name and date,
 * a side strip coloured from a fixed palette by position, and either a status label or an arrow,
 * chosen by the course's status code. The constructor resolves the six palette colours once, and
 * onBindViewHolder reads each row from the shared data list. A row tap goes to whichever
 * ClickListner was set last, together with the tapped adapter position.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.AssignedCoursesHandler;

import java.util.List;

public class AssignedCoursesAdapter extends RecyclerView.Adapter<AssignedCoursesAdapter.CustomViewHolder> {
    List<AssignedCoursesHandler> data;
    Context mContext;
    int[] colors;
    ClickListner clickListner;
    int clickCheck=0;
    public AssignedCoursesAdapter(Context c,List<AssignedCoursesHandler> data){
        this.data=data;
        this.mContext=c;
        // The six colours are resolved once here, and onBindViewHolder picks colors[position % 6].
        // For example, row 7 uses index 1 (yellow), and the palette repeats every six rows.
        colors=new int[6];
        colors[0]= ContextCompat.getColor(c,R.color.red);
        colors[1]= ContextCompat.getColor(c,R.color.yellow);
        colors[2]= ContextCompat.getColor(c,R.color.green);
        colors[3]= ContextCompat.getColor(c,R.color.purple);
        colors[4]= ContextCompat.getColor(c,R.color.blue);
        colors[5]= ContextCompat.getColor(c,R.color.dark_gray);
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.courses_list_row, null);

        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.courseSideView.setBackgroundColor(colors[position%6]);
        holder.courseTitle.setText(data.get(position).getCourse_name());
        holder.date.setText(data.get(position).getDate());

        // Status 1 shows a green Upcoming label and status 2 a red Expired label, and both hide
        // the arrow. Status 0 shows the arrow and hides and clears the label. Because holders are
        // reused, any other status value leaves the label and arrow as the previous binding set
        // them.
        if(data.get(position).getStatus()==1){
            holder.status.setText("Upcoming");
            holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.green));
            holder.status.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
        }else if(data.get(position).getStatus()==2){
            holder.status.setText("Expired");
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.red));
            holder.arrow.setVisibility(View.GONE);
        }
        else if(data.get(position).getStatus()==0){
            holder.arrow.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.status.setText("");
        }
    }
    @Override
    public int getItemCount() {
        // The count comes from the list given to the constructor, which the adapter keeps without
        // copying, so it follows any changes made to that list.
        return data.size();
    }
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        View  courseSideView;
        TextView   courseTitle,date,status;
        RelativeLayout coursesRow;
        ImageView arrow;

        public CustomViewHolder(View v) {
            super(v);
            courseTitle=v.findViewById(R.id.courses_title);
            date=v.findViewById(R.id.course_date);
            status=v.findViewById(R.id.status);
            arrow=v.findViewById(R.id.courses_arrow);
            courseSideView=v.findViewById(R.id.courses_sideview);
            coursesRow=v.findViewById(R.id.courses_row);
            coursesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored until a listener is set. getAdapterPosition() can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed or before
                    // layout, and that value is passed on as is.
                    if(clickListner!=null){
                        clickListner.itemClicked(view,getAdapterPosition());
                    }

                }
            });
        }
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    public interface ClickListner{
        void itemClicked(View v,int position);
    }
}
