/*
 * A serializable bean for a message's file part: its local and server locations, an original
 * copy's uri and key, the screenshot-block flag, the download status, the image size, a thumbnail,
 * and the fields of a quoted message. loads parses JSON into it, and width and height arrive as
 * strings but are stored as ints.
 */
package ak.im.module;

import java.io.Serializable;

/**
 * The file part of a message: where its source is kept here ("srcUri"), its key on the server, its
 * download state, and the quoted message it may carry.
 */
public class Attachment implements Serializable {
    private String srcUri;
    private String key;
    private String originUri;
    private String originKey;
    private int antiShot;
    private String fileStatus;
    private String refUid;
    private String refSrc;
    private String refBody;
    private String refMsgType;
    private String refMsgHead;
    private int width;
    private int height;
    private String thumbUri;

    public String getSrcUri() {
        return srcUri;
    }

    /**
     * srcUri and key are set separately, so a local copy can exist without a server key, or the
     * reverse.
     */
    public void setSrcUri(String srcUri) {
        this.srcUri = srcUri;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOriginUri() {
        return originUri;
    }

    public String getOriginKey() {
        return originKey;
    }

    /**
     * 1 for an image that may not be captured.
     */
    public int getAntiShot() {
        return antiShot;
    }

    /**
     * "undownload" for a received file not fetched yet.
     */
    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setRefUid(String refUid) {
        this.refUid = refUid;
    }

    public void setRefSrc(String refSrc) {
        this.refSrc = refSrc;
    }

    public void setRefBody(String refBody) {
        this.refBody = refBody;
    }

    public void setRefMsgType(String refMsgType) {
        this.refMsgType = refMsgType;
    }

    public String getRefUid() {
        return refUid;
    }

    public String getRefSrc() {
        return refSrc;
    }

    public String getRefBody() {
        return refBody;
    }

    public String getRefMsgType() {
        return refMsgType;
    }

    public String getRefMsgHead() {
        return refMsgHead;
    }

    public void setRefMsgHead(String refMsgHead) {
        this.refMsgHead = refMsgHead;
    }

    /**
     * The attachment written as JSON (a quoted message's "refBody"); null when it cannot be read.
     */
    public static Attachment loads(String json) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, Attachment.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Width and height are 0 until a setter parses a size.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(String width) {
        // Parses decimal text, so "640" gives 640; null or non-numeric text throws
        // NumberFormatException and leaves the old width in place.
        this.width = Integer.parseInt(width);
    }

    public void setHeight(String height) {
        this.height = Integer.parseInt(height);
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }
}
