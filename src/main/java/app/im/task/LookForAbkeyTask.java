/*
 * Searches for an ABKey in the background while a progress dialog that cannot be cancelled is
 * shown. It then posts a found or not-found toast event, dismisses the dialog and passes the
 * boolean result to the optional callback.
 */
package app.im.task;

import ak.im.R;
import ak.im.module.ABKey;
import android.app.ProgressDialog;
import ak.im.utils.Logger;
import ak.worker.ResultCallback;

import android.content.Context;

public class LookForAbkeyTask extends BaseAsyncTask<Void, Void, Boolean> {

    private Context context;
    private ProgressDialog progressDialog;
    private ResultCallback callback;
    private ABKey abKey;

    public LookForAbkeyTask(Context context, ABKey abKey, ResultCallback callback) {
        this.context = context;
        this.abKey = abKey;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (abKey == null) return false;
        // Any exception from the search is logged and turned into false, so a thrown error is
        // reported the same way as a key that was not found.
        try {
            return abKey.lookForABKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        Logger.e("OpenConnectionTask", "mProgressDialog.dismiss()!");
        String msg;
        if (!success) {
            msg = context.getResources().getString(R.string.abkey_lookfor_failure);
        } else {
            msg = context.getResources().getString(R.string.abkey_lookfor_successful);
        }

        ak.im.utils.EventBusUtils.sendEvent(ak.event.ToastEventFactory.newToastEvent(msg));
        // The toast event is posted before the dialog is dismissed, and the callback runs last.
        progressDialog.dismiss();

        if (callback != null) {
            callback.onResult(success);
        }


    }

    /**
     * Runs from onPreExecute on the UI thread. The dialog reference kept here is the one that
     * onPostExecute dismisses.
     */
    private void showProgressDialog() {

        progressDialog = new ProgressDialog(context, R.style.CommonDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


}
