/*
 * Empty marker event; only its type carries meaning to subscribers.
 */
package ak.event;

public class ClearAllNoticeEvent {
}
