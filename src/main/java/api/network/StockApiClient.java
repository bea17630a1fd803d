/*
 * Builds Retrofit services over an OkHttp client and sends stock, news, favourites and order
 * requests, passing each raw string body to a callback supplied by the caller. Every request
 * method first stores its callback in the shared callback field and then calls enqueueCall.
 * enqueueCall captures that field at once, so a later request that replaces it does not redirect
 * responses already in flight. The constructor chooses the base URL and the interceptor, and both
 * constructors overwrite the static SslConfig.baseUrl.
 */
package api.network;

import android.content.Context;
import android.util.Log;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.api.MTradingService;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class StockApiClient {
    public ResponseCallback callback;
    public Context context;
    public MTradingService newsService;
    public MTradingService service;

    /**
     * A 2xx response passes its body to onSuccess; any other status reports the server_error
     * string through showError, and a missing callback is ignored in both cases. Transport
     * failures such as timeouts go to onError. The URL and status code of every response are
     * logged at error level.
     */
    public final void enqueueCall(Call<String> call) {
        final ResponseCallback requestCallback = callback;
        call.enqueue(new Callback<String>() {
            public final void onResponse(Call<String> call, Response<String> response) {
                Log.e("API", call.request().url() + " " + response.code());
                if (response.isSuccessful()) {
                    if (requestCallback != null) {
                        requestCallback.onSuccess(response.body());
                    }
                    return;
                }
                if (requestCallback != null) {
                    requestCallback.showError(context.getString(R.string.server_error));
                }
            }

            public final void onFailure(Call<String> call, Throwable throwable) {
                requestCallback.onError(throwable);
            }
        });
    }

    public final void fetchOrderStatus( account.AccountItem accountItem, String uid, String ordIndex, String NOrder, ResponseCallback responseCallback) {
        callback = responseCallback;

        // LinkedHashMap keeps insertion order. The second puts of ordIndex and NOrder replace the
        // "0" and "999999" values but keep those keys' original positions, so the caller's values
        // are always the ones sent.
        AbstractMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("", "orderstatussummary");
        hashMap.put("msg", "8");
        hashMap.put("uid", uid);
        hashMap.put("bid", accountItem.branchCode);
        hashMap.put("clnt", accountItem.accountNo);
        hashMap.put("ordIndex", "0");
        hashMap.put("NOrder", "999999");
        hashMap.put("ordIndex", ordIndex);
        hashMap.put("NOrder", NOrder);
        enqueueCall(this.service.requestOrderStatus(hashMap));
    }

    public final void manageFavGroup(ResponseCallback responseCallback, String stockCode) {
        this.callback = responseCallback;
        // A HashMap iterates in no fixed order, so these parameters have no guaranteed sequence.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "a");
        hashMap.put("id", "0");
        hashMap.put("name", stockCode);
        enqueueCall(this.service.requestManageFavGroup(hashMap));
    }

    public final void fetchFavGroupList(ResponseCallback responseCallback) {
        this.callback = responseCallback;
        enqueueCall(this.service.requestFavGroupList());
    }

    public StockApiClient(MainActivity mainActivity) {
        context = mainActivity;
        SslConfig.baseUrl =    mainActivity.getString(R.string.server_url);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(SslConfig.baseUrl) ;
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        // Redirects are followed, including those between HTTP and HTTPS, and failed connections
        // are retried. cache(null) disables the HTTP response cache, and the read and connect
        // timeouts are 60 seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(true).cache( null);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        clientBuilder.readTimeout(60, timeUnit);
        clientBuilder.connectTimeout(60, timeUnit);
        // CookieInterceptor saves session cookies from every response of this client.
        clientBuilder.interceptors().add(new CookieInterceptor(mainActivity));
        SslConfig.applySsl(clientBuilder);
        // Both fields point to one service, so calls made through newsService also reach
        // server_url.
        this.newsService = retrofitBuilder.client(clientBuilder.build()).build().create(MTradingService.class);
        this.service = this.newsService;
    }

    public StockApiClient(Context context, int serverType) {
        this.context = context;
        // Server type 0 selects ApiHelper.newsServerUrl when it is non-empty and otherwise the
        // server_url_news resource; every other type uses server_url. This constructor never
        // assigns newsService, so it stays null.
        String baseUrl = serverType == 0 ? ApiHelper.newsServerUrl.length() > 0 ? ApiHelper.newsServerUrl : context.getString(R.string.server_url_news) : context.getString(R.string.server_url);
        SslConfig.baseUrl = baseUrl;
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(SslConfig.baseUrl);
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(true).cache( null);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        clientBuilder.readTimeout(60, timeUnit);
        clientBuilder.connectTimeout(60, timeUnit);
        // Uses RequestInterceptor in place of the cookie-saving CookieInterceptor.
        clientBuilder.interceptors().add(new RequestInterceptor(context));
        SslConfig.applySsl(clientBuilder);
        this.service = retrofitBuilder.client(clientBuilder.build()).build().create(MTradingService.class);
    }

    public final void fetchNews(ResponseCallback responseCallback, String newsType) {
        this.callback = responseCallback;
        Call call = null;
        // newsType is matched against three string resources; any other value enqueues nothing,
        // and the stored callback is never called.
        if (newsType.equals(this.context.getString(R.string.bursa_key_item))) {
            call = this.service.requestMasaNews();
        } else if (newsType.equals(this.context.getString(R.string.dj_key_item))) {
            call = this.service.requestDowJonesNews();
        } else if (newsType.equals(this.context.getString(R.string.research_key_item))) {
            call = this.service.requestResearches();
        }
        if (call != null) {
            enqueueCall(call);
        }
    }

    /**
     * Only the bursa news type sends the id; the other two types issue the same requests as
     * fetchNews and ignore it.
     */
    public final void fetchNewsById(ResponseCallback responseCallback, String newsType, String id) {
        this.callback = responseCallback;
        Call call = null;
        if (newsType.equals(this.context.getString(R.string.bursa_key_item))) {
            call = this.service.requestMasaNews(id);
        } else if (newsType.equals(this.context.getString(R.string.dj_key_item))) {
            call = this.service.requestDowJonesNews();
        } else if (newsType.equals(this.context.getString(R.string.research_key_item))) {
            call = this.service.requestResearches();
        }
        if (call != null) {
            enqueueCall(call);
        }
    }

    public final void confirmOrder(ResponseCallback responseCallback, String uid, String token, String payType) {
        AbstractMap<String, String> hashMap = new LinkedHashMap<>();
        // An empty key carries the action name, as in fetchOrderStatus, and brkcode is always sent
        // empty.
        hashMap.put("", "confirmneworder");
        hashMap.put("msg", "7");
        hashMap.put("uid", uid);
        hashMap.put("token", token);
        hashMap.put("brkcode", "");
        hashMap.put("paytype", payType);

        callback = responseCallback;
        enqueueCall(service.requestOrderConfirmation(hashMap));
    }

    public final void fetchPortfolioSummary(ResponseCallback responseCallback, String cid, String bid) {
        this.callback = responseCallback;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("rt", "s");
        hashMap.put("cid", cid);
        hashMap.put("bid", bid);
        hashMap.put("sot", "a");
        enqueueCall(this.service.requestPortfolioSummary(hashMap));
    }

    public final void updateFavStock(ResponseCallback responseCallback, String groupId, String stockCode, String action) {
        this.callback = responseCallback;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", action);
        hashMap.put("stock", stockCode);
        hashMap.put("groupID", groupId);
        enqueueCall(this.service.requestUpdateFavStock(hashMap));
    }

    /**
     * Adds the success path to ErrorCallback; the argument is the response body as a raw string
     * from the scalars converter.
     */
    public interface ResponseCallback extends ErrorCallback {
        void onSuccess(String response);
    }
}
