/*
 * A bean for one chat message as the app keeps it: ids, peer and sender, chat and content type,
 * direction, send and read status, security mode, attachment, articles, approval notice, and reply
 * and @ data. A sequence number of 0 or below marks a message without a server number;
 * hasNormalSeqNO and isNeedCheckWhetherMsgExist both rest on that test.
 */
package ak.im.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条聊天消息。时间戳是毫秒数的十进制字符串；服务器给的序号大于0，本地生成的提示消息没有序号
 */
public class ChatMessage implements Serializable, Cloneable {
    private String uniqueId;
    /**
     * The timestamp is kept as text, so order messages by parsing it to long; as strings, "9999"
     * sorts after "10000".
     */
    private String timestamp;
    /**
     * Defaults to 0, which hasNormalSeqNO reads as not numbered by the server.
     */
    private long mSeqNO;
    private String with;
    private String from;
    private String chatType;
    private String type;
    private String content;
    private String dir;
    private String status;
    private String readStatus;
    private String id;
    private String time;
    private String security;
    private Attachment attachment;
    private ArrayList<IMMessage.ArticleMsgInfo> articlesInfo;
    private String replyInfo;
    private String mAttention;
    private List<String> mBeAtJidsList;
    /**
     * Typed with a wildcard, so an ApprovalNoticeInfo of any type argument can be stored.
     */
    private IMMessage.ApprovalNoticeInfo<?> approvalNoticeInfo;

    public IMMessage.ApprovalNoticeInfo<?> getApprovalNoticeInfo() {
        return approvalNoticeInfo;
    }

    public void setApprovalNoticeInfo(IMMessage.ApprovalNoticeInfo<?> approvalNoticeInfo) {
        this.approvalNoticeInfo = approvalNoticeInfo;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    /**
     * Setting 0 or a negative number makes the message unnumbered for both checks.
     */
    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }

    public boolean hasNormalSeqNO() {
        return mSeqNO > 0;
    }

    /**
     * The peer of the conversation the message belongs to.
     */
    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * text, image, file, ...
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * recv_message or send_message.
     */
    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * read or unread.
     */
    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * "encryption" or "plain".
     */
    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        // Stores the reference, so the caller and this message share one attachment object.
        this.attachment = attachment;
    }

    public ArrayList<IMMessage.ArticleMsgInfo> getArticlesInfo() {
        return articlesInfo;
    }

    public void setArticlesInfo(ArrayList<IMMessage.ArticleMsgInfo> articlesInfo) {
        this.articlesInfo = articlesInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setmAttention(String mAttention) {
        this.mAttention = mAttention;
    }

    public void setmBeAtJidsList(List<String> mBeAtJidsList) {
        this.mBeAtJidsList = mBeAtJidsList;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Whether it burns after reading ("burn_after_read") or never ("never_burn"). */
    private String destroy = "never_burn";

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    /** A message kept here (numbered by the server) is checked to be still there before it is forwarded. */
    public boolean isNeedCheckWhetherMsgExist() {
        // Uses the same test as hasNormalSeqNO: sequence 42 gives true, while a local notice with
        // 0 gives false and skips the check.
        return hasNormalSeqNO();
    }
}
