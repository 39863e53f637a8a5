/*
 * Binds an ABKey in the background while a progress dialog that cannot be cancelled is shown. When
 * the work ends, it closes the dialog, posts a success or failure toast event and passes the
 * boolean result to the optional callback.
 */
package app.im.task;

import ak.im.R;
import ak.im.module.ABKey;
import android.app.ProgressDialog;
import ak.worker.ResultCallback;

import android.content.Context;

public class BindAbkeyTask extends BaseAsyncTask<Void, Void, Boolean> {

    private Context context;
    private ABKey abKey;
    private ProgressDialog progressDialog;
    private ResultCallback callback;

    public BindAbkeyTask(Context context, ABKey abKey, ResultCallback callback) {
        this.context = context;
        this.abKey = abKey;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // When no key is given, the task reports failure without calling into any device.
        if (abKey == null) return false;
        return abKey.bindingBeforeInit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created in onPreExecute so that it exists before onPostExecute cancels it.
        // The task must therefore be started on the UI thread with a context that can show
        // dialogs.
        progressDialog = new ProgressDialog(context, R.style.CommonDialog);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressDialog.cancel();
        String msg ;
        if (aBoolean){
            msg = context.getResources().getString(R.string.abkey_connection_successful);
        }else{
            msg = context.getResources().getString(R.string.abkey_connection_failure);
        }

        ak.im.utils.EventBusUtils.sendEvent(ak.event.ToastEventFactory.newToastEvent(msg));
        if (callback!=null){
            callback.onResult(aBoolean);
        }
    }
}
