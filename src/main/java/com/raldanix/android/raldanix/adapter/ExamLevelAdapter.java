/*
 * Shows exam levels in a RecyclerView, each row with the level name, a one-letter badge and a test
 * count whose number is bold. The badge colour cycles through six colour resources by position.
 * Every bind sets the Calibri typeface on the text views and the icon font on the attempt icon.
 * The attempt count and icon are filled in but then hidden at the end of each bind. Row taps reach
 * the last ClickListener set, with the adapter position.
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
import com.raldanix.android.raldanix.models.ExamLevelHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamViewHolder> {

    Context context;
    List<ExamLevelHandler> mModels;
    /**
     * This stays null until setClickListener is called, and the row click handler checks for null
     * before calling it.
     */
    ClickListener clickListener;

    public ExamLevelAdapter(Context c, List<ExamLevelHandler> models) {
        this.context = c;
        mModels = models;

    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_lvl_id_row, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        holder.examLvlName.setText(mModels.get(position).getExamLvlName());
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.attemptCount.setText(mModels.get(position).getTotalAttemptedTests() + "");
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // The checkmark string is drawn with the icon font that is set on attemptIcon further
        // down.
        holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        try {
            // substring(0, 1) throws on an empty name and getExamLvlName() may return null; the
            // catch clears the recycled badge text in that case.
            holder.txt_level.setText(mModels.get(position).getExamLvlName().substring(0, 1));
        } catch (Exception e) {
            holder.txt_level.setText("");
            e.printStackTrace();
        }
        // Position 0 uses l1, position 5 uses l6, and position 6 wraps back to l1. Since position
        // % 6 is always 0 to 5 for a bound position, one case always applies, so a recycled
        // badge's background is always replaced.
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

        // Builds "<n> Tests" and bolds only the number. For 12 total tests the text is "12 Tests"
        // and the span covers indexes 0 to 2, which is "12". SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // bold from spreading to text inserted at either edge.
        String tests = mModels.get(position).getTotalTests() + "";
        String str = tests + " Tests";
        Spannable spn = new SpannableString(str);
        spn.setSpan(new StyleSpan(Typeface.BOLD),0,tests.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCounts.setText(spn);

        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_EXAMPREP, Typeface.NORMAL);
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // Both views end up hidden whatever their content, so the values set above do not show.
        holder.attemptCount.setVisibility(View.GONE);
        holder.attemptIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void ItemClicked(View itemView, int position);
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews examLvlName, testCounts, attemptCount, attemptIcon, txt_level;
        RelativeLayout row;

        /**
         * These lookups are cast to CustomTextviews, so the row layout must use that class for
         * these ids or a ClassCastException follows.
         */
        public ExamViewHolder(View itemView) {
            super(itemView);
            examLvlName 	= (CustomTextviews) itemView.findViewById(R.id.exam_levels_name);
            testCounts 		= (CustomTextviews) itemView.findViewById(R.id.test_count);
            attemptCount 	= (CustomTextviews) itemView.findViewById(R.id.attempt_count);
            attemptIcon 	= (CustomTextviews) itemView.findViewById(R.id.attempt_icon);
            txt_level 		= (CustomTextviews) itemView.findViewById(R.id.txt_level);
            row 			= (RelativeLayout) itemView.findViewById(R.id.mRow);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition() gives RecyclerView.NO_POSITION (-1) if the row is
                        // tapped while it is being removed or before layout, and that value is
                        // passed on unchanged.
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
