/*
 * Binds a list of SessionHandler that the caller passes in and the adapter keeps by reference.
 * Each bind fills the date line, time and topic, sets the shared button's label to the recording
 * text, and enables the button only for a usable link. The click listener is replaced on every
 * bind, so it always opens the link of the session currently bound to that holder.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.SessionHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

/**
 * RecyclerView adapter for past online sessions, on the same row as UpcomingSessionAdapter: topic,
 * date and time, and a button that opens the session's recording link in whatever app handles
 * ACTION_VIEW. Without a link the button is disabled.
 */
public class PastSessionAdapter extends RecyclerView.Adapter<PastSessionAdapter.CustomViewHolder> {
    Context mContext;
    List<SessionHandler> data;

    public PastSessionAdapter(Context context, List<SessionHandler> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_session_list_row, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final SessionHandler session = data.get(position);
        // The date line is the calendar label, a space, the session date, " | ", the watch label
        // and a trailing space. The time goes in its own view, tv_timer, which sits after it.
        String date_str = mContext.getResources().getString(R.string.session_calender) + " " + session.getDate() + " | "
                + mContext.getResources().getString(R.string.session_watch) + " ";
        // The session font is applied on every bind, not only when the holder is created.
        CommonUtilities.setTypeface(mContext, holder.tv_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.SESSION_FONT, 0);
        CommonUtilities.setTypeface(mContext, holder.tv_timer, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.SESSION_FONT, 0);
        holder.tv_date.setText(date_str);
        holder.tv_timer.setText(session.getTime());
        holder.tv_topic.setText(session.getTopic());
        // The row layout's join button is reused here as the recording button, so its label is set
        // on each bind.
        holder.btn_joinNow.setText(mContext.getResources().getString(R.string.session_recording));
        final String link = session.getLink();
        // The link is trimmed before the check, so a link of only spaces also disables the button.
        // The listener is still attached, but a disabled button does not receive clicks.
        holder.btn_joinNow.setEnabled(link != null && !link.trim().isEmpty());
        holder.btn_joinNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link was captured as a final local at bind time, so the intent uses the URL
                // of this row's session.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                mContext.startActivity(browse);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's four views once per holder, so binds only set their content.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_timer, tv_topic;
        Button btn_joinNow;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_timer = (TextView) itemView.findViewById(R.id.tv_timer);
            tv_topic = (TextView) itemView.findViewById(R.id.tv_topic);
            btn_joinNow = (Button) itemView.findViewById(R.id.btn_joinNow);
        }
    }
}
