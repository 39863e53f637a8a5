package ak.im.module;

/** A request that needs the server found no connection. */
public class ConnectionDisconnectedException extends Exception {
}
