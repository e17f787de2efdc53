/*
 * Wraps the account endpoints so callers get plain data or an error code instead of Retrofit
 * responses. Each public method asks AccountApi for a Call, and the private enqueue attaches one
 * shared callback that unwraps HttpResultUser; that same Call is returned so callers can cancel
 * it.
 */
package com.quavador.dui.account.api;

import com.quavador.dui.account.api.bean.HttpResultUser;
import com.quavador.dui.account.api.bean.User;
import com.quavador.dui.account.api.bean.UserForgetPassword;
import com.quavador.dui.account.api.bean.UserLoginBean;
import com.quavador.dui.account.api.bean.UserSetPassword;
import com.quavador.dui.account.api.bean.UserVerifyBean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the AccountApi built on the account Retrofit (DcaSdk.getAccountApiClient). Each call is
 * enqueued and returns its Call. Outcomes, as in ResourceManager: code 0 gives onSuccess(data); a
 * nonzero code gives onFailure with that code and msg; no body gives onFailure with the HTTP status
 * and reason; a transport error gives onFailure(1, message); a cancelled call reports nothing.
 */
public class AccountApiClient {

    private AccountApi accountApi;

    public AccountApiClient(AccountApi accountApi) {
        this.accountApi = accountApi;
    }

    /**
     * 手机号 + 密码登录，返回云端账号和它的 token
     */
    public Call login(UserLoginBean bean, Callback<User> callback) {
        return enqueue(accountApi.login(bean), callback);
    }

    /**
     * 给手机号发送验证码
     */
    public Call verifyCode(UserVerifyBean bean, Callback<Object> callback) {
        return enqueue(accountApi.verifyCode(bean), callback);
    }

    /**
     * 凭验证码设置密码
     */
    public Call setPassword(UserSetPassword bean, Callback<Object> callback) {
        return enqueue(accountApi.setPassword(bean), callback);
    }

    /**
     * 凭验证码重置密码，返回云端账号和它的 token
     */
    public Call forgotPassword(UserForgetPassword bean, Callback<User> callback) {
        return enqueue(accountApi.forgotPassword(bean), callback);
    }

    /**
     * Returns the enqueued call itself; cancelling it suppresses any later report, because
     * onFailure checks isCanceled.
     */
    private <T> Call<HttpResultUser<T>> enqueue(Call<HttpResultUser<T>> call, final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<HttpResultUser<T>>() {
            @Override
            public void onResponse(Call<HttpResultUser<T>> call, Response<HttpResultUser<T>> response) {
                if (response.body() != null) {
                    // Code 0 delivers getData() even when it is null, so success callbacks must
                    // accept a null value, as verifyCode's Object result may be.
                    if (response.body().getCode() == 0) {
                        callback.onSuccess(response.body().getData());
                    } else {
                        callback.onFailure(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    // An HTTP error status leaves body() null, so the status and its reason phrase
                    // are reported instead, e.g. 404 with its reason.
                    callback.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<HttpResultUser<T>> call, Throwable t) {
                if (!call.isCanceled()) {
                    // Transport errors use code 1, unlike AccountManager's -1, and t.getMessage()
                    // may be null.
                    callback.onFailure(1, t.getMessage());
                }
            }
        });
        return call;
    }
}
