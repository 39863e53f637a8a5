/*
 * Wraps a plain Dialog inflated from akey_dialog and keeps its parts as fields. Every setter
 * returns this, so a dialog is built in one chain and then shown. A text part shows only while it
 * holds non-null text, and the custom view slot holds one view at a time. dismiss does nothing for
 * a dialog that is not showing.
 */
package ak.view;

import ak.im.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The app's dialog: title, message, tip, an optional view, and up to two buttons. Setters chain.
 */
public class AKeyDialog {
    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView tipView;
    private final FrameLayout contentView;
    private final Button positiveButton;
    private final Button negativeButton;

    public AKeyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.akey_dialog);
        titleView = dialog.findViewById(R.id.dialog_title);
        messageView = dialog.findViewById(R.id.dialog_message);
        tipView = dialog.findViewById(R.id.dialog_tip);
        contentView = dialog.findViewById(R.id.dialog_content);
        positiveButton = dialog.findViewById(R.id.dialog_positive);
        negativeButton = dialog.findViewById(R.id.dialog_negative);
    }

    /**
     * null hides the view, while an empty string keeps it visible but blank. Buttons go through
     * this too, so a null label hides the button.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public AKeyDialog setTitle(String title) {
        showText(titleView, title);
        return this;
    }

    public AKeyDialog setMessage(String message) {
        showText(messageView, message);
        return this;
    }

    public AKeyDialog setTip(String tip) {
        showText(tipView, tip);
        return this;
    }

    public AKeyDialog setView(View view) {
        // Any earlier view is removed first, so a second call replaces the view rather than adding
        // to it. The slot stays visible from then on.
        contentView.removeAllViews();
        contentView.addView(view);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public AKeyDialog setContentView(View view) {
        return setView(view);
    }

    public AKeyDialog setPositiveButton(String text, View.OnClickListener listener) {
        showText(positiveButton, text);
        // Clicks do not close the dialog by themselves, so the listener has to call dismiss.
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public AKeyDialog setNegativeButton(String text, View.OnClickListener listener) {
        showText(negativeButton, text);
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public AKeyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AKeyDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * Width in dp.
     */
    public AKeyDialog setViewWidth(int widthDp) {
        // For example, 300 dp at density 2.75 gives 825 px. The cast drops any fraction, so 301 dp
        // gives 827 px, not 827.75.
        int px = (int) (widthDp * context.getResources().getDisplayMetrics().density);
        dialog.getWindow().setLayout(px, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Guarded, so dismissing twice, or before show, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
