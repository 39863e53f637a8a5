/*
 * Receives the path where a message's attachment was saved, logs it with the message's unique id
 * under the ChatUtils tag, and shows a toast naming the path.
 */
package ak.im.utils;

import ak.im.AppContext;
import ak.im.R;
import ak.im.module.ChatMessage;
import ak.rx.BaseObserver;

/**
 * Tells where a message's file was saved.
 */
class SaveAttachmentObserver extends BaseObserver<Object> {
    private final ChatMessage message;

    SaveAttachmentObserver(ChatMessage message) {
        this.message = message;
    }

    @Override
    public void onNext(Object path) {
        Logger.i("ChatUtils", "saved " + message.getUniqueId() + " to " + path);
        ChatUtils.showToast(AppContext.get().getString(R.string.save_file_to_x, path));
    }
}
