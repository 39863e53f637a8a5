/*
 * A map step that passes each message through ChatUtils.checkSendPermissionOrThrow for the held
 * aim and chat type. Whatever that returns goes on down the stream; a throw becomes the stream's
 * onError.
 */
package ak.im.utils;

import ak.im.module.ChatMessage;
import io.reactivex.functions.Function;

/**
 * Lets a message through only when it may be sent to aim (ChatUtils.checkSendPermissionOrThrow).
 */
class SendPermissionCheckFunction implements Function<ChatMessage, ChatMessage> {
    private final String aim;
    private final String chatType;

    SendPermissionCheckFunction(String aim, String chatType) {
        this.aim = aim;
        this.chatType = chatType;
    }

    @Override
    public ChatMessage apply(ChatMessage message) throws Exception {
        return ChatUtils.checkSendPermissionOrThrow(aim, chatType, message);
    }
}
