/*
 * Captures the cookies from every response and persists them through SettingsStore.
 */
package api.network;

import android.content.Context;

import app.date.SettingsStore;

import com.zenrevo.mystock.MainActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CookieInterceptor implements Interceptor {
    public Context context;

    /**
     * Joins all Set-Cookie headers with "; ", attributes included, so "a=1; Path=/" and "b=2" are
     * saved together as "a=1; Path=/; b=2". A response without Set-Cookie leaves the stored
     * session untouched. A header containing ASPNETSESSIONID is also saved on its own as
     * web_cookie, and the last such header wins.
     */
    public final Response intercept(Chain chain) throws IOException {
        Response proceed = chain.proceed(chain.request());
        String cookies = "";
        if (!proceed.headers("Set-Cookie").isEmpty()) {
            List headers = proceed.headers("Set-Cookie");
            Iterator it = headers.iterator();
            while (it.hasNext()) {
                String cookie = (String) it.next();
                if (cookies.equals("")) {
                    cookies = cookie;
                } else {
                    cookies = cookies + "; " + cookie;
                }
                if (cookie.contains("ASPNETSESSIONID")) {
                    SettingsStore.getInstance(this.context).preferences.edit().putString("web_cookie", cookie).apply();
                }
            }
            SettingsStore.getInstance(this.context).setLoginSession(cookies);
        }
        return proceed;
    }

    public CookieInterceptor(MainActivity context) {
        this.context = context;
    }
}
