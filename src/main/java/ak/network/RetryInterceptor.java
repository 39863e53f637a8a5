/*
 * Sends each request down the OkHttp chain up to maxRetry + 1 times. Any response ends the loop,
 * even one with an error status, and only an IOException leads to another try.
 */
package ak.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tries a request again, up to maxRetry more times, while it fails with an I/O error.
 */
public class RetryInterceptor implements Interceptor {
    private final int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException last = null;
        // maxRetry 2 gives three tries, i = 0, 1 and 2.
        for (int i = 0; i <= maxRetry; i++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
