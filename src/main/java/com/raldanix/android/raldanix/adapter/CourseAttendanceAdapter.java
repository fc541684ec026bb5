/*
 * Backs a BaseAdapter list of per-course attendance rows, each showing the course name, a progress
 * bar and a percentage label. getView reuses a recycled row when one is passed in, reading its
 * cached child views from the tag, and otherwise inflates and tags a new one. The bar's colour
 * cycles through four drawables loaded once in the constructor.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.CourseAttendanceBean;

import java.util.ArrayList;

public class CourseAttendanceAdapter extends BaseAdapter{
    Context context;
    ArrayList<CourseAttendanceBean> data;
    LayoutInflater inflater;
    Drawable[] progress_drawables;
    public CourseAttendanceAdapter(Context c,ArrayList<CourseAttendanceBean> data){
        this.context=c;
        this.data=data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The drawables are in the order red, orange, blue, green, and row i uses index i % 4, so
        // row 5 is orange.
        progress_drawables=new Drawable[4];
        progress_drawables[0]=ContextCompat.getDrawable(context,R.drawable.progressbar_red);
        progress_drawables[1]=ContextCompat.getDrawable(context,R.drawable.progressbar_orange);
        progress_drawables[2]=ContextCompat.getDrawable(context,R.drawable.progressbar_blue);
        progress_drawables[3]=ContextCompat.getDrawable(context,R.drawable.progressbar_green);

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
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder vh;
        // A null view means there is no row to recycle. The new row is inflated with the parent
        // for layout params but not attached, and its child lookups are cached in a ViewHolder on
        // the tag.
        if (view==null){
            view= inflater.inflate(R.layout.course_wise_row, parent, false);
            vh = new ViewHolder();
            vh.course_name = (TextView) view.findViewById(R.id.course_name);
            vh.progress = (ProgressBar) view
                    .findViewById(R.id.progress);
            vh.percentage_txt=view.findViewById(R.id.percentage_txt);
            view.setTag(vh);

        }
        else {
            vh = (ViewHolder) view.getTag();
        }

        vh.course_name.setText(data.get(i).getCourseName());
        // The bar gets the progress cast to int, while the label prints the value unchanged
        // followed by " %".
        vh.progress.setProgress( (int) data.get(i).getProgress());
        vh.percentage_txt.setText(data.get(i).getProgress()+" %");
        // Each row gets its own copy of the colour's drawable, so its fill level is not shared
        // with other rows.
        vh.progress.setProgressDrawable(progress_drawables[i%4].getConstantState().newDrawable().mutate());
        // Labels above 60 are white and labels at 60 or below are black; for example, 61 is white
        // and 60 is black.
        vh.percentage_txt.setTextColor(data.get(i).getProgress()>60 ? Color.WHITE : Color.BLACK);
        return view;
    }
    class ViewHolder {

        TextView course_name;
        ProgressBar progress;
        TextView percentage_txt;
    }

}
