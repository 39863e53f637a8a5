/*
 * Keeps the logged-in user's chat messages in the local message table, and builds outgoing
 * messages, conversation lists, remote destroys, reports and cloud-drive folder and file requests
 * around them. An outgoing message starts in newSendMessage with status inprogress. onEventAsync
 * later sends it, uploading its file first when the attachment has no key, and writes the final
 * status back through updateIMMessage. Server requests go as protobuf IQs, and a nonzero return
 * code becomes an AKStrException, an IllegalStateException or a logged refusal. One single-thread
 * executor, shared by addDBHandler and addHandlerIntoRecver, runs queued work in submission order.
 * The singleton also holds in-memory caches: pending messages, the last conversation list, folders
 * and other apps' info.
 */
package ak.im.sdk.manager;

import java.io.File;
import ak.db.DataBaseHelper;
import ak.event.EBSendMessage;
import ak.event.SessionDeleteEvent;
import ak.im.AppContext;
import ak.im.BroadcastActions;
import ak.im.module.ChatMessage;
import ak.im.module.Attachment;
import ak.im.module.Conversation;
import ak.im.module.IMMessage;
import ak.im.utils.DateUtil;
import ak.im.utils.ResourceUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import app.smack.ProtobufIQ;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The messages of the logged-in user, kept in the database, and the conversations made of them.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final MessageManager instance = new MessageManager();
    private static final Gson GSON = new Gson();
    /**
     * Static, so every caller shares it; a ConcurrentHashMap rejects null keys, so
     * addOneMsgIntoTmp throws NullPointerException for a message without a unique id, while
     * getTmpMsg checks for null before looking up.
     */
    private static final Map<String, ChatMessage> tmpMessages = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole by getRecentContactsWithLastMsg and only handed out as copies; volatile
     * so a thread calling getmChatSessionBeans sees the newest list. It is empty until the first
     * load.
     */
    private volatile List<Conversation> mChatSessionBeans = new ArrayList<>();
    private final Map<String, String> collectMsg = new ConcurrentHashMap<>();

    public static MessageManager getInstance() {
        return instance;
    }

    private static DataBaseHelper db() {
        return DataBaseHelper.getDataBaseHelper();
    }

    /**
     * Reads columns by name, so the column order of select * does not matter, and a missing column
     * throws IllegalArgumentException. Gson gives null for a null JSON column, so messages without
     * attachment, articles or approval keep those fields null.
     */
    private static ChatMessage toMessage(Cursor c, int index) {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(c.getString(c.getColumnIndexOrThrow("unique_id")));
        m.setWith(c.getString(c.getColumnIndexOrThrow("with_jid")));
        m.setFrom(c.getString(c.getColumnIndexOrThrow("from_jid")));
        m.setChatType(c.getString(c.getColumnIndexOrThrow("chat_type")));
        m.setType(c.getString(c.getColumnIndexOrThrow("type")));
        m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        m.setTimestamp(c.getString(c.getColumnIndexOrThrow("timestamp")));
        m.setmSeqNO(c.getLong(c.getColumnIndexOrThrow("seq_no")));
        m.setDir(c.getString(c.getColumnIndexOrThrow("dir")));
        m.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
        m.setReadStatus(c.getString(c.getColumnIndexOrThrow("read_status")));
        m.setAttachment(GSON.fromJson(c.getString(c.getColumnIndexOrThrow("attachment")), Attachment.class));
        m.setArticlesInfo(GSON.fromJson(c.getString(c.getColumnIndexOrThrow("articles")),
                new TypeToken<ArrayList<IMMessage.ArticleMsgInfo>>() {}.getType()));
        m.setApprovalNoticeInfo(GSON.fromJson(c.getString(c.getColumnIndexOrThrow("approval")), IMMessage.ApprovalNoticeInfo.class));
        m.setDestroy(c.getString(c.getColumnIndexOrThrow("destroy")));
        return m;
    }

    /**
     * Writes every column, turning the three object fields into JSON text and the timestamp into a
     * number; the helper's insert result is passed back unchanged.
     */
    public long saveIMMessage(ChatMessage m) {
        ContentValues values = new ContentValues();
        values.put("unique_id", m.getUniqueId());
        values.put("with_jid", m.getWith());
        values.put("from_jid", m.getFrom());
        values.put("chat_type", m.getChatType());
        values.put("type", m.getType());
        values.put("content", m.getContent());
        // Stored as an integer so that ordering by timestamp is numeric: 9 sorts before 10, which
        // text ordering would reverse. A null or non-numeric timestamp throws
        // NumberFormatException before anything is written.
        values.put("timestamp", Long.parseLong(m.getTimestamp()));
        values.put("seq_no", m.getmSeqNO());
        values.put("dir", m.getDir());
        values.put("status", m.getStatus());
        values.put("read_status", m.getReadStatus());
        values.put("attachment", m.getAttachment() == null ? null : GSON.toJson(m.getAttachment()));
        values.put("articles", m.getArticlesInfo() == null ? null : GSON.toJson(m.getArticlesInfo()));
        values.put("approval", m.getApprovalNoticeInfo() == null ? null : GSON.toJson(m.getApprovalNoticeInfo()));
        values.put("destroy", m.getDestroy());
        return db().insert("message", values);
    }

    /**
     * One conversation per peer, with its last message and its unread count, and the assistant's
     * always; ordered pinned first, then newest first.
     */
    public List<Conversation> getRecentContactsWithLastMsg() {
        // Columns are read by position, matching the select: with_jid, chat_type, from_jid,
        // content, timestamp, unread count. The outer row is the one message per peer that the
        // inner query picks: newest timestamp, with ties broken by the larger id, so two messages
        // in the same millisecond still give one row. The unread count includes received audio,
        // which setAllReadByWith leaves unread.
        List<Conversation> list = db().queryForList((c, i) -> {
            Conversation conv = new Conversation();
            conv.setWith(c.getString(0));
            conv.setChatType(c.getString(1));
            conv.setFrom(c.getString(2));
            conv.setContent(c.getString(3));
            conv.setTimestamp(c.getString(4));
            conv.setUnreadCount(c.getInt(5));
            return conv;
        }, "select m.with_jid, m.chat_type, m.from_jid, m.content, m.timestamp,"
                + " (select count(*) from message u where u.with_jid = m.with_jid and u.dir = 'recv_message'"
                + " and u.read_status = 'unread') from message m where m.id = (select n.id from message n"
                + " where n.with_jid = m.with_jid order by n.timestamp desc, n.id desc limit 1)", null);
        // The assistant conversation is added only when no stored message already gives one for
        // its peer, so it appears exactly once, even when there are no messages at all.
        Conversation assistant = SessionManager.getInstance().getAKAssistantChatBean();
        boolean hasAssistant = false;
        for (Conversation conv : list) {
            hasAssistant |= conv.getWith().equals(assistant.getWith());
        }
        if (!hasAssistant) {
            list.add(assistant);
        }
        // Sorted before it is published, so readers of mChatSessionBeans never see an unsorted
        // list; the caller gets a copy, so its changes leave the cached list alone.
        Collections.sort(list, SessionManager.getInstance().getChatOrderComparator());
        mChatSessionBeans = list;
        return new ArrayList<>(list);
    }

    /**
     * The conversations of the last load, without reading the database.
     */
    public List<Conversation> getmChatSessionBeans() {
        // A copy, so callers may sort or change it; it is empty before the first
        // getRecentContactsWithLastMsg.
        return new ArrayList<>(mChatSessionBeans);
    }

    public void deleteSessionMessage(String with) {
        // Removes every stored row with the peer; unlike deleteMessagesLocal, it posts no event
        // and sends no refresh broadcast.
        db().delete("message", "with_jid=?", new String[]{with});
    }

    /**
     * The ids of the messages sent to "with", which a remote destroy recalls one by one.
     */
    public List<String> getUniqueIdForUnSendDone(String with) {
        // Every sent message with the peer, whatever its status, including ones still in progress
        // or failed.
        return db().queryForList((c, i) -> c.getString(0),
                "select unique_id from message where with_jid=? and dir='send_message'", new String[]{with});
    }

    public ChatMessage getOneMessageByUniqueId(String uniqueId) {
        return db().queryForObject(MessageManager::toMessage, "select * from message where unique_id=?", new String[]{uniqueId});
    }

    /**
     * Marks the unread messages received from "with" read, but a voice message stays unread until
     * it is heard; gives their ids.
     */
    public List<String> setAllReadByWith(String with) {
        // The ids are read before the update; in the other order the update would already have
        // marked them read and the list would come back empty. Received audio is left out of both
        // steps.
        List<String> ids = db().queryForList((c, i) -> c.getString(0),
                "select unique_id from message where with_jid=? and dir='recv_message' and read_status='unread' and type!='audio'", new String[]{with});
        ContentValues values = new ContentValues();
        values.put("read_status", "read");
        // The update lacks the unread condition, so rows already read are rewritten to read as
        // well, which changes nothing; no refresh broadcast is sent here.
        db().update("message", values, "with_jid=? and dir='recv_message' and type!='audio'", new String[]{with});
        return ids;
    }

    /**
     * The peer read these messages that were sent to it.
     */
    public void setSentMessagesRead(String with, List<String> ids) {
        // Sets status, not read_status, because for sent messages status holds the delivery state.
        // There is one update per id, each limited to the peer, so an id belonging to another peer
        // is not touched; an empty list changes nothing.
        ContentValues values = new ContentValues();
        values.put("status", "read");
        for (String id : ids) {
            db().update("message", values, "with_jid=? and unique_id=?", new String[]{with, id});
        }
    }

    /**
     * The local paths stored for an approval's (vote's, review's) attachments, in their order, or
     * null when none are stored.
     */
    public static com.alibaba.fastjson.JSONArray getAttachPathList(String id) {
        // Paths are stored as one JSON array text per id and parsed with fastjson.
        String paths = db().queryForObject((c, i) -> c.getString(0), "select paths from attach_path where id=?", new String[]{id});
        return paths == null ? null : com.alibaba.fastjson.JSON.parseArray(paths);
    }

    /** Stores the local paths of a vote's or review's (id) attachments, in their order. */
    public static void addVoteOrReviewAttachPathList(String id, List<ak.im.module.ApprovalAttachmentBean> beans) {
        com.alibaba.fastjson.JSONArray paths = new com.alibaba.fastjson.JSONArray();
        // A null local path becomes a JSON null entry, which keeps the positions of the other
        // paths.
        for (ak.im.module.ApprovalAttachmentBean bean : beans) paths.add(bean.localPath);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("paths", paths.toJSONString());
        db().insert("attach_path", values);
    }

    /** The notices of the approval account, newest first. */
    public List<ChatMessage> getApprovalNotices() {
        return db().queryForList(MessageManager::toMessage, "select * from message where chat_type=? order by timestamp desc, id desc",
                new String[]{"approval_notice"});
    }

    /** Deletes one message here only; whether it was there. */
    public boolean deleteMessageLocal(String uniqueId) {
        // The refresh broadcast is sent even when no row matched.
        boolean deleted = db().delete("message", "unique_id=?", new String[]{uniqueId}) > 0;
        AppContext.sendRefreshMsgBroadcast();
        return deleted;
    }

    /**
     * Deletes the listed messages with "with" here, or all of them when none are listed.
     */
    public void deleteMessagesLocal(String with, List<String> ids) {
        // An empty list means the whole conversation: all its rows go, and SessionDeleteEvent
        // tells listeners the session is gone. Otherwise each id is deleted with its own
        // statement, limited to the peer.
        if (ids.isEmpty()) {
            deleteSessionMessage(with);
            EventBusUtils.sendEvent(new SessionDeleteEvent(with));
        } else {
            for (String id : ids) {
                db().delete("message", "with_jid=? and unique_id=?", new String[]{with, id});
            }
        }
        AppContext.sendRefreshMsgBroadcast();
    }

    /**
     * Destroys the listed messages with "with" (all when none are listed) on the server and the
     * peer's side, then here.
     */
    public void destroyMessagesRemote(String with, List<String> ids) {
        // An empty ids list asks the server to destroy the whole conversation, and the same empty
        // list then clears it here through deleteMessagesLocal.
        Akeychat.MessageDestroyRequest request = Akeychat.MessageDestroyRequest.newBuilder()
                .setWith(with).addAllMessageIds(ids).build();
        // The blocking IQ runs on an io thread, and with no observeOn the local delete runs there
        // too. Only a zero return code deletes here; a refusal or a failed request leaves the
        // local messages in place and is only logged.
        Observable.fromCallable(() -> Akeychat.MessageDestroyResponse.parseFrom(ProtobufIQ.request("messagedestroy",
                "http://akey.im/protocol/xmpp/iq/messagedestroy", request, IQ.Type.set)))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getResult().getReturnCode() == 0) {
                        deleteMessagesLocal(with, ids);
                    } else {
                        Logger.w(TAG, "destroy refused:" + response.getResult().getDescription());
                    }
                }, e -> Logger.w(TAG, "destroy failed:" + e));
    }

    public static void addOneMsgIntoTmp(ChatMessage msg) {
        tmpMessages.put(msg.getUniqueId(), msg);
    }

    public static ChatMessage getTmpMsg(String uniqueId) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        return uniqueId == null ? null : tmpMessages.get(uniqueId);
    }

    /**
     * A new text message to "with", from the logged-in user, not sent yet.
     */
    public static ChatMessage generateOneTextMessage(String text, String chatType, String with, String destroy,
                                                     String replyInfo, String atInfo) {
        // Text messages carry their words as the body with no attachment, so onEventAsync adds no
        // attachment extension for them.
        ChatMessage m = newSendMessage(chatType, with);
        m.setType("text");
        m.setContent(text);
        m.setReplyInfo(replyInfo);
        return m;
    }

    /**
     * A new message holding one article of an articles message, to "with".
     */
    public static ChatMessage generateOneArticleMessage(IMMessage.ArticleMsgInfo article, String chatType, String with) {
        ChatMessage m = newSendMessage(chatType, with);
        m.setType("articles");
        m.setContent(article.title);
        // A mutable list holding the single article; attachmentElement reads its first entry.
        m.setArticlesInfo(new ArrayList<>(Collections.singletonList(article)));
        return m;
    }

    /** The messages a chat's multi-select forwards (purpose transmit_msgs), in the chat's order. */
    public static final List<ChatMessage> transmitMessages = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A copy of the message to "with" (a forward), not sent yet: its content, file (its key kept) or article. */
    public static ChatMessage generateOneCopyMessage(ChatMessage original, String with, String chatType) {
        // The attachment and the article list are the same objects as the original's. A key
        // already on the attachment makes attachmentElement send it without uploading again, and a
        // key set later on either message is seen by both.
        ChatMessage m = newSendMessage(chatType, with);
        m.setType(original.getType());
        m.setContent(original.getContent());
        m.setAttachment(original.getAttachment());
        m.setArticlesInfo(original.getArticlesInfo());
        return m;
    }

    /** A new message of type (its file at path) to "with", not sent yet. */
    private static ChatMessage newAttachmentMessage(String type, String path, String with, String chatType, String replyInfo) {
        ChatMessage m = newSendMessage(chatType, with);
        m.setType(type);
        // Only the file name becomes the content, which is later sent as both the body and the
        // name attribute; the full path goes into the attachment's source for the upload.
        m.setContent(new File(path).getName());
        m.setReplyInfo(replyInfo);
        Attachment a = new Attachment();
        // The attachment has no key yet, so the first send uploads the file.
        a.setSrcUri(path);
        m.setAttachment(a);
        return m;
    }

    /** A new picture message (its file at path) to "with", not sent yet. */
    public static ChatMessage generateOneImageMessage(String path, String with, String chatType, String replyInfo, String destroy,
                                                      int antiShot, String atInfo, String extra) {
        return newAttachmentMessage("image", path, with, chatType, replyInfo);
    }

    /** A new video message (the recorded file at path) to "with", not sent yet. */
    public static ChatMessage generateOneVideoMessage(String path, String with, String chatType) {
        return newAttachmentMessage("video", path, with, chatType, null);
    }

    /** A new file message (its file at path) to "with", not sent yet. */
    public ChatMessage generateOneFileMessage(String path, String with, String chatType, String destroy, String replyInfo,
                                              String atInfo, boolean antiShot, boolean receipt) {
        return newAttachmentMessage("file", path, with, chatType, replyInfo);
    }

    /** A new message sharing a web page from another app; its content the page and app as JSON. */
    public static ChatMessage generateOneShareWebMessage(ak.im.module.MessageContent c) {
        // The type comes from the share request rather than being fixed; attachmentElement sends
        // such a message with only its type and name, the name being this JSON.
        ChatMessage m = newSendMessage(c.chatType, c.with);
        m.setType(c.messageContentType);
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
        o.put("appId", c.appId); o.put("appName", c.appName); o.put("appIcon", c.appIcon); o.put("webUrl", c.webUrl);
        o.put("webDes", c.webDes); o.put("webThumbUrl", c.webThumbUrl); o.put("webTitle", c.webTitle);
        m.setContent(o.toJSONString());
        return m;
    }

    /** The other apps known to share into this one, by app id (filled as they are learnt from the server). */
    final Map<String, ak.im.module.ThirdAppInfo> thirdApps = new ConcurrentHashMap<>();

    public ak.im.module.ThirdAppInfo getThirdAppInfo(String appId) {
        return thirdApps.get(appId);
    }

    /** Asks the server about another app (its id) that shares into this one, and keeps the answer. */
    public io.reactivex.Observable<ak.im.module.ThirdAppInfo> queryThirdAppInfo(String appId) {
        // The Observable is cold: nothing is asked until subscription, each subscription asks
        // again, and with no scheduler set the blocking IQ runs on the subscribing thread. A
        // nonzero return code ends the stream with IllegalStateException and caches nothing.
        return io.reactivex.Observable.fromCallable(() -> {
            Akeychat.ThirdAppInfoResponse r = Akeychat.ThirdAppInfoResponse.parseFrom(ProtobufIQ.request("thirdappinfo",
                    "http://akey.im/protocol/xmpp/iq/thirdappinfo", Akeychat.ThirdAppInfoRequest.newBuilder().setAppId(appId).build(), IQ.Type.get));
            if (r.getResult().getReturnCode() != 0) {
                throw new IllegalStateException(r.getResult().getDescription());
            }
            ak.im.module.ThirdAppInfo info = new ak.im.module.ThirdAppInfo(r.getAppName(), r.getAppLogo(), r.getSmallAppLogo());
            // Only a successful answer is cached, replacing any earlier one for the id;
            // getThirdAppInfo then returns it without asking the server.
            thirdApps.put(appId, info);
            return info;
        });
    }

    private static ChatMessage newSendMessage(String chatType, String with) {
        ChatMessage m = new ChatMessage();
        // One clock reading feeds both the timestamp text and the displayed time, so the two
        // always agree.
        long now = DateUtil.getRightTime();
        m.setUniqueId(ResourceUtils.genMessageUniqueId());
        m.setWith(with);
        m.setFrom(ContactManager.getInstance().getUserMe().getJID());
        m.setChatType(chatType);
        m.setTimestamp(String.valueOf(now));
        m.setTime(DateUtil.getDate(now));
        // -1 until a sequence number is given; tips use their time here instead.
        m.setmSeqNO(-1L);
        m.setDir("send_message");
        // Stays inprogress until onEventAsync writes success or error.
        m.setStatus("inprogress");
        m.setReadStatus("message_default_receipt");
        return m;
    }

    public static void setSecurity(ChatMessage message, boolean security) {
        message.setSecurity(security ? "encryption" : "plain");
    }

    /**
     * The messages copied into the user's own conversation, by unique id.
     */
    public Map<String, String> getCollectMsg() {
        // The live map, not a copy, so changes made through it are seen by every caller.
        return collectMsg;
    }

    /**
     * The conversation with "with", oldest first.
     */
    public List<ChatMessage> getMessagesByWith(String with) {
        // Ordered by numeric timestamp, then by row id, so messages from the same millisecond keep
        // their insertion order.
        return db().queryForList(MessageManager::toMessage,
                "select * from message where with_jid=? order by timestamp, id", new String[]{with});
    }

    /**
     * The time of the newest message with "with" here; 0 when there is none.
     */
    public long getNewestMessageTime(String with) {
        // Works on the integer timestamps that saveIMMessage stores, so the maximum is numeric.
        Long time = db().queryForObject((c, i) -> c.getLong(0), "select max(timestamp) from message where with_jid=?", new String[]{with});
        return time == null ? 0 : time;
    }

    /**
     * Whether the message is gone from here (deleted, or destroyed by its sender).
     */
    public boolean isChatMessageDeleted(String uniqueId) {
        return getOneMessageByUniqueId(uniqueId) == null;
    }

    /**
     * Sends a stored message to its peer, a file or article with its attachment; its status becomes
     * "success", or "error" when it could not be sent.
     */
    public void onEventAsync(EBSendMessage event) {
        ChatMessage m = event.message;
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        // Starts as error, so every path that does not reach the end of the send records error: no
        // connection, not authenticated, a bad JID, a failed upload or a failed send.
        String status = "error";
        try {
            if (connection != null && connection.isAuthenticated()) {
                // Group chats go as groupchat stanzas and every other chat type as chat; the
                // stanza id is the message's unique id, so both sides refer to the same message.
                Message message = new Message(JidCreate.entityBareFrom(m.getWith()),
                        "group".equals(m.getChatType()) ? Message.Type.groupchat : Message.Type.chat);
                message.setStanzaId(m.getUniqueId());
                message.setBody(m.getContent());
                // Every kind other than text gets the extension, which may upload the file first
                // and so can block this thread.
                if (!"text".equals(m.getType())) {
                    message.addExtension(attachmentElement(m));
                }
                connection.sendStanza(message);
                status = "success";
            }
        } catch (Exception e) {
            Logger.w(TAG, "not sent:" + e);
        }
        // Written back in every case together with the attachment, so a key gained by an upload is
        // stored even when the send then fails, and a retry does not upload again.
        m.setStatus(status);
        updateIMMessage(m);
    }

    /**
     * The attachment extension the receiving side reads: a file's type, name and key (its file uploaded
     * first when it has no key yet, a forwarded one keeps its own), or an article's title and whether
     * it may be shared and its address; any other kind (a card, a shared web page) only its type.
     */
    private static StandardExtensionElement attachmentElement(ChatMessage m) throws Exception {
        // The name attribute is the message content for every kind, e.g. a file's name or a shared
        // page's JSON.
        StandardExtensionElement.Builder x = StandardExtensionElement.builder("attachment", MessageListenerManager.ATTACHMENT_NS)
                .addAttribute("type", m.getType()).addAttribute("name", m.getContent());
        Attachment a = m.getAttachment();
        // An article is recognised by having articles and no attachment; only the first article is
        // described, and its url attribute is left out when null.
        if (a == null && m.getArticlesInfo() != null) {
            IMMessage.ArticleMsgInfo article = m.getArticlesInfo().get(0);
            return (article.url == null ? x : x.addAttribute("url", article.url)).addAttribute("allowShare", String.valueOf(article.allowShare)).build();
        }
        if (a == null) {
            return x.build();
        }
        // An empty query posts to the token's address with only the file name, e.g. ?name=a+b.jpg
        // for a file named a b.jpg. The key is kept on the attachment before the extension is
        // built.
        if (a.getKey() == null) {
            a.setKey(upload(new File(a.getSrcUri()), ""));
        }
        return x.addAttribute("key", a.getKey()).build();
    }

    /**
     * Reports a received message to the server as abusive; true when the server took the report.
     */
    public boolean reportMessage(ChatMessage m) throws Exception {
        // Protobuf setters reject null, so a null content goes as an empty string; with and type
        // are passed as they are.
        Akeychat.MessageReportRequest request = Akeychat.MessageReportRequest.newBuilder()
                .setWith(m.getWith()).setMessageId(m.getUniqueId()).setType(m.getType())
                .setContent(m.getContent() == null ? "" : m.getContent()).build();
        return Akeychat.MessageReportResponse.parseFrom(ProtobufIQ.request("messagereport",
                "http://akey.im/protocol/xmpp/iq/messagereport", request, IQ.Type.set)).getResult().getReturnCode() == 0;
    }

    /**
     * Insertion-ordered, so the server's order is kept; putting an id that is already present
     * replaces its item but keeps its place.
     */
    private final java.util.LinkedHashMap<Long, ak.im.module.ClassifyItem> classifyItems = new java.util.LinkedHashMap<>();

    /** The cloud drive's folders known here, by id, in the server's order. */
    public java.util.HashMap<Long, ak.im.module.ClassifyItem> getClassifyItems() {
        // Returns the map itself, so changes made through it change this manager's folders.
        return classifyItems;
    }

    public ArrayList<ak.im.module.ClassifyItem> getClassifyItemList() {
        // A copy, in insertion order.
        return new ArrayList<>(classifyItems.values());
    }

    public ak.im.module.ClassifyItem getClassifyItem(long id) {
        return classifyItems.get(id);
    }

    public void addOneClassifyItem(ak.im.module.ClassifyItem item) {
        classifyItems.put(item.getDirectoryId(), item);
    }

    public void removeOneClassifyItem(long id) {
        classifyItems.remove(id);
    }

    public void clearClassifyItems() {
        classifyItems.clear();
    }

    /** A folder request of the user's cloud drive; a refusal throws the server's reason. */
    private static Akeychat.MiyunDirectoryResponse directory(String op, Akeychat.MiyunDirectoryRequest request) throws Exception {
        // The op names both the IQ element and the last part of its namespace, so one helper
        // serves create, list, modify and delete.
        Akeychat.MiyunDirectoryResponse r = Akeychat.MiyunDirectoryResponse.parseFrom(ProtobufIQ.request(op,
                "http://akey.im/protocol/xmpp/iq/" + op, request, IQ.Type.set));
        if (r.getResult().getReturnCode() != 0) throw new ak.im.module.AKStrException(r.getResult().getDescription());
        return r;
    }

    /**
     * Erasure makes the cast unchecked at run time, so a checked exception leaves through a method
     * without a throws clause. The RuntimeException return type lets callers write throw before
     * the call, so the compiler treats the catch block as ending there.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> RuntimeException rethrow(Exception e) throws E {
        throw (E) e;
    }

    /** The new folder's id; a refusal or failure is thrown as it came (the server's reason in AKStrException). */
    public long createClassifyFromServer(String name) {
        try {
            return directory("miyundirectorycreate", Akeychat.MiyunDirectoryRequest.newBuilder().setName(name).build()).getDirectoryId();
        } catch (Exception e) {
            // The exception is thrown as it is, without wrapping, even though this method declares
            // no checked exceptions.
            throw MessageManager.<RuntimeException>rethrow(e);
        }
    }

    /** The user's folders with their numbers of files; null when the server gave none. */
    public List<Akeychat.MiyunDirectory> queryClassifyFromServer() {
        try {
            // Any failure, a refusal included, is logged and turned into null, so callers must
            // tell null apart from an empty list.
            return directory("miyundirectorylist", Akeychat.MiyunDirectoryRequest.getDefaultInstance()).getDirectoriesList();
        } catch (Exception e) {
            Logger.w(TAG, "folders not read: " + e);
            return null;
        }
    }

    public boolean modifyClassifyFromServer(long id, String name) throws Exception {
        // A refusal throws from directory, so reaching the return means success; true is the only
        // value returned.
        directory("miyundirectorymodify", Akeychat.MiyunDirectoryRequest.newBuilder().setDirectoryId(id).setName(name).build());
        return true;
    }

    public boolean deleteClassifyFromServer(long id) throws Exception {
        directory("miyundirectorydelete", Akeychat.MiyunDirectoryRequest.newBuilder().setDirectoryId(id).build());
        return true;
    }

    /**
     * Same pattern as directory, for file requests: the op names the element and the namespace,
     * and a refusal throws AKStrException.
     */
    private static Akeychat.MiyunFilesResponse files(String op, Akeychat.MiyunFilesRequest request) throws Exception {
        Akeychat.MiyunFilesResponse r = Akeychat.MiyunFilesResponse.parseFrom(ProtobufIQ.request(op,
                "http://akey.im/protocol/xmpp/iq/" + op, request, IQ.Type.set));
        if (r.getResult().getReturnCode() != 0) throw new ak.im.module.AKStrException(r.getResult().getDescription());
        return r;
    }

    /**
     * A page of the files in a folder of the cloud drive (sessionId null: the user's own, else the
     * group's), as file messages.
     */
    public ak.im.module.QueryMessagesResult queryCloudFiles(String sessionId, long directoryId, int offset, int limit) throws Exception {
        Akeychat.MiyunFilesResponse r = files("miyunfiles", Akeychat.MiyunFilesRequest.newBuilder()
                .setSessionId(sessionId == null ? "" : sessionId).setDirectoryId(directoryId).setOffset(offset).setLimit(limit).build());
        List<ChatMessage> messages = new ArrayList<>();
        for (Akeychat.MiyunFile f : r.getFilesList()) {
            ChatMessage m = new ChatMessage();
            m.setUniqueId(f.getId());
            m.setFrom(f.getFrom());
            m.setType(f.getType());
            m.setContent(f.getName());
            // The server's time goes into the display time field as text; the timestamp stays
            // unset.
            m.setTime(String.valueOf(f.getTime()));
            Attachment a = new Attachment();
            // Only the key is set and no source path, so attachmentElement never uploads these
            // files again.
            a.setKey(f.getKey());
            m.setAttachment(a);
            messages.add(m);
        }
        // The server's total is returned rather than the page size, so callers can tell whether
        // more pages remain.
        return new ak.im.module.QueryMessagesResult(messages, r.getTotal());
    }

    /** "success" once the server has deleted the files. */
    public String deleteCloudFiles(String sessionId, List<String> ids) throws Exception {
        files("miyunfilesdelete", Akeychat.MiyunFilesRequest.newBuilder().setSessionId(sessionId == null ? "" : sessionId).addAllIds(ids).build());
        return "success";
    }

    /**
     * Uploads a file into a folder of the cloud drive (sessionId null: the user's own): a token for its
     * kind and size, then its bytes to the token's address; the key they are kept under.
     */
    public String uploadCloudFile(String sessionId, long directoryId, java.io.File file) throws Exception {
        // The query ends with & so that upload can append name=; e.g. a null session, folder 7 and
        // file r.pdf give ?session=&dir=7&name=r.pdf.
        return upload(file, "session=" + java.net.URLEncoder.encode(sessionId == null ? "" : sessionId, "UTF-8") + "&dir=" + directoryId + "&");
    }

    /**
     * Uploads a file: a token for its kind and size, then its bytes to the token's address (the query,
     * then its name); the key they are kept under. A message's file goes with an empty query. A refused
     * token or upload: an AKStrException with the server's reason.
     */
    static String upload(java.io.File file, String query) throws Exception {
        String ns = "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken";
        // Registered on every call so the provider is in place before the token reply arrives; a
        // later registration for the same element and namespace replaces the earlier one.
        org.jivesoftware.smack.provider.ProviderManager.addIQProvider("freeseaweedfschunksuploadtoken", ns, new app.smack.FreeSeaweedUploadTokenIQ.Provider());
        String mime = ak.im.utils.FileUtils.getMIMEType(file.getPath());
        // Chosen by MIME prefix: image/png gives image_record and audio/amr gives audio_record;
        // anything else, video included, gives file_record.
        Akeychat.RecordType type = mime.startsWith("image/") ? Akeychat.RecordType.image_record
                : mime.startsWith("audio/") ? Akeychat.RecordType.audio_record : Akeychat.RecordType.file_record;
        // Blocks until the token reply arrives; a timeout or an error reply throws from
        // nextResultOrThrow.
        app.smack.FreeSeaweedUploadTokenIQ reply = ConnectionManager.getInstance().getConnection()
                .createStanzaCollectorAndSend(new app.smack.FreeSeaweedUploadTokenIQ(type, file.length(), new app.smack.IQFromTo()))
                .nextResultOrThrow(org.jivesoftware.smack.SmackConfiguration.getDefaultReplyTimeout());
        Akeychat.OpBaseResult result = reply.getmResponse().getResult();
        if (result.getReturnCode() != 0) throw new ak.im.module.AKStrException(result.getDescription());
        // The file name is URL-encoded and appended last, after whatever query the caller gave.
        String url = reply.getmResponse().getUrl() + "?" + query + "name=" + java.net.URLEncoder.encode(file.getName(), "UTF-8");
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse(mime), file)).build();
        // try-with-resources closes the response; the body is read exactly once in either branch,
        // as the error reason or as the key.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) throw new ak.im.module.AKStrException(response.body().string());
            return response.body().string();
        }
    }

    /** Moves files of the user's cloud drive into another folder; false when the server refuses. */
    /**
     * Keeps the file a chat message carries in a folder of the user's cloud drive; an AKStrException
     * with the server's reason when it refuses.
     */
    public void saveCloudFile(ChatMessage message, long directoryId) throws Exception {
        // The sender goes without its domain, e.g. u1@host gives u1; the message's attachment must
        // already have a key.
        files("miyunfilessave", Akeychat.MiyunFilesRequest.newBuilder().setDirectoryId(directoryId)
                .setFile(Akeychat.MiyunFile.newBuilder().setFrom(message.getFrom().split("@")[0]).setName(message.getContent())
                        .setType(message.getType()).setKey(message.getAttachment().getKey())).build());
    }

    /**
     * Only a refusal turns into false; a lost connection or a timeout still throws to the caller.
     */
    public boolean moveCloudFiles(List<String> ids, long targetDirectoryId) throws Exception {
        try {
            files("miyunfilesmove", Akeychat.MiyunFilesRequest.newBuilder().addAllIds(ids).setTargetDirectoryId(targetDirectoryId).build());
            return true;
        } catch (ak.im.module.AKStrException e) {
            Logger.w(TAG, "move refused: " + e.des);
            return false;
        }
    }

    /**
     * Listens for the screens' requests to destroy messages and delete conversations.
     */
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.REMOTE_DESTROY_MESSAGE);
        filter.addAction(BroadcastActions.DELETE_CONTACT_MSG);
        filter.addAction(BroadcastActions.DELETE_HOME_SESSION);
        // onReceive runs on the main thread, so each branch moves its work off it: destroys
        // through the io thread of destroyMessagesRemote, and a home-session delete through its
        // own io subscription.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BroadcastActions.REMOTE_DESTROY_MESSAGE.equals(intent.getAction())) {
                    ChatMessage message = (ChatMessage) intent.getSerializableExtra("immessage.remotedestroy.key.message");
                    destroyMessagesRemote(message.getWith(), Collections.singletonList(message.getUniqueId()));
                } else if (BroadcastActions.DELETE_CONTACT_MSG.equals(intent.getAction())) {
                    // An empty id list destroys the whole conversation with that contact.
                    destroyMessagesRemote(intent.getStringExtra("delete_contact_msg_key"), Collections.emptyList());
                } else {
                    // The last branch handles DELETE_HOME_SESSION, the only other action in the
                    // filter; it deletes here only and asks nothing of the server.
                    Observable.fromCallable(() -> intent.getStringExtra("delete_session_key"))
                            .subscribeOn(Schedulers.io())
                            .subscribe(with -> deleteMessagesLocal(with, Collections.emptyList()));
                }
            }
        }, filter);
    }

    /**
     * The bytes of the files under path, leaving out the entries (files or folders) directly in it
     * whose names are in skipNames (null: none).
     */
    public static long calculateFolderSize(String path, List<String> skipNames) {
        // listFiles gives null when the path is not a directory or cannot be read, and the size is
        // then 0.
        File[] files = new File(path).listFiles();
        long size = 0;
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            // skipNames applies only at the top level, because the recursion passes null. With
            // files a (10 bytes) and b (20) and a folder c holding 5 bytes, skipping b gives 15,
            // and a file named b inside c would still count.
            if (skipNames != null && skipNames.contains(f.getName())) {
                continue;
            }
            size += f.isDirectory() ? calculateFolderSize(f.getPath(), null) : f.length();
        }
        return size;
    }

    /**
     * One thread serves both addDBHandler and addHandlerIntoRecver, so their work runs one item at
     * a time, in submission order across both.
     */
    private static final java.util.concurrent.ExecutorService dbWorker = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Runs the task later on the database thread.
     */
    public void addDBHandler(ak.worker.DbTask task) {
        // A RuntimeException is logged and stops only this task, so later tasks still run; an
        // Error is not caught.
        dbWorker.execute(() -> {
            try {
                task.execute();
            } catch (RuntimeException e) {
                Logger.w(TAG, "db task failed:" + e);
            }
        });
    }

    /**
     * Stores a tip (a line of text in the conversation, not a message of anyone) with the peer.
     */
    public ChatMessage generateOneTipsMessage(String from, String with, String chatType, String dir, long time,
                                              String content, boolean unread) {
        ChatMessage m = new ChatMessage();
        // A random UUID rather than a generated message id; a tip is stored, not sent.
        m.setUniqueId(java.util.UUID.randomUUID().toString());
        m.setWith(with);
        m.setFrom(from);
        m.setChatType(chatType);
        m.setType("tips");
        m.setContent(content);
        m.setTimestamp(String.valueOf(time));
        // The time also fills the sequence number.
        m.setmSeqNO(time);
        m.setDir(dir);
        m.setStatus("received");
        m.setReadStatus(unread ? "unread" : "read");
        // Stored at once, unlike the generated outgoing messages, and a refresh broadcast follows.
        saveIMMessage(m);
        AppContext.sendRefreshMsgBroadcast();
        return m;
    }

    /**
     * The group's messages go from this device (the group is gone).
     */
    public void hideAllMessagesByGroup(String groupName) {
        deleteSessionMessage(groupName);
    }

    /**
     * The stanza's sender, bare (without the resource) or full.
     */
    public static String getJid(org.jivesoftware.smack.packet.Stanza stanza, boolean bare) {
        return getJid(stanza.getFrom(), bare);
    }

    public static String getJid(org.jxmpp.jid.Jid jid, boolean bare) {
        // e.g. u1@host/phone gives u1@host when bare and the full text otherwise; a null JID gives
        // null.
        return jid == null ? null : bare ? jid.asBareJid().toString() : jid.toString();
    }

    /**
     * Runs the work later, in order with what arrived before it (on the database thread).
     */
    public static void addHandlerIntoRecver(Runnable work) {
        // Shares dbWorker with addDBHandler, so received work also waits for any database tasks
        // queued before it.
        dbWorker.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                Logger.w(TAG, "received work failed:" + e);
            }
        });
    }

    /**
     * Keeps the message's status and attachment as they are now.
     */
    public void updateIMMessage(ChatMessage m) {
        ContentValues values = new ContentValues();
        // Only status and attachment are written, and the other columns keep their stored values;
        // a message never saved matches no row and nothing changes.
        values.put("status", m.getStatus());
        values.put("attachment", m.getAttachment() == null ? null : GSON.toJson(m.getAttachment()));
        db().update("message", values, "unique_id=?", new String[]{m.getUniqueId()});
        AppContext.sendRefreshMsgBroadcast();
    }
}
