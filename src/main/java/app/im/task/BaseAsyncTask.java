/*
 * Base class for tasks that run on the shared AsyncTask thread pool instead of the default serial
 * executor; calling exec starts them that way.
 */
package app.im.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @Override
    protected Result doInBackground(Params... params) {
        Thread.currentThread().setName("ak-task-pool");
        return null;
    }

    public void exec(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
