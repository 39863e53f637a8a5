/*
 * Follows a friend deletion. Success dismisses the progress dialog and finishes the current
 * activity. Failure lets the base observer handle the error, then dismisses the dialog and leaves
 * the screen open.
 */
package ak.im.utils;

import ak.im.module.User;
import ak.rx.BaseObserver;
import app.im.ui.activity.IBaseActivity;

/**
 * The end of deleting a friend: the progress dialog goes and the screen of the friend closes.
 */
class DeleteUserObserver extends BaseObserver<User> {
    private final IBaseActivity baseActivity;

    DeleteUserObserver(IBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onNext(User user) {
        baseActivity.dismissPGDialog();
        baseActivity.getActivity().finish();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        baseActivity.dismissPGDialog();
    }
}
