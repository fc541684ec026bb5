/*
 * Displays sub-category names as a single-selection list. The row at selectedPos gets the selected
 * background shape and white text, and every other row gets the plain shape and the topic colour.
 * Taps go to an optional OnSubCatClickListener, but the highlight moves only when the caller calls
 * setSelection. notifyData replaces the list and leaves selectedPos as it was.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.bean.SubCatHandler;

import java.util.List;

public class SubCatAdapter extends RecyclerView.Adapter<SubCatAdapter.MyViewHolder> {

    private List<SubCatHandler> list;
    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Index of the highlighted row. It starts at 0, so the first sub-category is highlighted
     * before any selection is made.
     */
    private int selectedPos;
    private OnSubCatClickListener onSubCatClickListener;

    public SubCatAdapter(Context context, List<SubCatHandler> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPos = 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView topicName;
        private ConstraintLayout constraintLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.constraint_layout);
            topicName = (TextView) itemView.findViewById(R.id.topic_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap before setClickListener is called does nothing.
                    if (onSubCatClickListener != null) {
                        onSubCatClickListener.onSubCatAction(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_topic_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SubCatHandler tempSubCatHandler = list.get(position);

        holder.topicName.setText(tempSubCatHandler.getSub_cat_name());

        // The background and the text colour are both set on every bind, so a recycled holder
        // never keeps a stale highlight.
        holder.topicName.setBackground(selectedPos == position ? ContextCompat.getDrawable(context, R.drawable.category_topic_list_shape_selected) :
                ContextCompat.getDrawable(context, R.drawable.category_topic_list_shape));

        holder.topicName.setTextColor(ContextCompat.getColor(context, selectedPos == position ? R.color.white : R.color.category_topic_selected_col));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void notifyData(List<SubCatHandler> arrayList) {
        // selectedPos is not reset here. For example, with selection 5 and a new 3-item list, no
        // row is highlighted until setSelection is called.
        this.list = arrayList;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        selectedPos = position;
        // Every row is rebound, so the previous selection is cleared and the new one is drawn in
        // one pass.
        notifyDataSetChanged();
    }

    public interface OnSubCatClickListener {
        public void onSubCatAction(View view, int pos);
    }

    public void setClickListener(OnSubCatClickListener onSubCatClickListener) {
        this.onSubCatClickListener = onSubCatClickListener;
    }
}
