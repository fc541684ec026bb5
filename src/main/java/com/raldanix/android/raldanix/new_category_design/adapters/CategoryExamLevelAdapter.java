/*
 * Renders a single-selection list of exam levels, where each row shows an icon glyph, chosen by
 * position, and the level name. The row at selectedPos is drawn in white with its indicator
 * visible, and all others use the unselected colour with the indicator gone. Row taps are passed
 * to the OnSubCatItemClickListener with the adapter position, but the adapter never changes the
 * selection itself. The caller must call setSelection to move the highlight, which rebinds every
 * row. Fonts are applied through CommonUtilities.setTypeface after the colours are set.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.bean.ExamLevelHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class CategoryExamLevelAdapter extends RecyclerView.Adapter<CategoryExamLevelAdapter.MyViewHolder> {

    private OnSubCatItemClickListener onSubCatItemClickListener;
    private final Context context;
    private final List<ExamLevelHandler> list;
    private final LayoutInflater mInflater;
    /**
     * Index of the highlighted row. It starts at 0, so the first level is shown as selected before
     * any tap or setSelection call.
     */
    private int selectedPos;

    /**
     * Three icon string resources cycled by position. For example, row 0 uses the first, row 4
     * uses 4 % 3 = 1 (the second), and row 5 uses the third.
     */
    private int textIcon[] = {R.string.category_one_icon, R.string.category_two_icon, R.string.category_three_icon};


    public CategoryExamLevelAdapter(Context context, List<ExamLevelHandler> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPos = 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSubCatIc, tvSubCat;
        private View vSubCatSelected;

        MyViewHolder(View itemView) {
            super(itemView);

            tvSubCatIc = (TextView) itemView.findViewById(R.id.tv_sub_cat_ic);
            tvSubCat = (TextView) itemView.findViewById(R.id.tv_sub_cat);
            vSubCatSelected = itemView.findViewById(R.id.v_sub_cat_selected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setClickListener must be called before the user can tap a row, because this
                    // handler calls the listener directly.
                    onSubCatItemClickListener.examLevelItemClicked(view, getAdapterPosition());
                }
            });


        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_sub_cat_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ExamLevelHandler examLevelHandler = list.get(position);

        holder.tvSubCatIc.setText(context.getResources().getString(textIcon[position%3]));
        holder.tvSubCat.setText(examLevelHandler.getExam_level_name());

        boolean selected = position == selectedPos;

        // mutate() gives this row its own copy of the background drawable, so changing its stroke
        // does not alter other views that share the same drawable state. The cast requires
        // tv_sub_cat_ic's background in the row layout to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.tvSubCatIc.getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(context, android.R.color.transparent));

        // Both branches set the stroke, both text colours and the indicator visibility, so a
        // recycled holder never keeps the previous row's selected look.
        if (selected == true) {
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.white));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
        } else {
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.vSubCatSelected.setVisibility(View.GONE);
        }

        // Only the level name switches weight: it is bold when selected and normal otherwise. The
        // icon glyph always stays normal.
        CommonUtilities.setTypeface(context, holder.tvSubCat, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, selected ? Typeface.BOLD : Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.tvSubCatIc, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnSubCatItemClickListener{
        public void examLevelItemClicked(View v, int pos);
    }

    public void setSelection(int position) {
        // notifyDataSetChanged rebinds every row, which removes the highlight from the old row and
        // adds it to the new one. The position is not range-checked, so a value outside the list
        // matches no row and leaves nothing highlighted.
        selectedPos = position;
        notifyDataSetChanged();
    }

    public void setClickListener(OnSubCatItemClickListener onSubCatItemClickListener){
        this.onSubCatItemClickListener = onSubCatItemClickListener;
    }
}
