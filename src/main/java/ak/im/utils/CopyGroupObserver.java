/*
 * Turns the copy-group result into bus events. Success posts a CopyGroupEvent of type "group" for
 * subscribers to act on. Failure posts a DismissDialogEvent so the screen closes its dialog, then
 * shows the error text.
 */
package ak.im.utils;

import ak.event.CopyGroupEvent;
import ak.event.DismissDialogEvent;
import ak.rx.BaseObserver;

/**
 * The copied group (its name) is here: its chat is to open; else why not.
 */
class CopyGroupObserver extends BaseObserver<String> {
    @Override
    public void onNext(String groupName) {
        EventBusUtils.sendEvent(new CopyGroupEvent(groupName, "group"));
    }

    @Override
    public void onError(Throwable e) {
        EventBusUtils.sendEvent(new DismissDialogEvent());
        ChatUtils.showToast(String.valueOf(e.getMessage()));
    }
}
