/*
 * Tracks the download of one approval file. getState, setState and getSubDir read and write the
 * public fields status and dirName, so a write through either path is seen by the other.
 */
package ak.im.module;

/**
 * One file of an approval: where it is fetched from and kept (the cache path's subDir/fileName), and its
 * state: 5 absent, 6 loading, 7 present, 8 failed, 9 waiting; progress in percent.
 */
public class ApprovalAttachmentBean {
    public String url;
    public String fileName;
    public String dirName;
    public String localPath;
    public long timestamp;
    public int status;
    public int progress;

    public String getSubDir() {
        return dirName;
    }

    public int getState() {
        return status;
    }

    public void setState(int state) {
        this.status = state;
    }
}
