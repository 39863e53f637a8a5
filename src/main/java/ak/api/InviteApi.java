/*
 * Retrofit service with one GET on the path publishurl, whose JSON answer maps onto the two nested
 * classes below; the call reaches the caller as an RxJava Observable.
 */
package ak.api;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The service that tells where the app is published (at the server's ossCenterHost), JSON; the
 * invite QR code points there.
 */
public interface InviteApi {
    /**
     * Each map entry becomes one query parameter, so the caller sets the whole query string.
     */
    @GET("publishurl")
    Observable<PublishResponse> getPublishUrl(@QueryMap Map<String, String> pars);

    /** returnCode 0 with the address, else the reason in description. */
    class PublishResponse {
        public int returnCode;
        public String description;
        public PublishInfo publishinfo;
    }

    class PublishInfo {
        public String publishurl;
    }
}
