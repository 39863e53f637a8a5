/*
 * Turns an add's result into screen steps. The value in onNext is the target of a single chat, and
 * the constructor's fields decide what follows: whether the calling screen closes and whether the
 * lock is asked for. onError only logs with the name that was tried and shows a toast, leaving
 * every screen as it was.
 */
package ak.im.utils;

import ak.im.R;
import app.im.ui.activity.IBaseActivity;

/**
 * Hears the end of an auto-add (no request needed): the new friend's chat opens; a failure is
 * told with a toast.
 */
class AutoAddFriendObserver extends ak.rx.BaseObserver<String> {
    private final IBaseActivity activity;
    private final boolean isBiz;
    /**
     * Used only in the failure log, to tell which add failed.
     */
    private final String name;
    private final boolean needVerify;

    AutoAddFriendObserver(IBaseActivity activity, boolean isBiz, String name, boolean needVerify) {
        this.activity = activity;
        this.isBiz = isBiz;
        this.name = name;
        this.needVerify = needVerify;
    }

    @Override
    public void onNext(String added) {
        ChatUtils.showToast(R.string.add_new_user);
        // a link or a scanned code has no screen of its own (null): the chat opens over the top one, then the lock if asked
        ChatUtils.startChatActivity(activity != null ? activity.getActivity() : ak.application.AKApplication.getTopActivity(), added, null, "single", null);
        // Runs after the chat was started from this screen; with no caller, nothing closes.
        if (activity != null) activity.getActivity().finish();
        // Asked only when needVerify is true.
        if (needVerify) ak.im.sdk.manager.AKeyManager.getInstance().maybeStartLock();
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("AutoAddFriendObserver", "adding " + name + " failed:" + e);
        ChatUtils.showToast(R.string.add_new_user_failure);
    }
}
