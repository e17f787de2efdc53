package com.quavador.dca;

/**
 * 请求结果回调：成功时返回数据，失败时返回错误码和错误信息。
 * Same shape as the account package's Callback, which it reuses.
 */
public interface Callback<T> extends com.quavador.dui.account.api.Callback<T> {
}
