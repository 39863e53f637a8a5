/*
 * A Retrofit service: records fetches one page of a user's red-packet records as a cold
 * Observable, sending the user and the page as query parameters.
 */
package ak.network;

import ak.im.modules.redpacket.RedPacketResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user's red-packet records on the chosen server (its API host), a page at a time.
 */
public interface RedPacketApi {
    @GET("redpacket/records")
    Observable<RedPacketResponse> records(@Query("user") String user, @Query("page") int page);
}
