/*
 * Lists PDF items by name and marks each one locked or available from its getLocked value. Locked
 * rows show a lock glyph with no ring and a dull name colour. Other rows show a PDF glyph inside a
 * 2-pixel ring and black text. Taps reach an optional OnPdfItemClickListener with the adapter
 * position. notifyData swaps in a new list and redraws everything, so from then on every bind and
 * count reads that list.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryPdfHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CategoryPdfAdapter extends RecyclerView.Adapter<CategoryPdfAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<CategoryPdfHandler> list;
    private CategoryPdfAdapter.OnPdfItemClickListener onPdfItemClickListener;
    private Context context;
    public Bitmap bitmap;

    public CategoryPdfAdapter(Context context, List<CategoryPdfHandler> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView test_name, icon;
        ImageView back_image;
        RelativeLayout parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            test_name = (TextView) itemView.findViewById(R.id.test_name);
            icon = (TextView) itemView.findViewById(R.id.icon);
            back_image = (ImageView) itemView.findViewById(R.id.back_image);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until a listener is set, taps are ignored.
                    if (onPdfItemClickListener != null)
                        onPdfItemClickListener.onPdfAction(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_pdf_row, parent, false);
        return new CategoryPdfAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CategoryPdfHandler pdfHandler = list.get(position);

        holder.test_name.setText(pdfHandler.getTest_name());

        // Only a value of exactly 1 counts as locked. Any other value, including 0, takes the
        // available branch.
        if (pdfHandler.getLocked() == 1) {
            // mutate() keeps this stroke change on this icon's own copy of the background, so it
            // does not spread to other rows sharing the drawable. The cast requires the icon's
            // background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.icon.getBackground().mutate();
            // A stroke width of 0 draws no ring, so locked icons appear without an outline even
            // though a colour is still passed.
            gradientDrawable.setStroke(0, Color.parseColor("#ff6969"));
            holder.icon.setText(context.getResources().getString(R.string.category_locked_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.category_locked_dull_col));
        } else {
            GradientDrawable gradientDrawable = (GradientDrawable) holder.icon.getBackground().mutate();
            // The 2-pixel ring is set back explicitly here, because a recycled holder may have
            // last shown a locked row with width 0.
            gradientDrawable.setStroke(2, Color.parseColor("#ff6969"));
            holder.icon.setText(context.getResources().getString(R.string.category_pdf_icon));
            // The black text colour is reset for the same reason, undoing the dull colour left by
            // a previously bound locked row.
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // The icon glyph uses the category icon font, while the name uses the Calibri face.
        CommonUtilities.setTypeface(context, holder.icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, both from the constructor and from notifyData, because size()
        // is called on it directly.
        return list.size();
    }

    public interface OnPdfItemClickListener{
        void onPdfAction(View v, int position);
    }

    public void notifyData(ArrayList<CategoryPdfHandler> arrayList) {
        // The reference is stored, not copied, so later changes the caller makes to arrayList show
        // up on the next rebind.
        this.list = arrayList;
        notifyDataSetChanged();
    }

    public void setClickListener(CategoryPdfAdapter.OnPdfItemClickListener onPdfItemClickListener) {
        this.onPdfItemClickListener = onPdfItemClickListener;
    }
}
