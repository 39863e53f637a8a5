package ak.event;

/**
 * The log reached the server.
 */
public class UploadLogSuccessEvent {
}
