/*
 * Shows a list of GkUpdatesHandler entries in which an entry that has a header data object is
 * drawn as a section heading, and every other entry is drawn as a row with its title and a
 * coloured one-letter badge. The constructor scans the list once into checkList. getItemViewType,
 * onCreateViewHolder, the holder and onBindViewHolder all branch on that same flag, so a
 * position's layout, the views looked up in it and the fields bound to it agree. Taps on ordinary
 * rows go to the ClickListener given to setClickListener.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.models.GkUpdatesHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class GKUpdateAdapter1 extends RecyclerView.Adapter<GKUpdateAdapter1.MyViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Receives taps on ordinary rows. It must be set before such a row is tapped, because the
     * row's click handler calls it without a check.
     */
    ClickListener clickListener;
    Context mContext;
    int h;
    List<GkUpdatesHandler> arrgkupdatehandler = new ArrayList<>();
    /**
     * Holds one flag per entry, true where the entry has a header data object. It is filled only
     * in the constructor, so it matches arrgkupdatehandler only while that list's length and order
     * stay unchanged.
     */
    List<Boolean> checkList = new ArrayList<>();
    LayoutInflater mInflater;

    public GKUpdateAdapter1(Context context, List<GkUpdatesHandler> arrgkupdatehandler) {
        mContext = context;
        this.arrgkupdatehandler = arrgkupdatehandler;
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
        // view type is passed on so the holder looks up only ids that exist in the inflated
        // layout.
        View view = mInflater.inflate(R.layout.gk_list_row1, viewGroup, false);
        switch (viewType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.gk_list_row1, viewGroup, false);
                break;
            case TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.gklistheader, viewGroup, false);
                break;
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A header holder has only categoryheading set, and an ordinary holder has only the row
        // views. This branch therefore has to follow the same flag as getItemViewType.
        if (checkList.get(position)) {
            holder.categoryheading.setText(arrgkupdatehandler.get(position).getHearderdataobject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        } else {

            holder.gk_heading_txt.setText(arrgkupdatehandler.get(position).getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
     /*Setting text of  textview with dynamic value*/
            String alphabet = "" + arrgkupdatehandler.get(position).getTitle().charAt(0);
            holder.txt_heading.setText("" + alphabet);

            // The badge colour cycles through six colours by adapter position, which counts header
            // rows too. For example, position 7 gives 7 % 6 = 1 and so strip2.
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
     * Called with the tapped row view and its adapter position.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position);
    }


    /**
     * Looks up only the fields for its own view type; the fields for the other type stay null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews txt_heading;
        CustomTextviews gk_heading_txt;
        LinearLayout linear_categoryheading;
        CustomTextviews categoryheading;
        RelativeLayout container;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_ITEM:

                    container = (RelativeLayout) itemView.findViewById(R.id.container);
                    gk_heading_txt = (CustomTextviews) itemView.findViewById(R.id.gk_heading);
                    txt_heading = (CustomTextviews) itemView.findViewById(R.id.txt_heading);


                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getAdapterPosition gives the position at tap time rather than at
                            // bind time. It can be RecyclerView.NO_POSITION while the item is
                            // being removed.
                            clickListener.ItemClicked(view, getAdapterPosition());
                        }
                    });

                    break;

                case TYPE_SEPARATOR:
                    linear_categoryheading = (LinearLayout) itemView.findViewById(R.id.linear_categoryheading);
                    categoryheading = (CustomTextviews) itemView.findViewById(R.id.categoryheading);
                    // Header rows get full-width, content-height LinearLayout parameters in place
                    // of the ones set at inflation.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    categoryheading.setTextColor(Color.WHITE);
                    break;
            }
        }
    }

}
