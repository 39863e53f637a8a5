package ak.event;

/**
 * The log did not reach the server.
 */
public class UploadLogFailedEvent {
}
