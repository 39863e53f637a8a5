/*
 * A single callback that takes one boolean for the download's outcome.
 */
package ak.im.upgrade;

/** Told whether a download ended with the whole file. */
public interface OnDownloadCompleteListener {
    void onDownloadComplete(boolean success);
}
