/*
 * Shows a list of SaveCurrentState records as rows, each with a section name, an HTML attempt text
 * and a mark image. getView inflates the row layout only when no view is offered for reuse. It
 * caches the row's three child views in a ViewHolder stored as the view's tag, so later binds read
 * them back with getTag instead of searching again. The list given to the constructor is kept by
 * reference, so getCount and getItem read it directly.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.testplatform.SaveCurrentState;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapter extends BaseAdapter {
    private ArrayList<SaveCurrentState> searchAttemptedTests;
    private LayoutInflater inflater;
    public static final String TAG = "TrackingAdapter";
    Context context;
    public TrackingAdapter(Context context, ArrayList<SaveCurrentState> results) {
        searchAttemptedTests = results;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return searchAttemptedTests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to reuse; otherwise the holder set by an
        // earlier call is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog, null);
            holder = new ViewHolder();
            holder.section = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.attempt =(TextView)convertView.findViewById(R.id.diagtext2);
            holder.image = (ImageView)convertView.findViewById(R.id.markview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fonts are applied again on every bind, including rows that are reused.
        CommonUtilities.setTypeface(context,holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI, 0);
        holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName()));

        // The attempt string is parsed as HTML. Each img tag's src is looked up by name as a
        // drawable resource in the app's own package, so a src of "tick" would load
        // R.drawable.tick. The src must therefore name an existing drawable. Bounds are set to the
        // drawable's intrinsic size because Html needs bounds to lay the image out.
        holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(),
                new Html.ImageGetter() {
                    public Drawable getDrawable(String source) {
                        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                        Drawable d = ContextCompat.getDrawable(context, id);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        return d;
                    }
                }, null));
        // An image value of 0 means no resource. The background is then set to white so a reused
        // row does not keep the previous row's mark.
        if(searchAttemptedTests.get(position).getImage()!=0){
            holder.image.setBackgroundResource(searchAttemptedTests.get(position).getImage());
        }
        else {
            holder.image.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView attempt;
        TextView section;
        ImageView image;
    }
}
