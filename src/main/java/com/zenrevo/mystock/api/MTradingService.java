/*
 * Declares a Retrofit interface in which each method builds one HTTP call to the trading backend
 * and returns the raw response body as a String. Paths are relative and are resolved against the
 * base URL of the Retrofit instance that creates the interface. Form-encoded POSTs send their map
 * entries as body fields, while QueryMap GETs append them to the URL. Several order operations
 * share the mtjvg.aspx endpoint and differ only in the fields the caller puts in the map. No
 * request is sent until the caller executes or enqueues the returned Call.
 */
package com.zenrevo.mystock.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MTradingService {

    @GET("getSSID.aspx")
    Call<String> requestSocketSessionId();

    @FormUrlEncoded
    @POST("verifyuser.aspx")
    Call<String> requestCheckUserID(@FieldMap Map<String, String> encodedParams);

    @FormUrlEncoded
    @POST("dopwd.aspx")
    Call<String> requestLogin(@FieldMap Map<String, String> encodedParams);

    @FormUrlEncoded
    @POST("chgpwd.aspx")
    Call<String> requestChangePassword(@FieldMap Map<String, String> encodedParams);

    @POST("logout.aspx")
    Call<String> requestLogout();

    @GET("getAvailLimit.aspx")
    Call<String> requestTradingLimit(@Query("cid") String cid,
                                     @Query("bid") String bid,
                                     @Query("uid") String userID);

    @GET("getUsrFavGroup.aspx")
    Call<String> requestFavGroupList();

    @GET("updUsrFavGroup.aspx")
    Call<String> requestManageFavGroup(@QueryMap Map<String, String> encodedParams);

    @GET("movUsrFavStock.aspx")
    Call<String> requestMoveFavStock(@QueryMap Map<String, String> encodedParams);

    @GET("updUsrFavStock.aspx")
    Call<String> requestUpdateFavStock(@QueryMap Map<String, String> encodedParams);

    /**
     * The stock code is inserted as given, without Retrofit's encoding, so the caller must pass an
     * already URL-encoded value or it will reach the server unescaped.
     */
    @GET("getStkEnq.aspx")
    Call<String> requestGetStockEnq(@Query(value = "stkscode", encoded = true) String code,
                                    @Query("stkpg") String page);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestSendNewOrder(@FieldMap Map<String, String> encodedParams);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestOrderStatus(@FieldMap Map<String, String> encodedParams);

    /**
     * The uid travels in the URL query string, while the remaining entries go in the form body of
     * the same POST.
     */
    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestOrderStatusDetail(@Query("uid") String uid,
                                          @FieldMap Map<String, String> encodedParams);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestOrderConfirmation(@FieldMap Map<String, String> encodedParams);

    @GET("getPortfolio.aspx")
    Call<String> requestPortfolioSummary(@QueryMap Map<String, String> encodedParams);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestCancelOrder(@FieldMap Map<String, String> encodedParams);

    @FormUrlEncoded
    @POST("mtjvg.aspx")
    Call<String> requestMelbeLio(@FieldMap Map<String, String> encodedParams);

    /**
     * The fixed total=30 query in the path limits the list size, and Retrofit keeps it in the
     * relative URL.
     */
    @GET("djnewsmobile/getDjNewsList.aspx?total=30")
    Call<String> requestDowJonesNews();

    @GET("ResearchMobile/getResearchList.aspx?total=30")
    Call<String> requestResearches();

    @GET("masanews.net/mobile/getMasaNewsList.aspx?total=30")
    Call<String> requestMasaNews();

    /**
     * This overload adds stock as a second query parameter after the fixed total=30.
     */
    @GET("masanews.net/mobile/getMasaNewsList.aspx?total=30")
    Call<String> requestMasaNews(@Query("stock") String stock);
}
