/*
 * A callback, usable as a lambda, that receives a server error's code and text together.
 */
package ak.im.listener;

/**
 * Receives the code and text of an error the server answered.
 */
public interface ErrorInfoListener {
    void setErrorInfo(int errorCode, String errorInfo);
}
