package ak.event;

/**
 * Closes the server choice screen.
 */
public class CloseEnterpriseChooseEvent {
}
