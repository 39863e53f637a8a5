/*
 * For each file, onProcess comes first with 0 and last with the full size, around onSuccess.
 * onFailure replaces both of those final calls.
 */
package ak.worker;

/**
 * Hears one file upload: its progress, then its URL on the server (tag names the file) or the
 * failure. Called on the main thread.
 */
public interface UploadCallback {
    void onSuccess(String tag, String url);

    void onFailure(Exception e);

    void onProcess(long current, long total);
}
