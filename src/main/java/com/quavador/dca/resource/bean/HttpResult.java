/*
 * Generic envelope of code, msg and a result of type T, with plain accessors and no checks, so
 * callers test getCode() against 0 before trusting getResult().
 */
package com.quavador.dca.resource.bean;

import java.io.Serializable;

/**
 * 资源接口的返回格式 {code, msg, result}，code 为 0 表示成功。
 * Sibling of HttpResult2, which reads the same accessors from errcode/errmsg/data.
 */
public class HttpResult<T> implements Serializable {

    /**
     * A primitive with default 0, so an object whose code was never set looks like a success.
     */
    private int code;
    private String msg;
    private T result;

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

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
