package ak.im.utils;

import ak.im.module.User;
import ak.rx.BaseObserver;
import app.im.ui.activity.BaseActivity2;

/**
 * The end of deleting a friend: the progress dialog goes and the screen of the friend closes.
 */
class DeleteUserObserver extends BaseObserver<User> {
    private final BaseActivity2 baseActivity;

    DeleteUserObserver(BaseActivity2 baseActivity) {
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
