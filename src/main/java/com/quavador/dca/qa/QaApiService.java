/*
 * Declares the Retrofit endpoints for QaInfo entries: create, list by product and page, fetch,
 * update and delete one entry by kId, plus two product-level calls. Every method takes the
 * Authorization header value from its caller and returns an unexecuted Call whose body is wrapped
 * in HttpResult.
 */
package com.quavador.dca.qa;

import com.quavador.dca.qa.bean.HttpResult;
import com.quavador.dca.qa.bean.QaInfo;
import com.quavador.dca.qa.bean.QaInitResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface QaApiService {

    @POST("/api/v2/topic/qaInfo")
    Call<HttpResult<QaInfo>> addQaInfo(
            @Body QaInfo qaInfo,
            @Header("Authorization") String Authorization);



    /**
     * productId and startPage fill the matching path segments; the trailing literal productId
     * segment is part of the fixed route.
     */
    @GET("/api/v2/topic/qaInfo/{productId}/{startPage}/productId")
    Call<HttpResult<List<QaInfo>>> queryQaInfo(
            @Path("productId") String productId,
            @Path("startPage") String startPage,
            @Header("Authorization") String Authorization);



    /**
     * Besides Authorization, this request always sends the fixed Source and Template headers
     * declared here.
     */
    @Headers({"Source:DUI","Template:20190114"})
    @POST("/api/v2/product/thirdParty")
    Call<HttpResult<QaInitResult>> initQa(
            @Header("Authorization") String Authorization);

    /**
     * The template segment is a literal in the route; only productId varies.
     */
    @POST("/api/v2/topic/20190114/templateId/{productId}/productId/notification")
    Call<HttpResult<Object>> effectiveOperation(
            @Path("productId") String productId,
            @Header("Authorization") String Authorization);


    /**
     * Shares its path with deleteQaInfo below; the HTTP method alone decides between fetch and
     * delete.
     */
    @GET("/api/v2/topic/{kId}/qaInfo")
    Call<HttpResult<QaInfo>> queryQaInfoDetail(
            @Path("kId") String kId,
            @Header("Authorization") String Authorization);

    /**
     * Shares its path with addQaInfo; PUT selects update where POST creates.
     */
    @PUT("/api/v2/topic/qaInfo")
    Call<HttpResult<Object>> updateQaInfo(
            @Body QaInfo qaInfo,
            @Header("Authorization") String Authorization);

    @DELETE("/api/v2/topic/{kId}/qaInfo")
    Call<HttpResult<Object>> deleteQaInfo(
            @Path("kId") String kId,
            @Header("Authorization") String Authorization);
}
