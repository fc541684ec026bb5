/*
 * Shows plan pricing rows, each with a name, a price text and a variable number of description
 * lines built inside the row's LinearLayout. onBindViewHolder fills the fixed fields first.
 * setDescText then clears the description block and inflates one text row for each entry of
 * getDesc(), so a recycled row never keeps the previous plan's lines. Taps go to an optional
 * listener with the adapter position.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.bean.PlanPricingHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class CategoryPlanPricingAdapter extends RecyclerView.Adapter<CategoryPlanPricingAdapter.MyViewHolder> {

    /**
     * Scratch reference to the description row inflated most recently. setDescText overwrites it
     * for every line.
     */
    private View view;
    private List<PlanPricingHandler> list;
    private Context context;
    private final LayoutInflater mInflater;
    private OnPlanPricingClickListener onPlanPricingClickListener;

    public CategoryPlanPricingAdapter(Context context, List<PlanPricingHandler> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvPricing, tvPricingArrow;
        private LinearLayout lnDesc;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPricing = (TextView) itemView.findViewById(R.id.tv_pricing);
            tvPricingArrow = (TextView) itemView.findViewById(R.id.tv_pricing_arrow);
            lnDesc = (LinearLayout) itemView.findViewById(R.id.ln_desc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until setClickListener is called, taps are ignored.
                    if (onPlanPricingClickListener != null) {
                        onPlanPricingClickListener.onPlanPricingAction(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_plan_pricing_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PlanPricingHandler planPricingHandler = list.get(position);

        holder.tvName.setText(planPricingHandler.getName());
        holder.tvPricing.setText(planPricingHandler.getPricing());
        // Description lines are rebuilt on every bind rather than in onCreateViewHolder, because
        // their count varies from plan to plan.
        setDescText(holder.lnDesc, planPricingHandler.getDesc());

        CommonUtilities.setTypeface(context, holder.tvName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(context, holder.tvPricing, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        // The arrow is a glyph drawn with the category icon font, so it uses that face instead of
        // Calibri.
        CommonUtilities.setTypeface(context, holder.tvPricingArrow, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnPlanPricingClickListener {
        public void onPlanPricingAction(View view, int pos);
    }

    public void setClickListener(OnPlanPricingClickListener onPlanPricingClickListener) {
        this.onPlanPricingClickListener = onPlanPricingClickListener;
    }

    /**
     * desc must be non-null, and an empty array leaves the block with no children. For example, a
     * plan with three description strings ends with exactly three child rows, whatever the
     * recycled holder held before.
     */
    private void setDescText(LinearLayout lnDesc, String[] desc) {
        // Without this clearing step, lines from every plan previously bound to this holder would
        // pile up below the new ones.
        lnDesc.removeAllViews();
        for (String s : desc) {
            // The row is inflated with a null parent, so the root layout params from the XML are
            // not applied. addView then gives the child the LinearLayout's default params.
            view = LayoutInflater.from(context).inflate(R.layout.category_desc_text_row, null);

            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvDesc.setText(s);

            CommonUtilities.setTypeface(context, tvDesc, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

            lnDesc.addView(view);
        }
    }
}
