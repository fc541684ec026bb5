/*
 * Shows categories as a single-choice list in which selectedPos marks the one chosen row. Binding
 * shows the tick icon only on that row. A tap on a row records its position, reports it through
 * the SelectCatInterface given at construction, and rebinds every row so that the tick moves.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.SelectMainCatSingleHandler;

import java.util.ArrayList;
import java.util.List;

public class SelectCatSingleAdapter extends RecyclerView.Adapter<SelectCatSingleAdapter.MyViewHolder> {
    private final LayoutInflater mInflater;
    private List<SelectMainCatSingleHandler> mModels;
    Context context;
    List<SelectMainCatSingleHandler> presentList;
    List<Boolean> onList;
    /**
     * -1 matches no position, so no tick shows until a row is tapped.
     */
    int selectedPos =-1;
    SelectCatSingleAdapter.SelectCatInterface itemClicked;

    public SelectCatSingleAdapter(Context context, List<SelectMainCatSingleHandler> models, SelectCatSingleAdapter.SelectCatInterface itemClicked) {
        mInflater = LayoutInflater.from(context);
        // Works on its own copy of the list, so later changes to the caller's list do not reach
        // the adapter.
        this.mModels = new ArrayList<>(models);
        this.context = context;
        presentList = new ArrayList<SelectMainCatSingleHandler>(mModels);
        onList = new ArrayList<>();

        this.itemClicked = itemClicked;

    }
    @Override
    public SelectCatSingleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.select_cat_row_single, parent, false);
        SelectCatSingleAdapter.MyViewHolder vh = new SelectCatSingleAdapter.MyViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SelectCatSingleAdapter.MyViewHolder holder, int position) {
        // Sets the text and points both click listeners at this holder on every bind.
        holder.bind(mModels.get(position), holder);

        // The else branch is needed because a recycled holder may still show the tick from an
        // earlier row.
        if(selectedPos == position){
            holder.iv_select.setVisibility(View.VISIBLE);
        }
        else{
            holder.iv_select.setVisibility(android.view.View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvText;
        ImageView iv_select;
        RelativeLayout rel_row;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.cat_name);
            rel_row = itemView.findViewById(R.id.rel_row);
            iv_select = itemView.findViewById(R.id.iv_select);
        }

        public void bind(SelectMainCatSingleHandler model, SelectCatSingleAdapter.MyViewHolder holder) {
            holder.tvText.setText(model.getCat_name());
            holder.iv_select.setOnClickListener(this);
            holder.rel_row.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the row id is handled, so a tap routed here from the tick icon leaves the
            // selection unchanged.
            switch (v.getId()){

                case R.id.rel_row:

                    // For example, tapping row 2 sets selectedPos to 2 before the callback runs,
                    // so the callback already sees the new selection.
                    selectedPos = getAdapterPosition();
                    // Called without a null check, so the constructor's listener argument must not
                    // be null.
                    itemClicked.selectCatClickedListener(v, getAdapterPosition());
                    // A full rebind is what hides the tick on the previously selected row.
                    notifyDataSetChanged();
                    break;
            }
        }
    }


    public interface SelectCatInterface{
        void selectCatClickedListener(View view, int position);
    }
}
