/*
 * Unbinds the ABKey through the key manager in the background, passing the forceUnbind flag
 * straight through, while a titled progress dialog is shown. When the work ends, it closes the
 * dialog, posts a success or failure toast event and passes the result to the optional callback.
 */
package app.im.task;

import ak.event.ToastEventFactory;
import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.EventBusUtils;
import ak.worker.ResultCallback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import me.jessyan.autosize.AutoSize;

public class ResetAkeyTask extends BaseAsyncTask<Void, Void, Boolean> {
    private Context context;
    private ProgressDialog progressDialog;
    private ResultCallback callback;
    /**
     * Forwarded unchanged to forceUnbindABKey; its meaning is decided by the key manager.
     */
    private boolean forceUnbind = false;

    public ResetAkeyTask(Context context, boolean forceUnbind, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.forceUnbind = forceUnbind;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return AKeyManager.getInstance().forceUnbindABKey(forceUnbind);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.akey_status);
        progressDialog.setMessage(context.getText(R.string.reset_akeying));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // For an Activity context, AutoSize screen adaptation is cancelled just before the dialog
        // is shown, so the dialog is laid out with the system density.
        if (context instanceof Activity) {
            AutoSize.cancelAdapt((Activity) context);
        }
        progressDialog.show();

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Any exception from closing the dialog is ignored so that the toast and the callback
        // still run.
        try {
            progressDialog.cancel();
        } catch (Exception e) {
        }

        if (aBoolean) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(context.getResources().getString(R.string.reset_akey_succ)));
        } else {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(context.getResources().getString(R.string.reset_akey_failure)));
        }

        if (callback != null) {
            callback.onResult(aBoolean);
        }

    }
}
