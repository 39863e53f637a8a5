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
