/*
 * Runs the QuickApiService instruction calls asynchronously and reports each outcome to one
 * Callback. Every public method reads the user id and access token from AccountManager at call
 * time, builds the Call with them, enqueues it and returns it so the caller can cancel it. A body
 * with errId 0 yields onSuccess with its result, any other errId goes to onFailure with errMsg, a
 * missing body reports the HTTP status and reason, and a transport error reports code 1 unless the
 * call was canceled.
 */
package com.quavador.dca.quickInstruct;

import com.quavador.dca.Callback;
import com.quavador.dca.quickInstruct.bean.AddQuickResult;
import com.quavador.dca.quickInstruct.bean.HttpResultQuick;
import com.quavador.dca.quickInstruct.bean.QuickCreateRequest;
import com.quavador.dca.quickInstruct.bean.ResultBean;
import com.quavador.dui.account.AccountManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class QuickManager {

    /**
     * Package-private and set only by the constructor; all four methods enqueue calls from it.
     */
    QuickApiService quickApiService;

    public QuickManager(QuickApiService quickApiService){

        this.quickApiService = quickApiService;
    }

    /**
     * Creates an instruction from quickCreateRequest under productId and delivers the server's
     * AddQuickResult.
     */
    public Call addInstruction(String productId, QuickCreateRequest quickCreateRequest, final Callback<AddQuickResult> callback) {
        // String concatenation converts the user id to text for the userId query parameter; for
        // example 42 becomes "42".
        String userId = "" + AccountManager.getInstance().getUserId();
        // Passed as the raw Authorization header value, which is the first argument of every
        // service method.
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResultQuick<AddQuickResult>> call = quickApiService.addInstruction(accessToken,userId,productId,quickCreateRequest);
        call.enqueue(new retrofit2.Callback<HttpResultQuick<AddQuickResult>>() {
            @Override
            public void onFailure(Call<HttpResultQuick<AddQuickResult>> call, Throwable t) {
                // Skips reporting when the caller canceled the returned Call.
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResultQuick<AddQuickResult>> call, Response<HttpResultQuick<AddQuickResult>> response) {
                if (response.body() != null) {
                    // Unlike QaManager, success here is a numeric errId of 0 in the body rather
                    // than a string code.
                    if (response.body().getErrId() == 0) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        // A non-zero errId is forwarded as is, e.g. errId 1001 with errMsg
                        // "exists" calls onFailure(1001, "exists"); a body errId of 1 cannot be
                        // told apart from a transport failure.
                        callback.onFailure(response.body().getErrId(), response.body().getErrMsg());
                    }
                } else {
                    // Reached for non-successful HTTP statuses, where Retrofit leaves the body
                    // null; the HTTP code and reason phrase are reported.
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        // Returned immediately; canceling it ends the request without a failure callback.
        return call;
    }

    /**
     * Removes one instruction; the arguments are reordered into the service's order of token,
     * userId, instructionId, productId.
     */
    public Call deleteInstruction(String instructionId, String productId, final Callback<Object> callback) {
        String userId = "" + AccountManager.getInstance().getUserId();
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResultQuick<Object>> call = quickApiService.deleteInstruction(accessToken,userId,instructionId,productId);
        call.enqueue(new retrofit2.Callback<HttpResultQuick<Object>>() {
            @Override
            public void onFailure(Call<HttpResultQuick<Object>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResultQuick<Object>> call, Response<HttpResultQuick<Object>> response) {
                if (response.body() != null) {
                    if (response.body().getErrId() == 0) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(response.body().getErrId(), response.body().getErrMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }

    /**
     * Lists the current user's instructions for productId as ResultBean objects.
     */
    public Call getInstruction(String productId, final Callback<List<ResultBean>> callback) {
        String userId = "" + AccountManager.getInstance().getUserId();
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResultQuick<List<ResultBean>>> call = quickApiService.getInstruction(accessToken,userId,productId);
        call.enqueue(new retrofit2.Callback<HttpResultQuick<List<ResultBean>>>() {
            @Override
            public void onFailure(Call<HttpResultQuick<List<ResultBean>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResultQuick<List<ResultBean>>> call, Response<HttpResultQuick<List<ResultBean>>> response) {
                if (response.body() != null) {
                    if (response.body().getErrId() == 0) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(response.body().getErrId(), response.body().getErrMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }

    /**
     * Replaces the instruction's contents with quickCreateRequest; the result reaches onSuccess as
     * an untyped Object.
     */
    public Call updateInstruction(String instructionId, String productId, QuickCreateRequest quickCreateRequest, final Callback<Object> callback) {
        String userId = "" + AccountManager.getInstance().getUserId();
        String accessToken = AccountManager.getInstance().getAccessToken();
        Call<HttpResultQuick<Object>> call = quickApiService.updateInstruction(accessToken,userId,instructionId,productId,quickCreateRequest);
        call.enqueue(new retrofit2.Callback<HttpResultQuick<Object>>() {
            @Override
            public void onFailure(Call<HttpResultQuick<Object>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFailure(1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<HttpResultQuick<Object>> call, Response<HttpResultQuick<Object>> response) {
                if (response.body() != null) {
                    if (response.body().getErrId() == 0) {
                        callback.onSuccess(response.body().getResult());
                    } else {
                        callback.onFailure(response.body().getErrId(), response.body().getErrMsg());
                    }
                } else {
                    callback.onFailure(response.code(), response.message());
                }
            }
        });
        return call;
    }



}
