/*
 * A layout passed to the protected constructor must hold the message, OK and cancel ids; the
 * public constructor uses common_dialog.
 */
package app.ui.view;

import ak.im.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** A dialog with a title, a message and OK / Cancel buttons, both going to one click listener. */
public class CommonDialog extends Dialog {
    /**
     * Public so callers can put their own handler on the OK button after setOnClickListener.
     */
    public static final int okButtonId = R.id.common_dialog_ok;
    public static final int cancelButtonId = R.id.common_dialog_cancel;

    public CommonDialog(Context context, String title, String message) {
        this(context, R.layout.common_dialog, title, message);
    }

    protected CommonDialog(Context context, int layout, String title, String message) {
        super(context, R.style.CommonDialog);
        setContentView(layout);
        setTitle(title);
        ((TextView) findViewById(R.id.common_dialog_message)).setText(message);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(okButtonId).setOnClickListener(listener);
        // One listener for both, so it must tell them apart by the clicked view's id.
        findViewById(cancelButtonId).setOnClickListener(listener);
    }
}
