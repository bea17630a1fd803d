/*
 * Gives OkHttp a socket factory and a trust manager built from the same platform-backed trust
 * manager, so both check certificates alike.
 */
package api.network;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Holds the current base URL and installs the TLS socket factory,
 * trust manager and hostname verifier on OkHttp clients.
 */
public final class SslConfig {
    /**
     * Overwritten by each StockApiClient constructor, so it holds the base URL of the most
     * recently built client.
     */
    public static String baseUrl;

    public static void applySsl(OkHttpClient.Builder builder) {
        try {
            final TrustManager[] trustManagers = {new SystemTrustManager()};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslContext.getSocketFactory();
            builder.sslSocketFactory(
                    new TlsSocketFactory(trustManagers),
                    (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            // Any setup failure becomes unchecked, so building the client fails instead of
            // continuing without these TLS settings.
            throw new RuntimeException(e);
        }
    }
}
