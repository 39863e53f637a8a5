/*
 * Runs a database operation on a background thread while the host screen shows a please-wait
 * dialog titled by the given string resource. When the operation ends, the dialog is dismissed and
 * the screen is finished if finishOnDone is set.
 */
package app.im.task;

import ak.im.R;
import app.im.ui.activity.MainActivity;
import app.im.ui.activity.IBaseActivity;
import ak.worker.DbTask;

import android.os.AsyncTask;

public class RunOperationTask extends AsyncTask<String, Integer, Void> {
    private DbTask operation;
    private int titleResId;
    private boolean finishOnDone;
    private IBaseActivity activity;

    public RunOperationTask(DbTask operation, int titleResId, boolean finishOnDone, IBaseActivity activity) {
        this.operation = operation;
        this.titleResId = titleResId;
        this.finishOnDone = finishOnDone;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        Thread.currentThread().setName("ak-op-task");
        operation.execute();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPreExecute() {
        // Both strings are resolved through the activity, so titleResId must be a valid string
        // resource.
        activity.showPGDialog(activity.getString(R.string.please_wait), activity.getString(titleResId));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            activity.dismissPGDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The main activity is never finished here, even when finishOnDone is true; any other
        // activity is finished only if that flag is set.
        if (!(activity.getActivity() instanceof MainActivity) && finishOnDone) {
            activity.getActivity().finish();
        }

    }
}
