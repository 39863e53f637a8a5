/*
 * Immutable event holding the destroyed review's numeric id.
 */
package ak.event;

/**
 * A group review (by its id) was destroyed on the server.
 */
public class RemoteDestroyReviewEvent {
    public final long reviewID;

    public RemoteDestroyReviewEvent(long reviewID) {
        this.reviewID = reviewID;
    }
}
