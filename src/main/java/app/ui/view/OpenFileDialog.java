package app.ui.view;

import ak.im.utils.ChatUtils;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;

/**
 * Asks which app opens a file (uri, of MIME type type) and opens it there.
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
        ListView list = new ListView(activity);
        list.setAdapter(mAdapter);
        AKeyDialog dialog = new AKeyDialog(activity).setContentView(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            ChatUtils.startTargetActivityForOpenFile(activity, type, uri, mAdapter.getItem(position));
        });
        dialog.show();
    }
}
