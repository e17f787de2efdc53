/*
 * Error code is -1 for a network failure, otherwise the server's or HTTP code.
 */
package com.quavador.dui.account;

/**
 * linkAccount 的结果，在主线程回调。
 */
public interface AccountListener {

    void onSuccess();

    void onError(int code, String msg);
}
