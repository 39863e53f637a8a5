/*
 * Shows an array of strings as rows of a TextView layout, one row per entry.
 */
package app.ui.view;

import ak.im.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list of plain texts, one row each.
 */
public class StringListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;

    public StringListAdapter(Context context, String[] items) {
        this.context = context;
        // A null array acts as empty, giving a count of 0.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new row is inflated,
        // and that layout's root must be a TextView too.
        TextView row = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.string_list_item, parent, false);
        row.setText(items[position]);
        return row;
    }
}
