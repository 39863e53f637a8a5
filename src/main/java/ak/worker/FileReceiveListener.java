/*
 * Receiving-side callbacks: progress in bytes together with the sender's JID, the final success
 * flag with a message, and the file's name.
 */
package ak.worker;

/**
 * Hears a file coming in: its progress (true when it is complete), its result and its name.
 */
public interface FileReceiveListener {
    boolean onRecvProgress(long downloadedSize, long totalSize, String fromJID);

    void onRecvResult(boolean isSuccess, String msg);

    void receiveFileName(String fileName);
}
