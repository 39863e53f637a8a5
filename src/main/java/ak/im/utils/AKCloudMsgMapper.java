/*
 * Serves as an Rx map step. When ContactManager has a current user it passes the message through
 * unchanged; otherwise it throws, which ends the stream in its error branch instead of copying the
 * message.
 */
package ak.im.utils;

import ak.im.module.ChatMessage;

import io.reactivex.functions.Function;

/**
 * The message to copy into the user's own conversation ("collect"): refused when nobody is logged in.
 */
class AKCloudMsgMapper implements Function<ChatMessage, ChatMessage> {
    @Override
    public ChatMessage apply(ChatMessage message) throws Exception {
        if (ak.im.sdk.manager.ContactManager.getInstance().getUserMe() == null) {
            throw new IllegalStateException("not logged in");
        }
        return message;
    }
}
