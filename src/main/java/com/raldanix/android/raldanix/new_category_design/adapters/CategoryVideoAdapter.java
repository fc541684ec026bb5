/*
 * Lists video items by name, with a lock state taken from getLocked. A value of 1 shows a lock
 * glyph and dull text, and anything else shows a video glyph and black text. Unlike the PDF list,
 * the icon's background ring is left as the layout defines it. Taps are forwarded to an optional
 * OnVideoItemClickListener with the adapter position. notifyData swaps the backing list and
 * redraws all rows.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryVideoHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CategoryVideoAdapter extends RecyclerView.Adapter<CategoryVideoAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<CategoryVideoHandler> list;
    private CategoryVideoAdapter.OnVideoItemClickListener onVideoItemClickListener;
    private Context context;
    public Bitmap bitmap;

    public CategoryVideoAdapter(Context context, List<CategoryVideoHandler> list) {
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
                    // Taps are ignored while no listener is set.
                    if (onVideoItemClickListener != null)
                        onVideoItemClickListener.onVideoAction(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_video_row, parent, false);
        return new CategoryVideoAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CategoryVideoHandler videoHandler = list.get(position);

        holder.test_name.setText(videoHandler.getTest_name());

        // Only exactly 1 means locked, and every other value is shown as an available video.
        if (videoHandler.getLocked() == 1) {
            holder.icon.setText(context.getResources().getString(R.string.category_locked_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.category_locked_dull_col));
        } else {
            holder.icon.setText(context.getResources().getString(R.string.category_video_icon));
            // Black is set explicitly so that a holder last bound to a locked row loses the dull
            // colour.
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // The glyph needs the category icon font to render, and the name uses Calibri.
        CommonUtilities.setTypeface(context, holder.icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so notifyData(null) or a null constructor list gives an
        // empty view. onBindViewHolder is then never reached, since RecyclerView binds only
        // positions below this count.
        return list != null ? list.size() : 0;
    }

    public interface OnVideoItemClickListener{
        void onVideoAction(View v, int position);
    }

    public void notifyData(ArrayList<CategoryVideoHandler> arrayList) {
        // The given list is stored by reference, and every row is rebound against it.
        this.list = arrayList;
        notifyDataSetChanged();
    }

    public void setClickListener(CategoryVideoAdapter.OnVideoItemClickListener onVideoItemClickListener) {
        this.onVideoItemClickListener = onVideoItemClickListener;
    }
}
