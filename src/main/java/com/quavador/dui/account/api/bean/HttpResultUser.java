/*
 * Envelope of code, msg and data of type T; code is an int defaulting to 0, so a Gson-parsed body
 * without a code reads as success, and data may then be null.
 */
package com.quavador.dui.account.api.bean;

/**
 * 账号系统接口的返回格式 {code, msg, data}，code 为 0 表示成功。
 */
public class HttpResultUser<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
