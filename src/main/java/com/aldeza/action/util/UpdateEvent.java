/*
 * Immutable event that carries only an integer code, set at construction.
 */
package com.aldeza.action.util;

/**
 * 刷新事件，code 1 = 改绑手机后刷新个人资料
 */
public class UpdateEvent {
    private int code;

    public UpdateEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
