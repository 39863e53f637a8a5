/*
 * Copies the error code and message from a server call into the SetAkeyIdTask fields, where
 * onPostExecute passes them to the fail callback.
 */
package app.im.task;

class SetAkeyIdErrorInfoListener implements ak.im.listener.ErrorInfoListener {
    final SetAkeyIdTask task;


    SetAkeyIdErrorInfoListener(SetAkeyIdTask setAkeyIdTask) {
        this.task = setAkeyIdTask;
    }

    @Override
    public void setErrorInfo(int errorCode, String errorInfo) {
        task.errorCode = errorCode;
        task.errorInfo = errorInfo;
    }
}
