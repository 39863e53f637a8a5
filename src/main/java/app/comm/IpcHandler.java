/*
 * One callback per key/value pair, where k and v are plain strings.
 */
package app.comm;

/**
 * Takes one key/value passed over IPC (to or from the PDF preview).
 */
public interface IpcHandler {
    void handleKV(String k, String v);
}
