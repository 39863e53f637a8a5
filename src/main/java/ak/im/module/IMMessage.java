/*
 * Groups the serializable pieces that go into a message body: one article of an articles message,
 * an approval notice and a shared card. Each is a plain holder with public fields and no checks,
 * so any field may be null unless it has a default.
 */
package ak.im.module;

import java.io.Serializable;

/**
 * Parts of a message's body.
 */
public class IMMessage {
    /**
     * One article of an articles message (a channel's or bot's post).
     */
    public static class ArticleMsgInfo implements Serializable {
        public String title;
        /** Its address: an http(s) URL, or the key of its page on the server (ChatUtils.getArticleUrl). */
        public String url;
        /** Whether the article may be forwarded or collected. */
        public boolean allowShare = true;
        /** Whether the article can still be opened (forwarding checks it). */
        public boolean valid = true;
    }

    /**
     * An approval notice from the server's approval account: the approval (workflowid) and its
     * definition (workflowdefineid).
     */
    public static class ApprovalNoticeInfo<T> implements Serializable {
        public String workflowid;
        public String workflowdefineid;
    }

    /**
     * A shared card: a user ("single"), group, channel or bot; its JID and user (simple) name.
     */
    public static class CardInfo implements Serializable {
        public String type;
        public String jid;
        public String userName;

        @Override
        public String toString() {
            // Joins the three fields in a fixed shape, e.g. type "single", name "u1" and jid
            // "u1@host" give "single:u1/u1@host"; a null field prints as "null".
            return type + ":" + userName + "/" + jid;
        }
    }
}
