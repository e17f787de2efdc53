/*
 * Declares, for Retrofit, the HTTP endpoints the client uses to fetch album, track, course, story,
 * news, live radio and catalog-video listings, and to post feedback. Each method only builds a
 * Call, and nothing is sent until the caller runs execute or enqueue on it. Every path starts with
 * a slash, so Retrofit resolves it against the host of the base URL and drops any path the base
 * URL has. Null String arguments to @Query are left out of the URL, while int arguments are always
 * sent, zero included. Most results come wrapped in HttpResult, and the endpoints under
 * /api/leting add an outer HttpResult2 around that.
 */
package com.quavador.dca.resource;

import com.quavador.dca.resource.bean.HttpResult;
import com.quavador.dca.resource.bean.HttpResult2;
import com.quavador.dca.resource.bean.comm.AlbumResult;
import com.quavador.dca.resource.bean.comm.Category;
import com.quavador.dca.resource.bean.comm.Track;
import com.quavador.dca.resource.bean.comm.TrackResult;
import com.quavador.dca.resource.bean.leting.Catalog;
import com.quavador.dca.resource.bean.leting.Feedback;
import com.quavador.dca.resource.bean.leting.VideoResult;
import com.quavador.dca.resource.bean.news.News;
import com.quavador.dca.resource.bean.radio.Radio;
import com.quavador.dca.resource.bean.radio.RadioCategory;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ResourceApi {

    /**
     * The type argument fills the {type} path segment, so one method serves every route shaped
     * /forward/{type}/track/getByAlbumId. page and pageSize pick one slice of the album's tracks.
     */
    @GET("/mobile-app/api/resource/forward/{type}/track/getByAlbumId")
    Call<HttpResult<TrackResult>> getTrackListByAlbumId(@Path("type") String type,
                                                        @Query("albumId") String albumId,
                                                        @Query("page") int page,
                                                        @Query("pageSize") int pageSize,
                                                        @Query("source") String source,
                                                        @Query("app_id") String app_id);

    /**
     * Uses the same {type} routing as getTrackListByAlbumId, but here app_id comes before source
     * in the argument list. Retrofit binds values by annotation, so a caller who passes them in
     * the other method's order sends the two values under swapped keys without any error.
     */
    @GET("/mobile-app/api/resource/forward/{type}/album/list")
    Call<HttpResult<AlbumResult>> getAlbumList(@Path("type") String type,
                                               @Query("page") int page,
                                               @Query("pageSize") int pageSize,
                                               @Query("tags") String tags,
                                               @Query("app_id") String app_id,
                                               @Query("source") String source);

    /**
     * Fixed breeze route with no {type} segment. Passing a null title leaves the title key out of
     * the query instead of sending it empty.
     */
    @GET("/mobile-app/api/resource/forward/breeze/album/list")
    Call<HttpResult<AlbumResult>> getBreezeAlbumList(@Query("app_id") String app_id,
                                                     @Query("title") String title,
                                                     @Query("page") int page,
                                                     @Query("pageSize") int pageSize);


    /**
     * Track counterpart of getBreezeAlbumList, with the same four parameters in the same order, so
     * the two calls differ only in route and result type.
     */
    @GET("/mobile-app/api/resource/forward/breeze/track/list")
    Call<HttpResult<TrackResult>> getBreezeTrackList(@Query("app_id") String app_id,
                                                     @Query("title") String title,
                                                     @Query("page") int page,
                                                     @Query("pageSize") int pageSize);

    /**
     * Breeze form of getTrackListByAlbumId without the type and source arguments. Here app_id
     * comes first, unlike the {type} variant, where it is last.
     */
    @GET("/mobile-app/api/resource/forward/breeze/track/getByAlbumId")
    Call<HttpResult<TrackResult>> getBreezeTrackListByAlbumId(@Query("app_id") String app_id,
                                                              @Query("albumId") String albumId,
                                                              @Query("page") int page,
                                                              @Query("pageSize") int pageSize);

    /**
     * Unlike the other track queries, this returns a bare List of Track with no page or pageSize.
     * All eleven filters are Strings, so any the caller does not need can be passed as null to
     * keep them out of the URL. Each key is sent exactly as its annotation spells it, not as the
     * Java parameter name.
     */
    @GET("/mobile-app/api/resource/forward/course/track/query")
    Call<HttpResult<List<Track>>> queryCourseTracks(@Query("app_id") String app_id,
                                                    @Query("album") String album,
                                                    @Query("title") String title,
                                                    @Query("duration") String duration,
                                                    @Query("person") String person,
                                                    @Query("deviceId") String deviceId,
                                                    @Query("grade") String grade,
                                                    @Query("subject") String subject,
                                                    @Query("volume") String volume,
                                                    @Query("peroid") String peroid,
                                                    @Query("episode") String episode);

    /**
     * The parameter named aiAssistant is bound to the app_id key, because the annotation and not
     * the Java name decides the key. Title comes first here, unlike the other list calls.
     */
    @GET("/mobile-app/api/resource/forward/story/track/list")
    Call<HttpResult<TrackResult>> getStoryTracks(
            @Query("title") String title,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("tags") String tags,
            @Query("app_id") String aiAssistant,
            @Query("source") String source);

    //新闻接口
    @GET("/mobile-app/api/resource/forward/news/cats")
    Call<HttpResult<List<Category>>> getNewsCategories(@Query("uid") String uid,
                                                       @Query("app_id") String app_id);

    /**
     * Takes a page size but no page number. The key is sent as PageSize with a capital P, unlike
     * the pageSize key the other endpoints use.
     */
    @GET("/mobile-app/api/resource/forward/news/queryByCatId")
    Call<HttpResult<List<News>>> getNewsByCategory(@Query("app_id") String app_id,
                                                   @Query("uid") String uid,
                                                   @Query("catId") String catId,
                                                   @Query("PageSize") int PageSize);

    //电台接口
    @GET("/mobile-app/api/resource/forward/liveradio/cat")
    Call<HttpResult<List<RadioCategory>>> getRadioCategories(@Query("app_id") String app_id);

    /**
     * Returns every station for catId as one List, since this route has no paging parameters.
     */
    @GET("/mobile-app/api/resource/forward/liveradio/queryByCatId")
    Call<HttpResult<List<Radio>>> getRadiosByCategory(@Query("app_id") String app_id,
                                                      @Query("catId") String catId);
    //乐听接口
    @GET("/mobile-app/api/leting/catalogs")
    Call<HttpResult2<HttpResult<List<Catalog>>>> getCatalogs(@Query("app_id") String app_id,
                                                             @Query("uid") String uid,
                                                             @Query("pid") String pid);

    /**
     * The Java parameter catId goes out as catalogId. The reply is wrapped twice: the outer
     * HttpResult2 carries errcode and errmsg, and its data is an HttpResult whose own payload is
     * the VideoResult, so callers must check and unwrap both levels. distinct and size are ints
     * and are always sent, so 0 is sent as 0 rather than left out.
     */
    @GET("/mobile-app/api/leting/catalogsById")
    Call<HttpResult2<HttpResult<VideoResult>>> getVideosByCatalogId(@Query("app_id") String app_id,
                                                                    @Query("catalogId") String catId,
                                                                    @Query("uid") String uid,
                                                                    @Query("pid") String pid,
                                                                    @Query("province") String province,
                                                                    @Query("city") String city,
                                                                    @Query("keyword") String keyword,
                                                                    @Query("distinct") int distinct,
                                                                    @Query("size") int size);

    /**
     * Takes the same filters as getVideosByCatalogId plus date. The catalog goes under the key
     * catalog instead of catalogId, and uid and pid come before it in the argument order.
     */
    @GET("/mobile-app/api/leting/search")
    Call<HttpResult2<HttpResult<VideoResult>>> searchVideos(@Query("app_id") String app_id,
                                                            @Query("uid") String uid,
                                                            @Query("pid") String pid,
                                                            @Query("catalog") String catalog,
                                                            @Query("province") String province,
                                                            @Query("city") String city,
                                                            @Query("keyword") String keyword,
                                                            @Query("distinct") int distinct,
                                                            @Query("size") int size,
                                                            @Query("date") String date
    );

    /**
     * app_id, uid and pid travel in the query string, while the Retrofit converter turns the
     * Feedback object into the POST body. The payload type is Object because the reply's content
     * is not typed here.
     */
    @POST("/mobile-app/api/leting/feedback")
    Call<HttpResult2<HttpResult<Object>>> postFeedback(@Query("app_id") String app_id,
                                                            @Query("uid") String uid,
                                                            @Query("pid") String pid,
                                                            @Body Feedback feedback
    );
}
