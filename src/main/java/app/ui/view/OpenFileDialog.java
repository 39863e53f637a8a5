/*
 * Shows a dialog listing apps from the adapter given to setmAdapter. A tap closes the dialog,
 * hands the app, the type and the Always box to ChatUtils.handleSelectAppForOpenFile, then opens
 * the uri in that app. setmAdapter must come before show(), which reads the adapter at once. uri
 * and type are only read when a row is tapped.
 */
package app.ui.view;

import ak.im.R;
import ak.im.utils.ChatUtils;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

/**
 * Asks which app opens a file (uri, of MIME type type) and opens it there; the app is kept for the
 * type (ChatUtils.handleSelectAppForOpenFile), for always when "Always" is ticked.
 */
public class OpenFileDialog {
    private final Activity activity;
    private Uri uri;
    private String type;
    private AppChooserAdapter mAdapter;

    public OpenFileDialog(Activity activity) {
        this.activity = activity;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setmAdapter(AppChooserAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void show() {
        View content = LayoutInflater.from(activity).inflate(R.layout.open_file_dialog, null);
        ListView list = content.findViewById(R.id.app_list);
        list.setAdapter(mAdapter);
        AKeyDialog dialog = new AKeyDialog(activity).setContentView(content);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            // The checkbox is read at tap time, so only its state when the user picks an app
            // counts.
            ChatUtils.handleSelectAppForOpenFile(mAdapter.getItem(position), type, ((CheckBox) content.findViewById(R.id.cb_always)).isChecked());
            // On every tap the choice is recorded first and the app is launched second.
            ChatUtils.startTargetActivityForOpenFile(activity, type, uri, mAdapter.getItem(position));
        });
        dialog.show();
    }
}
