/*
 * Changes the current user's AKey ID on the server in the background and reports the outcome to a
 * result handler on the UI thread.
 */
package app.im.task;

import ak.im.listener.ErrorInfoListener;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;
import ak.worker.ResultHandler;

import android.content.Context;
import android.os.AsyncTask;

import com.asim.protobuf.Akeychat;

public class SetAkeyIdTask extends AsyncTask<Void, Void, Boolean> {

    private String akeyId;
    /**
     * These defaults are reported if the update fails before the listener supplies details; the
     * listener overwrites them from the worker thread.
     */
    int errorCode = 0;
    String errorInfo = "";
    private ResultHandler callback;
    private Akeychat.UserPublicSetResponse response;
    private ErrorInfoListener listener;

    public SetAkeyIdTask(String username, String akeyId, Context mContext, ResultHandler resultHandler) {
        this.akeyId = akeyId;
        this.callback = resultHandler;
        listener = new SetAkeyIdErrorInfoListener(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Thread.currentThread().setName("set-ak-id-task");
        User userMe = ContactManager.getInstance().getUserMe();
        // The old ID is kept so that the local user can be restored if the server update returns
        // no response.
        String orginalAkey = userMe.getAkeyId();
        userMe.setAkeyId(akeyId);
        // The local user object is changed before this call because updateUserPublicInfo receives
        // that object.
        response = ContactManager.getInstance().updateUserPublicInfo(userMe, 17, listener);
        if (response == null) {
            userMe.setAkeyId(orginalAkey);
            return false;
        }
        // On success, the server's version code is stored on the user before the user is saved
        // back.
        userMe.setVersionCode(response.getVersioncode());
        ContactManager.getInstance().setUserMe(userMe);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            callback.success();
        } else {
            callback.fail(errorCode, errorInfo);
        }

    }

}
