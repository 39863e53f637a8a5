/*
 * Turns the text result of a forward permission check into the message to forward. Only the exact
 * text "C-S-M-P" lets the message through; any other text becomes an AKStrException that ends the
 * stream with an error.
 */
package ak.im.utils;

import ak.im.module.AKStrException;
import ak.im.module.ChatMessage;
import io.reactivex.functions.Function;

/**
 * The message to forward when the permission check said "C-S-M-P"; else the check's text fails the
 * stream.
 */
class TransmitMsgMapper implements Function<String, ChatMessage> {
    private final ChatMessage message;

    TransmitMsgMapper(ChatMessage message) {
        this.message = message;
    }

    @Override
    public ChatMessage apply(String result) throws Exception {
        if (!"C-S-M-P".equals(result)) {
            throw new AKStrException(result);
        }
        return message;
    }
}
