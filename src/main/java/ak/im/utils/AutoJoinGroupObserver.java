/*
 * Runs when a group join finishes. On success it opens the joined group's chat from whatever
 * screen is on top and, if asked at construction, starts the lock; on failure it logs the error
 * and shows its text in a toast.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.sdk.manager.AKeyManager;

import android.app.Activity;

/**
 * Hears the end of an auto-join (a link into a group, simple name): the group's chat opens, then
 * the lock if asked; a refusal is told with a toast.
 */
class AutoJoinGroupObserver extends ak.rx.BaseObserver<String> {
    private final String simpleName;
    private final boolean startLockAfterCheckOK;

    AutoJoinGroupObserver(String simpleName, boolean startLockAfterCheckOK) {
        this.simpleName = simpleName;
        this.startLockAfterCheckOK = startLockAfterCheckOK;
    }

    @Override
    public void onNext(String joined) {
        Activity ac = AKApplication.getTopActivity();
        if (ac != null) {
            // The emitted value is a simple name, so it is turned into the full group name before
            // the chat opens.
            ChatUtils.startChatActivity(ac, ResourceUtils.getGroupNameBySimpleName(joined), null, "group", null);
            if (ac instanceof app.im.ui.activity.GroupPreviewActivity) ac.finish(); // the preview whose Join it was goes
        }
        // This is checked even when no activity is on top, so the lock can start without the chat
        // opening.
        if (startLockAfterCheckOK) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("AutoJoinGroupObserver", "joining " + simpleName + " failed:" + e);
        ChatUtils.showToast(String.valueOf(e.getMessage()));
    }
}
