package ak.im.utils;

import ak.im.R;
import app.im.ui.activity.BaseActivity2;

/**
 * Hears the end of an auto-add (no request needed): the new friend's chat opens; a failure is
 * told with a toast.
 */
class AutoAddFriendObserver extends ak.rx.BaseObserver<String> {
    private final BaseActivity2 activity;
    private final boolean isBiz;
    private final String name;
    private final boolean needVerify;

    AutoAddFriendObserver(BaseActivity2 activity, boolean isBiz, String name, boolean needVerify) {
        this.activity = activity;
        this.isBiz = isBiz;
        this.name = name;
        this.needVerify = needVerify;
    }

    @Override
    public void onNext(String added) {
        activity.showToast(R.string.add_new_user);
        ChatUtils.startChatActivity(activity.getActivity(), added, null, "single", null);
        activity.getActivity().finish();
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("AutoAddFriendObserver", "adding " + name + " failed:" + e);
        activity.showToast(R.string.add_new_user_failure);
    }
}
