package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.module.ChatMessage;
import ak.im.utils.Logger;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.delay.DelayInformationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Takes the chat messages the server delivers: a message with a body is stored as a received,
 * unread message; a read notice marks sent messages read; a destroy notice deletes messages.
 */
public class MessageListenerManager implements StanzaListener {
    private static final String TAG = "MessageListenerManger";
    private static final MessageListenerManager instance = new MessageListenerManager();

    public static MessageListenerManager getInstance() {
        return instance;
    }

    public void listen(XMPPConnection connection) {
        connection.addAsyncStanzaListener(this, MessageTypeFilter.CHAT);
    }

    private static List<String> ids(StandardExtensionElement element) {
        String ids = element.getAttributeValue("ids");
        return ids == null || ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    @Override
    public void processStanza(Stanza stanza) {
        Message message = (Message) stanza;
        String with = message.getFrom().asBareJid().toString();
        StandardExtensionElement read = message.getExtension("read", "http://akey.im/protocol/xmpp/message/read");
        StandardExtensionElement destroy = message.getExtension("destroy", "http://akey.im/protocol/xmpp/message/remotedestroy");
        if (read != null) {
            MessageManager.getInstance().setSentMessagesRead(with, ids(read));
        } else if (destroy != null) {
            MessageManager.getInstance().deleteMessagesLocal(with, ids(destroy));
        } else if (message.getBody() != null) {
            Date delay = DelayInformationManager.getDelayTimestamp(message);
            long time = delay == null ? System.currentTimeMillis() : delay.getTime();
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setUniqueId(message.getStanzaId() == null ? UUID.randomUUID().toString() : message.getStanzaId());
            chatMessage.setWith(with);
            chatMessage.setFrom(with);
            chatMessage.setChatType("single");
            chatMessage.setType("text");
            chatMessage.setContent(message.getBody());
            chatMessage.setTimestamp(String.valueOf(time));
            chatMessage.setmSeqNO(time);
            chatMessage.setDir("recv_message");
            chatMessage.setStatus("received");
            chatMessage.setReadStatus("unread");
            MessageManager.getInstance().saveIMMessage(chatMessage);
            Logger.i(TAG, "message from " + with + " stored");
            AppContext.sendRefreshMsgBroadcast();
        }
    }
    /**
     * The app's core service while it runs (it sets itself here).
     */
    public ak.im.service.AKCoreService service;
}
