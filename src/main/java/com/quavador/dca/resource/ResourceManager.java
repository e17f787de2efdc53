/*
 * Fetches audio albums and tracks, Leting catalogs and videos, news and radio listings through one
 * ResourceApi, and turns each asynchronous reply into a Callback result. Each public method, given
 * valid input, builds a Retrofit call from DcaSdk.getAppId() plus its own arguments, enqueues it,
 * and returns the Call so the caller can cancel it. A reply whose code is 0 (both codes, for the
 * nested Leting replies) goes to onSuccess even when its payload is null. A non-zero code, a
 * missing body or a transport error goes to onFailure. Albums fetched by type are stamped with
 * that type, and getCommResTracks later reads it to request their tracks.
 */
package com.quavador.dca.resource;

import android.util.Log;

import com.quavador.dca.Callback;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.resource.bean.HttpResult;
import com.quavador.dca.resource.bean.HttpResult2;
import com.quavador.dca.resource.bean.comm.Album;
import com.quavador.dca.resource.bean.comm.AlbumResult;
import com.quavador.dca.resource.bean.comm.Category;
import com.quavador.dca.resource.bean.comm.ResCommType;
import com.quavador.dca.resource.bean.comm.Track;
import com.quavador.dca.resource.bean.comm.TrackResult;
import com.quavador.dca.resource.bean.leting.Catalog;
import com.quavador.dca.resource.bean.leting.Feedback;
import com.quavador.dca.resource.bean.leting.GetVideoRequest;
import com.quavador.dca.resource.bean.leting.SearchVideoRequest;
import com.quavador.dca.resource.bean.leting.VideoResult;
import com.quavador.dca.resource.bean.news.News;
import com.quavador.dca.resource.bean.radio.Radio;
import com.quavador.dca.resource.bean.radio.RadioCategory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ResourceManager {
    /**
     * The only collaborator. It is assigned once in the constructor and never reassigned in this
     * class, so every request goes through the instance passed in.
     */
    private ResourceApi apiService;

    public ResourceManager(ResourceApi apiService) {
        this.apiService = apiService;
    }

    /**
     * 资源检索(搜索故事，儿歌，小品，相声)
     *
     * @param page         分页偏移页码
     * @param pageSize     每页返回最大数量
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call getCommResAlbums(ResCommType resType, int page, int pageSize, final Callback<List<Album>> callback) {
        // Only STORY and CHILD_SONG send a source filter; for every other type source stays null.
        String source = null;
        if (resType == ResCommType.STORY || resType == ResCommType.CHILD_SONG) {
            source = "[\"breeze\"]";
            // Retrofit percent-encodes the query value once, so ["breeze"] goes out as %5B%22breeze%22%5D.
        }

        // At most one of tags and source is set. XIANG_SHENG, XIAO_PIN and PING_SHU each map to a
        // fixed tag, while STORY and CHILD_SONG get the source instead. For example, XIAO_PIN
        // yields source null plus a tag, STORY yields source ["breeze"] with tags null, and a type
        // in neither group sends both as null.
        String tags = null;
        if (resType == ResCommType.XIANG_SHENG) {
            tags = "相声";
        } else if (resType == ResCommType.XIAO_PIN) {
            tags = "小品";
        } else if (resType == ResCommType.PING_SHU) {
            tags = "评书";
        }

        Log.i("ResourceManager", "source is " + source);

        // resType must not be null: the == checks above accept null, but getType() here would
        // throw before any request is made. page and pageSize are passed through with no range
        // check.
        Call<HttpResult<AlbumResult>> call = apiService.getAlbumList(resType.getType(), page, pageSize, tags,
                DcaSdk.getAppId(), source);
        // enqueue runs the request asynchronously, so this method returns the Call before either
        // callback method below has run.
        call.enqueue(new retrofit2.Callback<HttpResult<AlbumResult>>() {

            @Override
            public void onResponse(Call<HttpResult<AlbumResult>> call, Response<HttpResult<AlbumResult>> response) {
                // Retrofit leaves body() null for a non-2xx reply, so in that case the HTTP status
                // code and reason phrase are reported instead of a server code.
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<Album> list = null;
                        // Each returned album is stamped with the requested type, because
                        // getCommResTracks reads album.getResCommType() to choose the type it asks
                        // tracks for. Without this step, these albums could not be passed to that
                        // method.
                        if (response.body().getResult() != null) {
                            list = response.body().getResult().getAlbums();
                            if (list != null) {
                                for (Album album : list) {
                                    album.setResCommType(resType);
                                }
                            }
                        }
                        // list is null when the result or its album list is null, so callers must
                        // accept onSuccess(null) as well as an empty list.
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<AlbumResult>> call, Throwable t) {
                // A call cancelled through the returned Call ends here without any callback, so a
                // cancelled request is dropped silently. Other transport errors are reported with
                // code 1 and the exception message, which may itself be null.
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 根据 albumId 查询出专属的 track
     *
     * @param album:          专属 album
     * @param page:           页码
     * @param pageSize:       每页展示的数量
     * @param callback:       回调
     */
    public Call getCommResTracks(Album album, int page, int pageSize, final Callback<List<Track>> callback) {

        // A null album logs an error and returns null without invoking the callback. Callers must
        // therefore check the returned Call for null, because no onFailure will arrive.
        if (album == null) {
            Log.e("ResourceManager", "invalid album, album is null");
            return null;
        }

        // The album must carry a ResCommType, and in this class only getCommResAlbums sets one;
        // its getType() and the album id select the tracks. The source here is the plain "breeze",
        // not the bracketed list form used for albums.
        Call<HttpResult<TrackResult>> call = apiService.getTrackListByAlbumId(album.getResCommType().getType(), album.getId(), page, pageSize, "breeze", DcaSdk.getAppId());

        call.enqueue(new retrofit2.Callback<HttpResult<TrackResult>>() {

            @Override
            public void onResponse(Call<HttpResult<TrackResult>> call, Response<HttpResult<TrackResult>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<Track> tracks = null;
                        if (response.body().getResult() != null) {
                            tracks = response.body().getResult().getTracks();
                        }
                        // tracks is null when the reply has no result or no track list. Unlike in
                        // getCommResAlbums, nothing is stamped on the items.
                        callback.onSuccess(tracks);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<TrackResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });

        return call;
    }

    /**
     * 乐听商品Catalog
     *
     * @param productId    商品ID
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call getLetingCatalogs(String uid, String productId, final Callback<List<Catalog>> callback) {
        // The reply has two envelopes: an outer HttpResult2 whose result is an inner HttpResult
        // holding the catalog list, and each envelope has its own code and message.
        Call<HttpResult2<HttpResult<List<Catalog>>>> call = apiService.getCatalogs(DcaSdk.getAppId(), uid, productId);
        call.enqueue(new retrofit2.Callback<HttpResult2<HttpResult<List<Catalog>>>>() {

            @Override
            public void onResponse(Call<HttpResult2<HttpResult<List<Catalog>>>> call, Response<HttpResult2<HttpResult<List<Catalog>>>> response) {
                if (response.body() != null) {
                    // The outer code is checked first and wins: outer code 3 gives onFailure(3,
                    // outer msg) whatever the inner envelope holds. With outer code 0, a missing
                    // inner envelope counts as success with null, inner code 0 passes the list
                    // through, and inner code 5 gives onFailure(5, inner msg).
                    if (response.body().getCode() == 0) {
                        if (response.body().getResult() == null) {
                            callback.onSuccess(null);
                        } else {
                            if (response.body().getResult().getCode() == 0) {
                                callback.onSuccess(response.body().getResult().getResult());
                            } else {
                                callback.onFailure(response.body().getResult().getCode(), response.body().getResult().getMsg());
                            }
                        }
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult2<HttpResult<List<Catalog>>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 获取对应 CatalogId 的视频
     *
     * @param request:    参数对象
     * @param callback:   回调
     */
    public Call getLetingVideoByCatalogId(GetVideoRequest request, final Callback<VideoResult> callback) {

        // request must not be null. Its fields are passed by position in this order: catalog id,
        // uid, product id, province, city, keyword, distinct, size. That order must stay in step
        // with the parameter list of getVideosByCatalogId.
        Call<HttpResult2<HttpResult<VideoResult>>> call = apiService.getVideosByCatalogId(DcaSdk.getAppId(),
                request.getCatalogId(), request.getUid(), request.getProductId(), request.getProvince(),
                request.getCity(), request.getKeyword(), request.getDistinct(), request.getSize());
        call.enqueue(new retrofit2.Callback<HttpResult2<HttpResult<VideoResult>>>() {

            @Override
            public void onResponse(Call<HttpResult2<HttpResult<VideoResult>>> call, Response<HttpResult2<HttpResult<VideoResult>>> response) {
                // Unwrapped exactly as in getLetingCatalogs: outer code first, then a null inner
                // envelope as onSuccess(null), then the inner code.
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getResult() == null) {
                            callback.onSuccess(null);
                        } else {
                            if (response.body().getResult().getCode() == 0) {
                                callback.onSuccess(response.body().getResult().getResult());
                            } else {
                                callback.onFailure(response.body().getResult().getCode(), response.body().getResult().getMsg());
                            }
                        }
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult2<HttpResult<VideoResult>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });

        return call;
    }

    /**
     * 搜索视频
     *
     * @param request:    参数对象
     * @param callback:   回调
     */
    public Call searchLetingVideo(SearchVideoRequest request, final Callback<VideoResult> callback) {

        // The positional order differs from getVideosByCatalogId: uid comes before product id, the
        // catalog follows product id instead of leading, and date is appended last. Each argument
        // must line up with the parameters of searchVideos itself.
        Call<HttpResult2<HttpResult<VideoResult>>> call = apiService.searchVideos(DcaSdk.getAppId(),
                request.getUid(), request.getProductId(), request.getCatalog(), request.getProvince(), request.getCity(),
                request.getKeyword(), request.getDistinct(), request.getSize(), request.getDate());
        call.enqueue(new retrofit2.Callback<HttpResult2<HttpResult<VideoResult>>>() {

            @Override
            public void onResponse(Call<HttpResult2<HttpResult<VideoResult>>> call, Response<HttpResult2<HttpResult<VideoResult>>> response) {
                // Same two-level check as the other Leting calls, and the VideoResult delivered
                // can be null.
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getResult() == null) {
                            callback.onSuccess(null);
                        } else {
                            if (response.body().getResult().getCode() == 0) {
                                callback.onSuccess(response.body().getResult().getResult());
                            } else {
                                callback.onFailure(response.body().getResult().getCode(), response.body().getResult().getMsg());
                            }
                        }
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult2<HttpResult<VideoResult>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });

        return call;
    }

    /**
     * 提交乐听视频反馈
     *
     * @param feedback:   反馈参数对象
     * @param callback:   回调
     */
    public Call letingFeedback(String uid, String productId, Feedback feedback, Callback<Object> callback) {
        // uid and productId are sent alongside the Feedback object. On success the callback gets
        // whatever inner result the server sent, typed only as Object and possibly null.
        Call<HttpResult2<HttpResult<Object>>> call = apiService.postFeedback(DcaSdk.getAppId(), uid, productId, feedback);
        call.enqueue(new retrofit2.Callback<HttpResult2<HttpResult<Object>>>() {

            @Override
            public void onResponse(Call<HttpResult2<HttpResult<Object>>> call, Response<HttpResult2<HttpResult<Object>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getResult() == null) {
                            callback.onSuccess(null);
                        } else {
                            if (response.body().getResult().getCode() == 0) {
                                callback.onSuccess(response.body().getResult().getResult());
                            } else {
                                callback.onFailure(response.body().getResult().getCode(), response.body().getResult().getMsg());
                            }
                        }
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult2<HttpResult<Object>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 获取新闻资讯类目
     *
     * @param callback 返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call getNewsCategory(final Callback<List<Category>> callback) {
        // The literal "123" goes first and the app id second. getNews passes the same literal but
        // after the app id, so the argument orders of the two calls differ.
        Call<HttpResult<List<Category>>> call = apiService.getNewsCategories("123", DcaSdk.getAppId());
        call.enqueue(new retrofit2.Callback<HttpResult<List<Category>>>() {

            @Override
            public void onResponse(Call<HttpResult<List<Category>>> call, Response<HttpResult<List<Category>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        // Going through res changes nothing: both a null result and a present one
                        // reach onSuccess as they are.
                        List<Category> res = null;
                        if (response.body().getResult() != null) {
                            res = response.body().getResult();
                        }
                        callback.onSuccess(res);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<Category>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 根据资讯类目Id获取新闻列表
     *
     * @param categoryId   类目Id
     * @param size         返回数量
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call getNews(String categoryId, int size, final Callback<List<News>> callback) {
        // categoryId and size are passed through unchecked, and size sets how many items are
        // requested.
        Call<HttpResult<List<News>>> call = apiService.getNewsByCategory(DcaSdk.getAppId(), "123", categoryId, size);
        call.enqueue(new retrofit2.Callback<HttpResult<List<News>>>() {

            @Override
            public void onResponse(Call<HttpResult<List<News>>> call, Response<HttpResult<List<News>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        // Unlike getNewsCategory, the result goes straight through with no null
                        // check, which has the same effect: onSuccess may receive null.
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<News>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 获取电台类目
     *
     * @param callback 返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call getRadioCategory(final Callback<List<RadioCategory>> callback) {
        // Only the app id is sent, so nothing the caller supplies shapes this request.
        Call<HttpResult<List<RadioCategory>>> call = apiService.getRadioCategories(DcaSdk.getAppId());
        call.enqueue(new retrofit2.Callback<HttpResult<List<RadioCategory>>>() {

            @Override
            public void onResponse(Call<HttpResult<List<RadioCategory>>> call, Response<HttpResult<List<RadioCategory>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<RadioCategory> res = null;
                        if (response.body().getResult() != null) {
                            res = response.body().getResult();
                        }
                        callback.onSuccess(res);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<RadioCategory>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 根据电台类目Id获取电台列表
     *
     * @param categoryId   类目Id
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call getRadio(String categoryId, final Callback<List<Radio>> callback) {
        // categoryId is passed unchecked; a null or unknown id is left for the server to answer
        // through the code and message checks below.
        Call<HttpResult<List<Radio>>> call = apiService.getRadiosByCategory(DcaSdk.getAppId(), categoryId);
        call.enqueue(new retrofit2.Callback<HttpResult<List<Radio>>>() {

            @Override
            public void onResponse(Call<HttpResult<List<Radio>>> call, Response<HttpResult<List<Radio>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<Radio>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 搜索资源音频(故事，儿歌，小品，相声，评书...)
     *
     * @param title        查询标题
     * @param page         分页偏移页码
     * @param pageSize     每页返回最大数量
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call searchTracks(String title, int page, int pageSize, final Callback<List<Track>> callback) {
        // Searches by title alone. Unlike getCommResAlbums and searchStory, no ResCommType, tags
        // or source is sent, and the tracks returned are not stamped with any type.
        Call<HttpResult<TrackResult>> call = apiService.getBreezeTrackList(DcaSdk.getAppId(), title, page, pageSize);
        call.enqueue(new retrofit2.Callback<HttpResult<TrackResult>>() {

            @Override
            public void onResponse(Call<HttpResult<TrackResult>> call, Response<HttpResult<TrackResult>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<Track> res = null;
                        if (response.body().getResult() != null) {
                            res = response.body().getResult().getTracks();
                        }
                        callback.onSuccess(res);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<TrackResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 通过title和tags搜索故事
     *
     * @param title        查询标题
     * @param page         分页偏移页码
     * @param pageSize     每页返回最大数量
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call searchStory(String title, String tags, int page, int pageSize, final Callback<List<Track>> callback) {
        // Sent the same way as in getCommResAlbums, but here the source is always sent,
        // whatever the tags.
        String source = "[\"breeze\"]";
        // tags is passed as given and may be null. The query has the same shape as
        // getCommResAlbums but returns tracks rather than albums.
        Call<HttpResult<TrackResult>> call = apiService.getStoryTracks(title, page, pageSize, tags, DcaSdk.getAppId(),
                source);
        call.enqueue(new retrofit2.Callback<HttpResult<TrackResult>>() {

            @Override
            public void onResponse(Call<HttpResult<TrackResult>> call, Response<HttpResult<TrackResult>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<Track> res = null;
                        if (response.body().getResult() != null) {
                            res = response.body().getResult().getTracks();
                        }
                        callback.onSuccess(res);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<TrackResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 查询专辑
     *
     * @param title        查询标题
     * @param page         分页偏移页码
     * @param pageSize     每页返回最大数量
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call searchAlbums(String title, int page, int pageSize, final Callback<List<Album>> callback) {

        // Albums found here are not given a ResCommType. They therefore suit
        // getTracksBySearchAlbumId, which needs only the id, rather than getCommResTracks.
        Call<HttpResult<AlbumResult>> call = apiService.getBreezeAlbumList(DcaSdk.getAppId(), title, page, pageSize);
        call.enqueue(new retrofit2.Callback<HttpResult<AlbumResult>>() {

            @Override
            public void onResponse(Call<HttpResult<AlbumResult>> call, Response<HttpResult<AlbumResult>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<Album> res = null;
                        if (response.body().getResult() != null) {
                            res = response.body().getResult().getAlbums();
                        }
                        callback.onSuccess(res);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<AlbumResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * 根据 albumId 查询出专属的 track
     *
     * @param albumId:        专属 album Id
     * @param page:           页码
     * @param pageSize:       每页展示的数量
     * @param callback:       回调
     */
    public Call getTracksBySearchAlbumId(String albumId, int page, int pageSize, final Callback<List<Track>> callback) {

        // Takes a bare album id, so it works for the untyped albums from searchAlbums. Unlike
        // getCommResTracks, no source or type is sent.
        Call<HttpResult<TrackResult>> call = apiService.getBreezeTrackListByAlbumId(DcaSdk.getAppId(), albumId, page, pageSize);

        call.enqueue(new retrofit2.Callback<HttpResult<TrackResult>>() {

            @Override
            public void onResponse(Call<HttpResult<TrackResult>> call, Response<HttpResult<TrackResult>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        List<Track> tracks = null;
                        if (response.body().getResult() != null) {
                            tracks = response.body().getResult().getTracks();
                        }
                        callback.onSuccess(tracks);
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<TrackResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });

        return call;
    }

    /**
     * 查询课程track
     *
     * @param title        查询标题
     * @param callback     返回数据回调
     * @return 可用于取消HTTP请求
     */
    public Call searchCourseTrack(String title, final Callback<List<Track>> callback) {
        // Only the app id and title are filled in, with title in third place after one null; the
        // other nine arguments are all null.
        Call<HttpResult<List<Track>>> call = apiService.queryCourseTracks(DcaSdk.getAppId(), null, title, null, null, null, null, null, null, null, null);
        call.enqueue(new retrofit2.Callback<HttpResult<List<Track>>>() {

            @Override
            public void onResponse(Call<HttpResult<List<Track>>> call, Response<HttpResult<List<Track>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 0) {
                        // The track list arrives as the result itself, not wrapped in a
                        // TrackResult as in searchTracks, and it may be null.
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<Track>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }
}
