/*
 * Wraps each QaApiService call in an asynchronous request that reports to one Callback per call.
 * Every public method reads the current access token from AccountManager, builds the Call,
 * enqueues it and returns it at once so the caller can cancel it. Each response is mapped the same
 * way: a body whose code is "200" yields onSuccess with its result, any other body code becomes a
 * numeric onFailure with the body's message, a missing body reports the HTTP status and reason,
 * and a transport error reports code 1 unless the call was canceled.
 */
package com.quavador.dca.qa;

import com.quavador.dca.Callback;
import com.quavador.dca.qa.bean.HttpResult;
import com.quavador.dca.qa.bean.QaInfo;
import com.quavador.dca.qa.bean.QaInitResult;
import com.quavador.dui.account.AccountManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class QaManager {

    /**
     * The service whose Call objects every method enqueues; it is set once in the constructor and
     * never replaced.
     */
    private QaApiService apiService;

    /**
     * The service is supplied from outside, so the Retrofit instance, base URL and converter are
     * configured elsewhere.
     */
    public QaManager(QaApiService apiService){
        this.apiService = apiService;
    }


    /**
     * Posts a new entry and delivers the QaInfo from the response's result field to
     * callback.onSuccess.
     */
    public Call addQaInfo(QaInfo qaInfo, final Callback<QaInfo> callback) {
        // Read at call time, so each request uses whatever token AccountManager holds at that
        // moment; it is passed unchanged as the Authorization header.
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResult<QaInfo>> call = apiService.addQaInfo(qaInfo, accessToken);
        // enqueue runs the request asynchronously; exactly one of the two methods below is invoked
        // for this call.
        call.enqueue(new retrofit2.Callback<HttpResult<QaInfo>>() {
            @Override
            public void onFailure(Call<HttpResult<QaInfo>> call, Throwable t) {
                // Canceling the returned Call also lands here; the check keeps a deliberate cancel
                // from reaching the callback as failure code 1.
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<QaInfo>> call, Response<HttpResult<QaInfo>> response) {
                // Retrofit leaves body() null for non-successful HTTP statuses, so the else branch
                // reports the HTTP status instead.
                if (response.body() != null) {
                    // Success is decided by the body's string code, not the HTTP status: a 2xx
                    // response whose body carries code "500" still goes to onFailure.
                    if (response.body().getCode().equals("200")) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        // The body code is parsed as an integer for the failure code; for example
                        // code "404" with msg "not found" calls onFailure(404, "not found").
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    // Example: an HTTP 401 with no body calls onFailure(401, ...) with the
                    // response's reason phrase as the message.
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        // Returned without waiting for the result; keep it to cancel the request, which suppresses
        // the failure callback as handled above.
        return call;
    }

    /**
     * Deletes the entry identified by kId; whatever the body's result field holds is passed to
     * onSuccess, typed only as Object.
     */
    public Call deleteQaInfo(String kId, final Callback<Object> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResult<Object>> call = apiService.deleteQaInfo(kId,accessToken);
        call.enqueue(new retrofit2.Callback<HttpResult<Object>>() {
            @Override
            public void onFailure(Call<HttpResult<Object>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<Object>> call, Response<HttpResult<Object>> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }

    /**
     * Sends the notification request for productId; the response is mapped exactly as in
     * addQaInfo.
     */
    public Call effectiveOperation(String productId,final Callback<Object> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResult<Object>> call = apiService.effectiveOperation(productId,accessToken);
        call.enqueue(new retrofit2.Callback<HttpResult<Object>>() {
            @Override
            public void onFailure(Call<HttpResult<Object>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<Object>> call, Response<HttpResult<Object>> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }

    /**
     * Calls the thirdParty endpoint, which adds the fixed Source and Template headers, and
     * delivers the QaInitResult from the body.
     */
    public Call initQa(final Callback<QaInitResult> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResult<QaInitResult>> call = apiService.initQa(accessToken);
        call.enqueue(new retrofit2.Callback<HttpResult<QaInitResult>>() {
            @Override
            public void onFailure(Call<HttpResult<QaInitResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<QaInitResult>> call, Response<HttpResult<QaInitResult>> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }

    public Call queryQaInfo(String productId, final Callback<List<QaInfo>> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        // startPage is always "1", so only the first page of entries for productId is requested
        // through this method.
        Call<HttpResult<List<QaInfo>>> call = apiService.queryQaInfo(productId,"1",accessToken);
        call.enqueue(new retrofit2.Callback<HttpResult<List<QaInfo>>>() {
            @Override
            public void onFailure(Call<HttpResult<List<QaInfo>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<List<QaInfo>>> call, Response<HttpResult<List<QaInfo>>> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }


    /**
     * Fetches one entry by kId and delivers it as a QaInfo.
     */
    public Call queryQaInfoDetail(String kId, final Callback<QaInfo> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResult<QaInfo>> call = apiService.queryQaInfoDetail(kId,accessToken);
        call.enqueue(new retrofit2.Callback<HttpResult<QaInfo>>() {
            @Override
            public void onFailure(Call<HttpResult<QaInfo>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<QaInfo>> call, Response<HttpResult<QaInfo>> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }

    /**
     * PUTs the edited entry; the server's result reaches onSuccess as an untyped Object.
     */
    public Call updateQaInfo(QaInfo qaInfo, final Callback<Object> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResult<Object>> call = apiService.updateQaInfo(qaInfo,accessToken);
        call.enqueue(new retrofit2.Callback<HttpResult<Object>>() {
            @Override
            public void onFailure(Call<HttpResult<Object>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResult<Object>> call, Response<HttpResult<Object>> response) {
                if (response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        // As in every method here, the result is passed through unchecked, so it
                        // may be null even when the code is "200".
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(Integer.parseInt(response.body().getCode()), response.body().getMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }
}
