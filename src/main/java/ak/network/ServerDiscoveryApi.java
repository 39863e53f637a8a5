/*
 * Retrofit calls for server discovery: the token goes into the path, the enterprise id into the
 * query, and both answers arrive as raw JSON text.
 */
package ak.network;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server registry and discovery service; answers are JSON text.
 */
public interface ServerDiscoveryApi {
    @GET("discover/{token}")
    Observable<String> discoverServer(@Path("token") String token);

    @GET("enterprise/query")
    Observable<String> queryEnterprise(@Query("id") String id);
}
