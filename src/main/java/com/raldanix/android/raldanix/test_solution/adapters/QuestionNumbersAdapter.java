/*
 * Renders a RecyclerView of numbered circles, one per QuestionNumberHandler, and passes taps to an
 * optional ClickListener. Each row shows its 1-based index. At most one row gets the selected
 * circle and white text: the row at pos, and only while isSelection is true. isSelection is set by
 * the constructor or by notifyData. notifyData stores the new position and rebinds every row, so
 * the same pass that clears the old highlight also draws the new one. The items' own selected
 * flags are only logged and never decide how a row looks.
 */
package com.raldanix.android.raldanix.test_solution.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.test_solution.handler.QuestionNumberHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.MyViewHolder>{
    private boolean isSelection;
    /**
     * Row that gets the selected look. It starts at 0, so if isSelection is true from the
     * constructor, the first row is highlighted before any tap.
     */
    private int pos=0;
    List<QuestionNumberHandler> list;
    Context context;
/**
 * Scratch slot shared by all binds: onBindViewHolder assigns it and applies it at once, so its
 * value between binds carries no meaning.
 */
Drawable drawable;
    LayoutInflater inflater;
    /**
     * May stay null, and taps are then ignored.
     */
    ClickListener clickListener;

    public QuestionNumbersAdapter(Context context,List<QuestionNumberHandler> list,boolean isSelection) {
    this.list=list;
    this.isSelection=isSelection;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.question_numbers_row,parent,false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // Both checks are needed: pos defaults to 0, so without the isSelection check the first
        // row would always look selected.
        if(i==pos && isSelection){
            CommonUtilities._Log(CommonUtilities.logs.e,"Position", i+" isSelected if="+list.get(i).isQuestionSelected());
            drawable = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.ques_circle.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e,"Position", i+" isSelected else="+list.get(i).isQuestionSelected());
                // Rows that are not selected use selector resources, so their background and text
                // colour follow the view's state rather than this adapter.
                drawable = ContextCompat.getDrawable(context, R.drawable.question_no_selector);
                holder.ques_circle.setTextColor(ContextCompat.getColorStateList(context, R.drawable.question_no_text_selector));
        }

        // setBackground exists only from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.ques_circle.setBackground(drawable);
        } else {
            holder.ques_circle.setBackgroundDrawable(drawable);
        }
        // Labels are 1-based: position 0 shows 1 and position 9 shows 10.
        holder.ques_circle.setText(""+ (i+1));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * For example, notifyData(4) highlights the row labelled 5. It also turns selection on and
     * rebinds every row, not just the old and new ones.
     */
    public void notifyData(int pos) {
        isSelection=true;
        this.pos=pos;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
         TextView ques_circle;

        public MyViewHolder(View view) {
            super(view);
            ques_circle=(TextView)view.findViewById(R.id.ques_circle);
            ques_circle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's position
                // is not currently known, and that value is passed on unchanged.
                clickListener.itemClicked(v,getAdapterPosition());
            }
        }
    }

    public  void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }

    public  interface ClickListener{
        public void itemClicked(View view,int i);
    }
}
