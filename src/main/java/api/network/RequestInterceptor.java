/*
 * OkHttp interceptor that adds the stored login cookie to each outgoing request.
 */
package api.network;

import android.content.Context;

import app.date.SettingsStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends back the login cookie that CookieInterceptor saved, so the server knows the session. */
public final class RequestInterceptor implements Interceptor {
    public Context context;

    public RequestInterceptor(Context context) {
        this.context = context;
    }

    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so a cookie saved after a new login applies to the next call
        // without rebuilding the client.
        String cookie = SettingsStore.getInstance(context).getLoginSession();
        if (cookie != null && cookie.length() > 0) {
            // header() replaces any Cookie already set on the request; a null or empty value
            // leaves the request unchanged.
            request = request.newBuilder().header("Cookie", cookie).build();
        }
        return chain.proceed(request);
    }
}
