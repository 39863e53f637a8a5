/*
 * Holds what a message carries: plain text or file paths, plus optional web-share fields. The
 * sender and account come from BaseContent through the constructor. The share setters return this,
 * so a share can be built in one expression, while the text and path setters return nothing.
 */
package ak.im.module;

/**
 * 消息的内容：文本，或文件的原路径与缩略图路径
 */
public class MessageContent extends BaseContent {
    private String content;
    private String srcFilePath;
    private String thumbnailPath;

    public MessageContent(int loginTime, String senderJID, int accountLoginTime, String accountJID) {
        super(loginTime, senderJID, accountLoginTime, accountJID);
    }

    /** A shared web page (chat type, with, content type, sending app, page), for a share message. */
    public String chatType, with, messageContentType, appId, appName, appIcon, webUrl, webDes, webThumbUrl, webTitle;

    /**
     * Passes zeros and nulls to BaseContent, so content built this way has zero login times and
     * null JIDs.
     */
    public MessageContent() {
        this(0, null, 0, null);
    }

    /**
     * Each share setter stores one field and returns this, e.g. new
     * MessageContent().setChatType(t).setWith(w) fills two fields in one chain; a field never set
     * stays null.
     */
    public MessageContent setChatType(String v) { chatType = v; return this; }
    public MessageContent setWith(String v) { with = v; return this; }
    public MessageContent setMessageContentType(String v) { messageContentType = v; return this; }
    public MessageContent setAppId(String v) { appId = v; return this; }
    public MessageContent setAppName(String v) { appName = v; return this; }
    public MessageContent setAppIcon(String v) { appIcon = v; return this; }
    public MessageContent setWebUrl(String v) { webUrl = v; return this; }
    public MessageContent setWebDes(String v) { webDes = v; return this; }
    public MessageContent setWebThumbUrl(String v) { webThumbUrl = v; return this; }
    public MessageContent setWebTitle(String v) { webTitle = v; return this; }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
