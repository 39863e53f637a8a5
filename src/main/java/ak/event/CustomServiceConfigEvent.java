package ak.event;

/**
 * Whether the server offers the customer-service chat changed.
 */
public class CustomServiceConfigEvent {
}
