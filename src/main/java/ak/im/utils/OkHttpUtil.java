/*
 * Creates an OkHttp builder that adds the token to every request when one is given; the caller
 * still sets the rest and builds.
 */
package ak.im.utils;

import android.text.TextUtils;

import okhttp3.OkHttpClient;

/**
 * The app's HTTP client settings: the access token goes along as a header when there is one.
 */
public class OkHttpUtil {
    public static OkHttpClient.Builder getOkHttpClientBuilder(String baseUrl, String accessToken, boolean retry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!TextUtils.isEmpty(accessToken)) {
            // header() replaces any access-token header the request already has; a null or empty
            // token adds no interceptor.
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("access-token", accessToken).build()));
        }
        return builder;
    }
}
