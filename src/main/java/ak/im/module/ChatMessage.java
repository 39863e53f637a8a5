package ak.im.module;

/**
 * 一条聊天消息。时间戳是毫秒数的十进制字符串；服务器给的序号大于0，本地生成的提示消息没有序号
 */
public class ChatMessage {
    private String uniqueId;
    private String timestamp;
    private long mSeqNO;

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

    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }

    public boolean hasNormalSeqNO() {
        return mSeqNO > 0;
    }
}
