package ak.event;

/**
 * The progress dialog is to close.
 */
public class DismissDialogEvent {
}
