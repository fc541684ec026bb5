/*
 * Feeds an alphabetical list view with AlphabetHandler rows, drawing header rows and word rows
 * from two different layouts and passing taps on word rows to an OnItemClick callback with the
 * row's position and item. The adapter keeps the caller's list object itself: notifyOriginalData
 * swaps it in, and removeItem, addItem and moveItem change it in place and refresh the view after
 * each change. animateTo reuses those three to turn the current list into a target list step by
 * step.
 */
package com.raldanix.android.raldanix.vocket;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class AlphabetListAdapter extends BaseAdapter{

    private Context context;
    private List<AlphabetHandler> rowList;
    OnItemClick onItemClick;

   /**
    * Leaves rowList and onItemClick unset, so notifyOriginalData has to supply a list before
    * getCount or getView are called.
    */
   AlphabetListAdapter(Context context) {
        this.context = context;
    }

    AlphabetListAdapter(Context context, List<AlphabetHandler> rowList, OnItemClick onItemClick) {
        this.context = context;
        this.rowList = rowList;
        this.onItemClick = onItemClick;
    }

    @Override
    public int getCount() {
        return rowList.size();
    }

    @Override
    public AlphabetHandler getItem(int position) {
        return rowList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Headers map to type 1 and words to 0, matching the two types declared below, so a
        // recycled convertView always has the layout its position needs.
        return getItem(position).isHeader() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are added, removed or moved.
        return position;
    }

    public void notifyFilteredData(List<String> searchNameArray) {
    }

    public void notifyOriginalData(List<AlphabetHandler> rowList){
        this.rowList = rowList;
        CommonUtilities._Log(CommonUtilities.logs.e, "notifyOriginalData", "rowList="+this.rowList.size());
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(getItemViewType(position) == 0){
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = (LinearLayout) vi.inflate(R.layout.vocket_rowitem, parent, false);
            }

            LinearLayout row = v.findViewById(R.id.row);

            String naam = getItem(position).getWord();

            TextView textView1 = v.findViewById(R.id.textView1);

            textView1.setText(naam);
            // The listener is reattached on every bind because a recycled row may still carry one
            // for an older position; getItem runs at tap time, so it reads whatever sits at that
            // index then.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.rowClick(v, position, getItem(position));
                }
            });

            CommonUtilities.setTypeface(context, textView1,CommonUtilities.VIEW_TYPE.TEXTVIEW,  CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        }else{
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Header rows get no click listener.
                v = (LinearLayout) vi.inflate(R.layout.vocket_rowsection, parent, false);
            }
            String sectionHeader = getItem(position).getWord();
            TextView textView1 = v.findViewById(R.id.textView1);
            textView1.setText(sectionHeader);
            CommonUtilities.setTypeface(context, textView1,CommonUtilities.VIEW_TYPE.TEXTVIEW,  CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        }
        return v;
    }

    public interface OnItemClick{
        void rowClick(View view, int position, AlphabetHandler object);
    }

    public AlphabetHandler removeItem(int position) {
        final AlphabetHandler model = rowList.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, AlphabetHandler model) {
        rowList.add(position, model);
        notifyDataSetChanged();
    }

    public void moveItem(int fromPosition, int toPosition) {
        final AlphabetHandler model = rowList.remove(fromPosition);
        rowList.add(toPosition, model);
        notifyDataSetChanged();
    }

    /**
     * Order matters: removals leave only surviving items, additions insert at their target
     * indexes, and moves then fix the order. Example: current [A,B,C], target [C,A,D]: removing B
     * gives [A,C]; adding D at 2 gives [A,C,D]; moving A from 0 to 1 gives [C,A,D].
     */
    public void animateTo(List<AlphabetHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<AlphabetHandler> newModels) {
        // Walks backwards so removing index i never shifts the not-yet-visited lower indexes.
        for (int i = rowList.size() - 1; i >= 0; i--) {
            final AlphabetHandler model = rowList.get(i);
            // contains relies on equals, which AlphabetHandler does not override, so rows match
            // only when they are the same object.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<AlphabetHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final AlphabetHandler model = newModels.get(i);
            if (!rowList.contains(model)) {
                // Every item before i in newModels is already in rowList by this point, so i never
                // exceeds the list size and the insert index is valid.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<AlphabetHandler> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final AlphabetHandler model = newModels.get(toPosition);
            final int fromPosition = rowList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
