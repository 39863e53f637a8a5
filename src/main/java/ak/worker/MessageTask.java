/*
 * When run, feeds the held Message into the normal stanza pipeline, on whichever thread runs it.
 */
package ak.worker;

import ak.im.sdk.manager.MessageListenerManager;

import org.jivesoftware.smack.packet.Message;

/**
 * A message handled as if the server had just delivered it.
 */
public class MessageTask implements Runnable {
    private final Message message;

    public MessageTask(Message message) {
        this.message = message;
    }

    @Override
    public void run() {
        MessageListenerManager.getInstance().processStanza(message);
    }
}
