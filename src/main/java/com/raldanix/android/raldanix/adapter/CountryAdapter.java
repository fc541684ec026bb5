/*
 * Lists countries with their name and area code in a RecyclerView and lets the shown list be
 * changed in place with item animations. animateTo brings the current list in line with a new one
 * in three passes: removals, then additions, then moves. Each pass goes through removeItem,
 * addItem or moveItem, which change the list and call the matching notify method. Membership tests
 * use contains and indexOf, so they rely on CountryHandler's equals. Row taps go to the last
 * ClickListener set.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.CountryHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyHolder> {


    List<CountryHandler> models = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    private ClickListener clickListener;


    public CountryAdapter(Context activity, List<CountryHandler> models) {
        this.context = activity;
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + models.size());
        // The caller's list is kept, not copied, so removeItem, addItem, moveItem and animateTo
        // also change that list.
        this.models = models;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.country_row_layout, null));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        String name = models.get(position).getCountryName();
        String code = models.get(position).getCountryAreaCode();


        holder.country_name.setText(name);
        holder.country_code.setText(code);


        // The typeface is applied on every bind, so recycled rows always get it.
        CommonUtilities.setTypeface(context, holder.country_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.country_code, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void ItemClicked(View itemView, int position);
    }

    public CountryHandler removeItem(int position) {
        final CountryHandler model = models.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CountryHandler model) {
        models.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final CountryHandler model = models.remove(fromPosition);
        models.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters: removals first leave only items that are in the new list, additions then
     * insert missing items at their new indexes, and moves fix the rest. For example, with current
     * [A, B, C] and new [C, A], B is removed to give [A, C], nothing is added, then A moves from 0
     * to 1 to give [C, A].
     */
    public void animateTo(List<CountryHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CountryHandler> newModels) {
        // The loop walks from the end so that removing index i does not shift the indexes still to
        // be visited.
        for (int i = models.size() - 1; i >= 0; i--) {
            final CountryHandler model = models.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CountryHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CountryHandler model = newModels.get(i);
            if (!models.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CountryHandler> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CountryHandler model = newModels.get(toPosition);
            final int fromPosition = models.indexOf(model);
            // indexOf returns -1 for an item not in the current list, and such an item is skipped.
            // The loop runs from the last target position down.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        TextView country_name, country_code;

        public MyHolder(View itemView) {


            super(itemView);

            country_code = itemView.findViewById(R.id.country_code);
            country_name = itemView.findViewById(R.id.country_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
