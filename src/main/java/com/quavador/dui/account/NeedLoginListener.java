/*
 * Single callback with no arguments; onNeedLogin carries no reason or code.
 */
package com.quavador.dui.account;

/**
 * 需要重新登录时回调（token 无法刷新且未登录）。
 */
public interface NeedLoginListener {

    void onNeedLogin();
}
