/*
 * Same two outcomes as AccountListener, declared error first; refreshToken forwards its calls to
 * this interface unchanged.
 */
package com.quavador.dui.account;

/**
 * refreshToken 的结果，在主线程回调。Error codes 103602 and 4011 mean the refresh token is no
 * longer valid (TokenInterceptor clears the tokens on them).
 */
public interface RefreshTokenListener {

    void onError(int code, String msg);

    void onSuccess();
}
