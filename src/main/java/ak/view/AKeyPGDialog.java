/*
 * A Dialog without a window title, inflated from akey_pg_dialog, that outside touches do not
 * close. setTitle is redirected to the layout's own title view, which hides when the title is
 * empty.
 */
package ak.view;

import ak.im.R;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The progress dialog: a spinner with a title and a message.
 */
public class AKeyPGDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;

    public AKeyPGDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.akey_pg_dialog);
        // Only outside touches are turned off here, so the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.pg_title);
        messageView = findViewById(R.id.pg_message);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
