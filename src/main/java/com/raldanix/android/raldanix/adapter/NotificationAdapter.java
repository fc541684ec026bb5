/*
 * Feeds a ListView from a list the adapter owns, which starts empty and which the host fills with
 * addItems, empties with clearData and updates with updateData. Each of these calls
 * notifyDataSetChanged so the list redraws. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag, and it restyles every row on each bind.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.models.NotificationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the notification screens (Notifications, NotificationsNew). Each row shows the
 * date badge (displayDate), title and message; unread rows (read_status "0") have a bold title
 * on a tinted background until updateData marks them read.
 */
public class NotificationAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<NotificationHandler> data = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addItems(NotificationHandler item) {
        // Each add notifies on its own, so adding n items one by one asks for n redraws.
        data.add(item);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks every row with this notification id as read.
     */
    public void updateData(String notificationId) {
        for (NotificationHandler item : data) {
            // A null id matches nothing, and a row whose own id is null never matches. Every row
            // with an equal id is marked, duplicates included.
            if (notificationId != null && notificationId.equals(item.getNotification_id())) {
                item.setRead_status("1");
            }
        }
        // Notifies even when no row matched.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_row, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.notification_date);
            holder.title = (TextView) convertView.findViewById(R.id.notification_title);
            holder.message = (TextView) convertView.findViewById(R.id.notification_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotificationHandler item = data.get(position);
        holder.date.setText(item.getDisplayDate());
        holder.title.setText(item.getTitle());
        // A null message shows as empty text. Any other message is parsed as HTML, so tags are
        // rendered rather than shown.
        holder.message.setText(item.getMessage() == null ? "" : Html.fromHtml(item.getMessage()));

        // Only the exact string "0" counts as unread, so a null or any other value is styled as
        // read.
        boolean unread = "0".equals(item.getRead_status());
        // The typeface and the background are set in both states because row views are recycled,
        // and a read row would otherwise keep the bold title of an earlier unread row.
        holder.title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        convertView.setBackgroundColor(ContextCompat.getColor(context, unread ? R.color.notification_unread : R.color.white));
        return convertView;
    }

    class ViewHolder {
        TextView date, title, message;
    }
}
