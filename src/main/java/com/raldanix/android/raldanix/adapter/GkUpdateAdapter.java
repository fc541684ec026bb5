/*
 * Shows a list of GkUpdatesHandler entries in which an entry with a header data object becomes a
 * section heading with an optional "View All" link, and every other entry becomes a row with its
 * title and a coloured one-character badge. The constructor records one header flag per entry in
 * checkList. The view type, the inflated layout, the views the holder looks up and the fields
 * onBindViewHolder fills all follow that flag. ViewAllVisibilty is fixed at construction and
 * decides whether headers show the link. The ClickListener is told of each tap along with a type
 * code saying what was tapped.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.models.GkUpdatesHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class GkUpdateAdapter extends RecyclerView.Adapter<GkUpdateAdapter.MyViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    ClickListener clickListener;
    Context mContext;
    /**
     * A value of 1 shows the View All link on every header. Any other value hides it with GONE, so
     * the link takes no space.
     */
    int ViewAllVisibilty;
    int h;
    List<GkUpdatesHandler> arrgkupdatehandler = new ArrayList<>();
    /**
     * Holds one flag per entry, true where the entry has a header data object. It is built only in
     * the constructor, so it matches arrgkupdatehandler only while that list is not changed
     * afterwards.
     */
    List<Boolean> checkList = new ArrayList<>();
    LayoutInflater mInflater;

    public GkUpdateAdapter(Context context, List<GkUpdatesHandler> arrgkupdatehandler, int ViewAllVisibilty) {
        mContext = context;
        this.arrgkupdatehandler = arrgkupdatehandler;
        this.ViewAllVisibilty = ViewAllVisibilty;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < this.arrgkupdatehandler.size(); i++) {
            if (this.arrgkupdatehandler.get(i).getHearderdataobject() != null) {
                checkList.add(true);
            } else {
                checkList.add(false);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Starts from the ordinary row layout, and TYPE_SEPARATOR swaps in the header layout. The
        // holder receives the view type so it knows which ids to look up.
        View view = mInflater.inflate(R.layout.gk_list_row, viewGroup, false);
        switch (viewType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.gk_list_row, viewGroup, false);
                break;
            case TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.gklistheader, viewGroup, false);
                break;
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Header holders have only categoryheading and categoryViewALl set, and ordinary holders
        // have only the row views. This test therefore has to match getItemViewType.
        if (checkList.get(position)) {
            holder.categoryheading.setText(arrgkupdatehandler.get(position).getHearderdataobject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

            holder.categoryViewALl.setText("View All");
            holder.categoryViewALl.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

            if (ViewAllVisibilty == 1) {
                holder.categoryViewALl.setVisibility(View.VISIBLE);
            } else {
                holder.categoryViewALl.setVisibility(View.GONE);
            }
        } else {

            /*Setting text of  textview with dynamic value*/
            String alphabet = "" + arrgkupdatehandler.get(position).getTitle().charAt(0);
            holder.gk_heading_txt.setText(arrgkupdatehandler.get(position).getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
           /* Checking for data is character or digit */
            if (alphabet.matches(".*[a-z].*") || alphabet.matches(".*[A-Z].*") || alphabet.matches(".*[0-9].*")) {
                alphabet = "" + arrgkupdatehandler.get(position).getTitle().charAt(0);
            } else if (arrgkupdatehandler.get(position).getTitle().length() > 1) {
                alphabet = "" + arrgkupdatehandler.get(position).getTitle().charAt(1);
            }
            holder.txt_heading.setText("" + alphabet);
            // The colour cycles through six colours by adapter position, and header positions are
            // counted too. For example, position 8 gives 8 % 6 = 2 and so strip3.
            switch (position % 6) {
                case 0:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip1));
                    break;
                case 1:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip2));
                    break;
                case 2:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip3));
                    break;
                case 3:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip4));
                    break;
                case 4:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip5));
                    break;
                case 5:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip6));
                    break;
            }
            holder.txt_heading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        }

    }


    @Override
    public int getItemViewType(int position) {
        return checkList.get(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return arrgkupdatehandler.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * type is 1 for a header's View All link and 2 for an ordinary row. position is the adapter
     * position at the moment of the tap.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position, int type);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews txt_heading;
        CustomTextviews gk_heading_txt;
        LinearLayout view_all_lay;
        CustomTextviews categoryheading;
        CustomTextviews categoryViewALl;
        LinearLayout container;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_ITEM:

                    container = (LinearLayout) itemView.findViewById(R.id.container);
                    gk_heading_txt = (CustomTextviews) itemView.findViewById(R.id.gk_heading);
                    txt_heading = (CustomTextviews) itemView.findViewById(R.id.txt_heading);


                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.ItemClicked(view, getAdapterPosition(), 2);
                        }
                    });

                    break;

                case TYPE_SEPARATOR:
                    categoryheading = (CustomTextviews) itemView.findViewById(R.id.categoryheading);
                    categoryViewALl = (CustomTextviews) itemView.findViewById(R.id.categoryViewAll);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // On headers only the View All link responds to taps, not the whole row. The
                    // position passed is the header's own position.
                    categoryViewALl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.ItemClicked(view, getAdapterPosition(), 1);
                        }
                    });
                    break;
            }
        }
    }

}
