/*
 * Immutable event wrapping one ChatMessage reference in a public final field.
 */
package ak.event;

import ak.im.module.ChatMessage;

/**
 * Asks for a stored message to be sent to its peer.
 */
public class EBSendMessage {
    public final ChatMessage message;

    public EBSendMessage(ChatMessage message) {
        this.message = message;
    }
}
