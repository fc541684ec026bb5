/*
 * Binds a list of audio items to rows. Type 2 rows show a numbered circle whose colors mark
 * played, unplayed and current items, while type 1 rows hide the circle and can fire a one-time
 * automatic click. The owner sets the current position and auto-click flag with performAutoClick,
 * marks items played with updatePlayed and refreshes with notifyData. Taps go to the registered
 * ClickListener with the row's adapter position.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class QuestionAudioDetailAdapter extends RecyclerView.Adapter<QuestionAudioDetailAdapter.MyViewHolder> {

    private ClickListener clickListener;
    Context context;
    public List<AudioDetailHandler> list;
    LayoutInflater inflater;

    private Drawable drawableSelector, drawable;
    private Drawable[] stripColors;
    /**
     * Position of the current item; set only through performAutoClick and 0 until then.
     */
    int autoClickPos;
    /**
     * Cleared in onBindViewHolder just before the automatic click, so a later rebind of the same
     * row does not click again.
     */
    boolean isAutoClick;


    public QuestionAudioDetailAdapter(Context context, List<AudioDetailHandler> list) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;

    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    /**
     * Changes only the data; the row's color changes after notifyData or another rebind.
     */
    public void updatePlayed(int pos) {
        list.get(pos).setPlayed(1);
    }

    /**
     * Stores state only; it takes effect the next time rows are bound.
     */
    public void performAutoClick(int pos, boolean autoClick) {
        autoClickPos = pos;
        isAutoClick = autoClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.question_audio_row, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;

    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        AudioDetailHandler list_work = list.get(i);

        if (list_work.getType() == 2) {

            holder.quesCircle.setText("" + list.get(i).getQues_no());

            // Number rows start disabled, so only the current unplayed row can be tapped.
            holder.itemView.setEnabled(false);

            if (list_work.getPlayed() == 1) {
                setColorStates(holder.quesCircle, R.drawable.green_circle, R.color.white);
            } else {
                setColorStates(holder.quesCircle, R.drawable.grey_circle, R.color.col888);
            }

            // The current row overrides the unplayed colors only while it is unplayed; a played
            // current row stays green.
            if (autoClickPos == i) {
                if (list_work.getPlayed() == 0) {
                    holder.itemView.setEnabled(true);
                   CommonUtilities._Log(CommonUtilities.logs.e, "Position", i + " isSelected else");
                    setColorStates(holder.quesCircle, R.drawable.white_circle, R.color.black);
                }
            }

            holder.quesCircle.setVisibility(View.VISIBLE);

        } else if (list_work.getType() == 1) {

            holder.quesCircle.setVisibility(View.GONE);

            CommonUtilities._Log(CommonUtilities.logs.e, "QADA", "main audio" + i + " isAutoClick=" + isAutoClick + " autoClickPos=" + autoClickPos);

            /**
             * Auto Click
             * */
            if (isAutoClick) {
                // Fires only for the current, unplayed main-audio row. performClick runs the
                // holder's listener, so the ClickListener is told as if the user had tapped.
                if (autoClickPos == i) {
                    if (list_work.getPlayed() == 0) {
                        isAutoClick = false;
                        holder.itemView.performClick();
                    }
                }
            }

        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView quesCircle;

        public MyViewHolder(View itemView) {
            super(itemView);
            quesCircle = itemView.findViewById(R.id.ques_circle);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.AudioDetailItemClicked(v, getAdapterPosition());
                    }
                    // The circle turns blue after the listener runs, even when no listener is set.
                    setColorStates(quesCircle, R.drawable.blue_circle, R.color.white);
                }
            });

        }
    }

    public interface ClickListener {
        void AudioDetailItemClicked(View v, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void setColorStates(TextView quesCircle, int shapeSelector, int color) {
        Drawable drawable1 = ContextCompat.getDrawable(context, shapeSelector);
        quesCircle.setTextColor(context.getResources().getColor(color));
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            quesCircle.setBackground(drawable1);
        } else {
            quesCircle.setBackgroundDrawable(drawable1);
        }
    }
}
