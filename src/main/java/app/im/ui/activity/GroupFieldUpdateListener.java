/*
 * Reports the server's reply to one change of a group field back to the info screen that asked for
 * it, keeping the field and value for the error message.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.rx.BaseObserver;

/**
 * The server's answer to a change of the group: refused or failed, the reason shows and the screen
 * shows the group as it is again (the change itself comes back from the server to every member).
 */
class GroupFieldUpdateListener extends BaseObserver<String> {
    private final GroupInfoActivity activity;
    private final String field;
    private final String value;

    GroupFieldUpdateListener(GroupInfoActivity activity, String field, String value) {
        this.activity = activity;
        this.field = field;
        this.value = value;
    }

    @Override
    public void onNext(String result) {
        activity.getIBaseActivity().dismissPGDialog();
        // Any reply other than "success" is taken as the refusal text and shown as it is.
        if (!"success".equals(result)) {
            activity.getIBaseActivity().showToast(result);
            activity.refreshGroupInfo();
        }
    }

    @Override
    public void onError(Throwable e) {
        activity.getIBaseActivity().dismissPGDialog();
        // The failed field and value are appended, for example "... (name=Team)", so the user sees
        // which change was lost.
        activity.getIBaseActivity().showToast(activity.getString(R.string.message_server_unavailable) + " (" + field + "=" + value + ")");
        activity.refreshGroupInfo();
    }
}
