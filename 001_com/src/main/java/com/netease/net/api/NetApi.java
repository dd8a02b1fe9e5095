/*
 * Declares the HTTP endpoints that Retrofit turns into calls. Every method returns an rx
 * Observable of CodeMsgResponse, so nothing is sent until it is subscribed. Paths resolve against
 * the base URL that NetClient sets.
 */
package com.netease.net.api;

import com.netease.net.entity.CodeMsgResponse;

import okhttp3.MultipartBody;

import rx.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NetApi {

    @GET("/user/sns/info.json")
    Observable<CodeMsgResponse> getUserInfo(@Query("uuid") String uuid);

    @GET("/book/related/book.json")
    Observable<CodeMsgResponse> getRelatedBooks(@Query("bookId") String bookID, @Query("limit") int limit);

    @GET("/coin.json")
    Observable<CodeMsgResponse> getCoinInfo();

    @GET("/comment/wonderful.json")
    Observable<CodeMsgResponse> getWonderfulComments(
        @Query("resourceId") String resID,
        @Query("resourceType") String resourceType,
        @Query("page") int page,
        @Query("pageSize") int pageSize,
        @Query("childType") int childType
    );

    /**
     * Both comment lists share resourceId, resourceType, page, pageSize and childType. This one
     * also adds a time cursor and a sortType string.
     */
    @GET("/comment.json")
    Observable<CodeMsgResponse> getComments(
        @Query("resourceId") String resID,
        @Query("resourceType") String resourceType,
        @Query("page") int page,
        @Query("pageSize") int pageSize,
        @Query("time") long time,
        @Query("sortType") String sortType,
        @Query("childType") int childType
    );

    @GET("/coin/exchange/status.json")
    Observable<CodeMsgResponse> getExchangeStatus(
        @Query("bookId") long bookId, @Query("nonce1") String nonce1
    );

    /**
     * Sent as multipart form data. The caller builds each part, so the field names live in
     * CoinExchangeRequest.
     */
    @Multipart
    @POST("/coin/exchange.json")
    Observable<CodeMsgResponse> postExchange(@Part List<MultipartBody.Part> parts);

    @GET("/coin/data/exchanged.json")
    Observable<CodeMsgResponse> getExchangedCoins();

    /**
     * 通用请求
     * @param url   接口链接
     * @return      要解析的对象
     */
    @GET
    Observable<CodeMsgResponse> getUrl(@Url String url);

    @GET
    Observable<CodeMsgResponse> getRawUrl(@Url String url);

}
