/*
 * Success carries the authorization code string; failure carries only a message, with no numeric
 * code.
 */
package com.quavador.dui.account;

/**
 * OAuthManager.requestAuthCode 的结果，在 OkHttp 回调线程上调用。
 */
public interface OAuthCodeListener {

    void onSuccess(String authCode);

    void onError(String msg);
}
