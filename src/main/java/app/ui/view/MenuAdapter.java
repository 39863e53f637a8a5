/*
 * Backs a menu list whose rows show each MenuItem's name. Each row carries its item as the row
 * view's tag, so a click handler can read the item straight from the view.
 */
package app.ui.view;

import ak.im.R;
import ak.im.module.MenuItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a long-press menu; each row's tag is its MenuItem.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItem> items;

    public MenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        // The list is copied so that addMenu grows this adapter's list without touching the
        // caller's.
        this.items = new ArrayList<>(items);
    }

    /**
     * Items found later (e.g. after a check off the main thread) join the menu.
     */
    public void addMenu(List<MenuItem> more) {
        // New items go after the existing ones, so the first rows stay where they were.
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        ((TextView) row.findViewById(R.id.menu_item_text)).setText(items.get(position).getName());
        // The tag is reset on every bind because a reused row still holds its earlier item.
        row.setTag(items.get(position));
        return row;
    }
}
