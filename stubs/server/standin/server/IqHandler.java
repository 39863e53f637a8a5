// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the callback that answers one kind of custom IQ (http://akey.im/protocol/xmpp/iq/<name>).
package standin.server;

public interface IqHandler {
    /**
     * @param namespace    the child element's full namespace, including any "#suffix"
     * @param fromUserName the sender's bare local part, e.g. "alice"
     * @param iqType       "get" or "set"
     * @param request      the decoded bytes of the request's req element (empty if there is none)
     * @return the bytes to send back Base64-encoded in the reply's result element
     */
    byte[] handle(String namespace, String fromUserName, String iqType, byte[] request) throws Exception;
}
