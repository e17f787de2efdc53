/*
 * Models one reply envelope with an error code, a message and a payload of type T. The fields are
 * named errcode, errmsg and data, but the accessors expose them as code, msg and result.
 */
package com.quavador.dca.resource.bean;

import java.io.Serializable;

/**
 * 第二种返回格式 乐听云端的数据格式用这一种格式解析
 */
public class HttpResult2<T> implements Serializable {
    private int errcode;
    private String errmsg;
    private T data;

    public int getCode() {
        return errcode;
    }

    public void setCode(int code) {
        this.errcode = code;
    }

    public String getMsg() {
        return errmsg;
    }

    public void setMsg(String msg) {
        this.errmsg = msg;
    }

    public T getResult() {
        return data;
    }

    public void setResult(T result) {
        this.data = result;
    }
}
