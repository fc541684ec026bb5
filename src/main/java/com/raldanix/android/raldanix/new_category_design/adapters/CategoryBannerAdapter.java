/*
 * Shows a list of banner images, one row per BannerHandler, loading each image with Glide and
 * falling back to a default drawable while loading or when loading fails. Taps on a row go to the
 * listener set through setClickListener, along with the row's current adapter position. With no
 * listener set, taps do nothing. The adapter keeps the list it is given by reference, so the item
 * count and bound rows follow whatever that list holds when RecyclerView asks.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.bean.BannerHandler;

import java.util.List;

public class CategoryBannerAdapter extends RecyclerView.Adapter<CategoryBannerAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    public List<BannerHandler> list;
    public List<String> lists;
    Context mContext;
    CategoryBannerAdapter.ClickListener clickListener;

    /**
     * The inflater is fetched from the context once here and reused for every row in
     * onCreateViewHolder.
     */
    public CategoryBannerAdapter(Context context, List<BannerHandler> list) {
        mContext = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView bannerIc;

        public MyViewHolder(View itemView) {
            super(itemView);
            bannerIc = (ImageView) itemView.findViewById(R.id.banner_ic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that
                    // was removed but not yet laid out again, and that value reaches the listener
                    // unchanged.
                    if (clickListener != null)
                        clickListener.bannerItemClicked(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public CategoryBannerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_type_banner_row, parent, false);
        return new CategoryBannerAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryBannerAdapter.MyViewHolder holder, int position) {
        BannerHandler banner = list.get(position);

        // Glide ties the request to mContext's lifecycle. Loading into a recycled holder's
        // ImageView replaces any earlier request for that view, so a reused row shows the new
        // banner and not a late-arriving old one.
        Glide.with(mContext).load(banner.getImage())
                .placeholder(R.drawable.bt_centre_default)
                .error(R.drawable.bt_centre_default)
                .into(holder.bannerIc);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void bannerItemClicked(View view, int position);
    }
}
