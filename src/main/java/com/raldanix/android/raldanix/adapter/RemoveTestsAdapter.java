/*
 * Lists test names for a ListView in the delete_tests row layout. getView reuses recycled row
 * views through a ViewHolder stored in each view's tag, so the child views are looked up only once
 * per inflated row.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.models.RemoveTestModel;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;

public class RemoveTestsAdapter extends BaseAdapter {
    Context context;
    ArrayList<RemoveTestModel> data;
    private LayoutInflater inflater= null;

    DBHelper dbHelper;
    //constructor
    public RemoveTestsAdapter(Context context, ArrayList<RemoveTestModel> data) {
        super();
        this.context=context;
        this.data = data;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper  = CommonUtilities.getDBObject(context);
    }
    public int getCount() {
        return data.size();
    }
    public Object getItem(int position) {
        return data.get(position);
    }
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items shift.
        return position;
    }

    public class ViewHolder{

        TextView testName;
        ImageView removeTest;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views looked up once, and the holder is then kept in the
        // tag. A recycled row gets its holder back from the tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_tests, parent, false);
            holder = new ViewHolder();
            holder.testName=convertView.findViewById(R.id.testname);
            holder.removeTest = convertView.findViewById(R.id.remove_tests);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Only the name is bound on each call.
        holder.testName.setText(data.get(position).getTestName());

        return convertView;
    }
}
