/*
 * Binds session records into RecyclerView rows that show a date line, a topic, a live countdown
 * and a join button. Each bind cancels the holder's previous CountDownTimer and starts a new one.
 * Every tick recomputes the remaining time from the system clock, updates the timer text and turns
 * the join button on or off. The holder's attach listener restarts the timer when the row returns
 * to the window and cancels it when the row leaves. The timer field is shared by all rows and
 * holds the text last written by any tick.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.SessionHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpcomingSessionAdapter extends RecyclerView.Adapter<UpcomingSessionAdapter.CustomViewHolder> {
    Context mContext;
    List<SessionHandler> data;
    String timer;
    int[] colors;
    ClickListner clickListner;
    int clickCheck = 0;

    public UpcomingSessionAdapter(Context context, List<SessionHandler> data) {
        this.data = data;
        this.mContext = context;
    }



    @Override
    public UpcomingSessionAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomViewHolder holder;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_session_list_row, null);
        holder = new CustomViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // Builds the date line from the calendar label, the date, a bar and the watch label; the
        // countdown itself goes into tv_timer.
        String date_str = mContext.getResources().getString(R.string.session_calender) + " " + data.get(position).getDate() + " | " + mContext.getResources().getString(R.string.session_watch) + " ";
        CommonUtilities.setTypeface(mContext, holder.tv_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.SESSION_FONT, 0);
        CommonUtilities.setTypeface(mContext, holder.tv_timer, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.SESSION_FONT, 0);
        holder.tv_date.setText(date_str);
        holder.tv_topic.setText(data.get(position).getTopic());

        final long to_time = data.get(position).getActivateTo();
        final long from_time = data.get(position).getActivateFrom();

        // A recycled holder may still carry the timer of the row it showed before; cancelling it
        // stops that timer from writing into this row.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        // to_time is passed as the countdown length, but the shown time never uses mselapsed;
        // every tick recomputes it from the clock instead.
        holder.countDownTimer = new CountDownTimer(to_time, 1000) {

            @Override
            public void onTick(long mselapsed) {
                // The clock is taken in whole seconds because to_time and from_time are compared
                // against it in seconds. With 3725 seconds left: sec 5, minute 2, hour 1 and day
                // 0, shown as 01:02:05.
                long totlaseconds = System.currentTimeMillis() / (1000);
                long seconds = (to_time - totlaseconds);
                long sec = seconds % 60;
                long minute = (seconds % 3600) / 60;
                long hour = (seconds % 86400) / 3600;
                long day = seconds / 86400;
                Log.e("Tims min sec", "min = " + minute + " ," + sec);
                Log.e("days", "days = " + day);
                String days;
                // days only reaches the display when day is positive, so the text from the day ==
                // 0 branch is never shown.
                if (day == 0) {
                    days = day + "";
                } else if (day == 1) {
                    days = day + "day ";

                } else {
                    days = day + "days ";
                }

                // Days lead the display while any are left, e.g. "1day 03:30:00".
                timer = (day > 0 ? days : "") + String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, sec);
                // Stop the countdown once days, hours, minutes and seconds have all run out
                if (day > 0 || hour > 0 || minute > 0 || sec > 0) {
                    holder.tv_timer.setText(UpcomingSessionAdapter.this.timer);
                } else {
                    // This branch also runs after to_time has passed. seconds is then negative,
                    // and Java's % keeps the sign, so no component is positive.
                    holder.countDownTimer.cancel();
                    holder.tv_timer.setText(mContext.getResources().getString(R.string.zero_timer));
                }

                // The join window runs from from_time inclusive to to_time exclusive, in seconds.
                if (totlaseconds >= from_time && totlaseconds < to_time) {
                    // The primary colour is set only when the button was disabled, so only on the
                    // first tick inside the window. The outside branch repaints the button grey on
                    // every tick.
                    if (!holder.btn_joinNow.isEnabled()) {
                        holder.btn_joinNow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    }
                    holder.btn_joinNow.setEnabled(true);
                    holder.btn_joinNow.setActivated(true);
                }
                else {
                    holder.btn_joinNow.setEnabled(false);
                    holder.btn_joinNow.setActivated(false);
                    holder.btn_joinNow.setBackgroundColor(Color.GRAY);
                }

                // The listener is set again on each tick. It opens the session link in whatever
                // app handles ACTION_VIEW for that URI.
                holder.btn_joinNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( data.get(position).getLink() ) );
                        mContext.startActivity( browse );
                    }
                });
                Log.d("HELLO", "onTick: "+timer);
            }



            @Override
            public void onFinish() {
                // Runs when the countdown of length to_time ends, apart from the clock-based check
                // in onTick.
                holder.tv_timer.setText(mContext.getResources().getString(R.string.zero_timer));
            }
        }.start();
        Log.d("HELLO22", "onTick: " + timer);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's views and the countdown for this row; countDownTimer is replaced on each
     * bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_timer, tv_topic ;
        Button btn_joinNow;
        public CountDownTimer countDownTimer;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_timer = (TextView) itemView.findViewById(R.id.tv_timer);
            tv_topic = (TextView) itemView.findViewById(R.id.tv_topic);
            btn_joinNow = (Button)itemView.findViewById(R.id.btn_joinNow);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Restarting after cancel runs the same timer again from its full length.
                    // Since ticks read the clock, the shown time still matches the real time left.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detached rows stop ticking, so they no longer update views that are off
                    // screen.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            });

        }
    }

   /**
    * Formats seconds since the epoch as yyyy-MM-dd HH:mm:ss z at a fixed GMT-4. time is multiplied
    * by 1000 because Date takes milliseconds.
    */
   private String epochToIso8601(long time){

       Date date = new Date(time*1000);
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
       sdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
       String formattedDate = sdf.format(date);

       return formattedDate;
   }

    /**
     * Item-click callback; setClickListner only stores it in clickListner.
     */
    public interface ClickListner {
        public void itemClicked(View v, int position);
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }
}
