/*
 * Backs a list of apps from ResolveInfo entries; each row is a plain TextView with the app's
 * label, and the selected entry gets a check mark.
 */
package app.ui.view;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The apps that can open a file, by their names; the one chosen before is marked.
 */
public class AppChooserAdapter extends BaseAdapter {
    private final Context context;
    private final List<ResolveInfo> apps;
    /**
     * Compared by reference in getView, so it must be one of the objects in apps, not an equal
     * copy.
     */
    private ResolveInfo selectedApp;

    public AppChooserAdapter(Context context, List<ResolveInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setSelectedApp(ResolveInfo selectedApp) {
        this.selectedApp = selectedApp;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list has no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; this adapter only makes TextViews, so the cast holds.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        ResolveInfo app = apps.get(position);
        view.setText(app.loadLabel(context.getPackageManager()) + (app == selectedApp ? " ✓" : ""));
        // Padding values are raw pixels, not dp.
        view.setPadding(32, 24, 32, 24);
        // Gives each row the standard text1 id, so code looking up that id finds the label.
        view.setId(android.R.id.text1);
        return view;
    }
}
