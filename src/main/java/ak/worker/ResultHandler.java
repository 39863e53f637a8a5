/*
 * success carries no data, and only fail has anything to report.
 */
package ak.worker;

/**
 * The outcome of a task: success, or failure with the server's code and text.
 */
public interface ResultHandler {
    void success();

    void fail(int errorCode, String errorInfo);
}
