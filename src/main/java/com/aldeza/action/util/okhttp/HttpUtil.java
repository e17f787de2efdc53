/*
 * Owns one shared OkHttpClient and turns the string-described calls from HttpService into OkHttp
 * requests. request picks a body type from a method string, attaches header pairs and enqueues the
 * call from a pool thread. uploadImages builds a multipart body, and post sends a single form
 * field. Every outcome is posted through ThreadPoolUtil.runOnUiThread to onResponseCallBackSuccess
 * with the body text or to onResponseCallBackError with the exception message. The instance is
 * created on the first getInstance call, and App.getContext() must already be available then for
 * the cache directory.
 */
package com.aldeza.action.util.okhttp;

import android.support.annotation.NonNull;

import com.aldeza.action.App;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Log tag that HttpService also uses.
     */
    public static final String TAG = "HTTP_TAG";

    private static final boolean PRINT_HTTP_LOG = false;

    private HttpUtil() {
    }

    private final MediaType FORM_TYPE=MediaType.parse("x-www-form-urlencoded; charset=utf-8");

    /**
     * Sets 30-second connect, read and write limits and a response cache of 10 * 1024 * 1024 =
     * 10,485,760 bytes in the app cache directory. This single client is reused by every call, so
     * connections and cache are shared.
     */
    private OkHttpClient okHttpClient = new OkHttpClient()
            .newBuilder()
            //设置超时
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            //设置缓存
            .cache(new Cache(App.getContext().getCacheDir(), 10 * 1024 * 1024))
            .build();

    //静态内部类单例
    private static class Holder {
        /**
         * Holder is loaded, and the client built, only when getInstance first touches it.
         */
        private static final HttpUtil INSTANCE = new HttpUtil();
    }

    //获取单例
    public static HttpUtil getInstance() {
        return Holder.INSTANCE;
    }
    /**
     * 发送请求
     *
     * @param absolutelyUrl 完整地址
     */
    public void request(final String METHOD, @NonNull final String absolutelyUrl, final ResponseCallBack callBack) {
        // 不规范接口：参数不规范情况下传""
        request(METHOD,"", absolutelyUrl, callBack, "");
    }
    /**
     * 发送请求
     *
     * @param absolutelyUrl 完整地址
     * @param params        String类型请求头参数
     */
    public void request(final String METHOD, @NonNull final String absolutelyUrl, final ResponseCallBack callBack, final String... params) {
        // Passes an empty string as the body, so POST, PUT and DELETE through this overload carry
        // an empty JSON body.
        request(METHOD,"", absolutelyUrl, callBack, params);
    }
    /**
     * 发送请求
     *
     * @param absolutelyUrl 完整地址
     * @param params        String类型请求头参数
     */
    public void request(final String METHOD,final String json, @NonNull final String absolutelyUrl, final ResponseCallBack callBack, final String... params) {
        // Building and enqueueing happen on a pool thread, so the method returns at once, and
        // anything thrown inside run surfaces on that thread, not to the caller.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Request.Builder requestBuilder = null;
                // Only the exact strings POST, FORM, GET, PUT and DELETE are recognised. Any other
                // value leaves requestBuilder null, so callers must use one of these five.
                if("POST".equals(METHOD)){
                    requestBuilder = new Request.Builder()
                            .url(absolutelyUrl)
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
                }else if("FORM".equals(METHOD)){
                    // 表单POST：参数放在请求体中（与地址参数同样的写法），不出现在地址里
                    requestBuilder = new Request.Builder()
                            .url(absolutelyUrl)
                            .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), json));
                }else if("GET".equals(METHOD)){
                    // GET does not use the json argument.
                    requestBuilder = new Request.Builder()
                            .url(absolutelyUrl);
                }else if("PUT".equals(METHOD)){
                    requestBuilder = new Request.Builder()
                            .url(absolutelyUrl)
                            .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
                }else if("DELETE".equals(METHOD)){
                    // DELETE sends the json string as a body through delete(RequestBody).
                    requestBuilder = new Request.Builder()
                            .url(absolutelyUrl)
                            .delete(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));

                }
                //String类型请求头参数封装
                if (StringUtil.isNotBlank(params)) {
                    // Header strings reach stringRequest only when isNotBlank accepts the array.
                    // The three-argument overload passes a single empty string.
                    StringUtil.stringRequest(requestBuilder, params);
                }

                Request request = requestBuilder.build();
                // enqueue runs the call on OkHttp's own threads, so the pool thread is done once
                // the call is queued.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                        ThreadPoolUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getMessage() may be null, so the error callback can receive
                                // null.
                                callBack.onResponseCallBackError(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The body is read here, off the UI thread, because string() blocks on I/O
                        // and the body can be read only once. Any status code reaches
                        // onResponseCallBackSuccess, since the code is never checked.
                        final String responseBody = response.body().string();
                        ThreadPoolUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResponseCallBackSuccess(responseBody);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * 上传图片文件
     *
     * @param type 图片标识
     * @param url  请求地址
     * @param callBack
     */
    public void uploadImages(List<String> imagePaths,String type, String url, final ResponseCallBack callBack) {
        String imgPath = null;
        //构建body对象
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each path becomes its own part named uploadImage, using the file's name. An empty list
        // leaves only the type part. Unlike request, this building and the enqueue happen on the
        // calling thread.
        for (String s : imagePaths){
            LogUtil.d(TAG,"上传的图片参数为每一个====\n" + s);
            imgPath = s;
            File f = new File(imgPath);
            builder.addFormDataPart("uploadImage",f.getName(), RequestBody.create(MediaType.parse("image/png"),f));
        }
        builder.addFormDataPart("type", type);
        MultipartBody requestBody = builder.build();

        // The Authorization value is read from App.Intent_data.token when the request is built.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Authorization", App.Intent_data.token)
                .addHeader("Content-Type","multipart/form-date")
                .build();
        //发起请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            String responseBody = null;
            @Override
            public void onFailure(Call call, IOException e) {
                ThreadPoolUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponseCallBackError(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response)throws IOException {
                // If reading the body throws, the trace is printed and neither callback method
                // runs.
                try {
                    responseBody = response.body().string();
                    ThreadPoolUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponseCallBackSuccess(responseBody);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * post方式请求网络
     */
    public void post(final String url, final String json,final ResponseCallBack callBack) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The form body holds one field, userInfo, whose value is the json argument.
                FormBody.Builder formBody=new FormBody.Builder();
                formBody.add("userInfo",json);
                String userInfoText="userInfo:"+json;
                LogUtil.d(TAG,"-----------"+userInfoText);
                RequestBody body=RequestBody.create(FORM_TYPE,userInfoText);
                // Posts that one-field form, with Authorization taken from App.Intent_data.token.
                Request request=new Request.Builder()
                        .url(url)
                        .post(formBody.build())
                        .addHeader("Authorization", App.Intent_data.token)
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                        ThreadPoolUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResponseCallBackError(e.getMessage());
                            }
                        });
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        assert response.body() != null;
                        final String responseBody = response.body().string();
                        ThreadPoolUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResponseCallBackSuccess(responseBody);
                            }
                        });
                    }
                });
            }
        });

    }
    /**
     * 普通请求回调接口
     */
    public interface ResponseCallBack {
        /**
         * Receives the raw response body text, whatever the HTTP status.
         */
        void onResponseCallBackSuccess(String json);

        /**
         * Receives the IOException message from a failed call.
         */
        void onResponseCallBackError(String error);

        /**
         * 空请求回调实现类
         * 可以实现个回调接口避免强制重写所有方法
         */
        class Null implements ResponseCallBack {

            /**
             * Both methods do nothing, so passing a Null instance lets a caller send a request and
             * ignore its outcome.
             */
            @Override
            public void onResponseCallBackSuccess(String json) {
            }

            @Override
            public void onResponseCallBackError(String error) {
            }
        }
    }

}
