/*
 * Binds a caller-supplied list of TypeHandler to a spinner, showing each entry's type label. The
 * closed spinner and its drop-down share one bind method and differ only in the platform layout
 * they inflate.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldanix.android.raldanix.models.TypeHandler;

import java.util.List;

/**
 * Spinner adapter of the assigned-content types (tests, videos, PDFs) of MyAssignedTests; each
 * entry shows its type label.
 */
public class TypeAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<TypeHandler> data;

    public TypeAdapter(Context context, List<TypeHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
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
        // Returns the type's own id rather than the position, so AdapterView callbacks such as
        // onItemSelected receive that id in their id argument.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * A recycled view is reused as it is, and only its text1 is overwritten. Both platform layouts
     * provide text1, so either kind of view binds the same way.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).getType());
        return convertView;
    }
}
