/*
 * Shows products as rows with a one-letter badge coloured by position, the product name, and a
 * test count whose number is bold. A tap on a row is passed to the registered ClickListener with
 * the item's current adapter position.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.models.ProductListHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class SubcategoriesTopicsAdapter extends RecyclerView.Adapter<SubcategoriesTopicsAdapter.MyViewHolder> {
    ClickListener clickListener;
    /**
     * Only used while binding one row, to build that row's test-count label.
     */
    private String tcount;
    Context context;
    List<ProductListHandler> mModels;

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

    public SubcategoriesTopicsAdapter(Context context, List<ProductListHandler> mModels) {
        this.context = context;
        this.mModels = mModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.exam_lvl_id_row, parent, false);
        SubcategoriesTopicsAdapter.MyViewHolder mViewHolder = new SubcategoriesTopicsAdapter.MyViewHolder(itemView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.topicName.setText(mModels.get(position).getProductName());
        try {
            // The badge uses the first character when it is a letter, and otherwise the second
            // character, for example "1Math" gives "M". Empty or one-character names throw, and
            // the catch clears the badge.
            if (Character.isLetter(mModels.get(position).getProductName().charAt(0))) {
                holder.txt_level.setText(mModels.get(position).getProductName().substring(0, 1));
            } else {
                holder.txt_level.setText(mModels.get(position).getProductName().charAt(1) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.txt_level.setText("");
        }
        // Badge colours cycle through six resources by position, for example position 8 gives 8 %
        // 6 = 2, which is l3.
        switch (position % 6) {
            case 0:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;

        }

        // The count is parsed to choose the plural. A non-numeric value throws
        // NumberFormatException, which is not caught here. Values of 0 and 1 both read as
        // singular, for example "0 Test" and "1 Test", while 2 gives "2 Tests".
        String first = "" + mModels.get(position).getTotalTests();
        if (Integer.parseInt(first) > 1) {
            tcount = first + " Tests";
        } else {
            tcount = first + " Test";
        }
        Spannable testCount = new SpannableString(tcount);
        // Only the number is made bold, for example characters 0 to 2 of "12 Tests".
        testCount.setSpan(new StyleSpan(Typeface.BOLD), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCounts.setText(testCount);
        // Typefaces are set again on each bind, so recycled rows keep the same fonts.
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews topicName, txt_level, testCounts, attemptCount, attemptIcon;
        RelativeLayout row;

        public MyViewHolder(View itemView) {
            super(itemView);
            topicName = (CustomTextviews) itemView.findViewById(R.id.exam_levels_name);
            testCounts = (CustomTextviews) itemView.findViewById(R.id.test_count);
            attemptCount = (CustomTextviews) itemView.findViewById(R.id.attempt_count);
            attemptIcon = (CustomTextviews) itemView.findViewById(R.id.attempt_icon);
            txt_level = (CustomTextviews) itemView.findViewById(R.id.txt_level);
            row = (RelativeLayout) itemView.findViewById(R.id.mRow);
            // The listener is attached once per holder. getAdapterPosition is read at click time,
            // so it reflects the row's current position and can be RecyclerView.NO_POSITION (-1)
            // if the item was just removed.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until SetClickListener has been called.
                    if (clickListener != null) {
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }


    }

    /**
     * Sets or replaces the single listener used by all rows, including rows already created.
     */
    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
