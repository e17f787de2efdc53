/*
 * Generic envelope for QA responses: a string status code, a message, and a payload typed by T.
 */
package com.quavador.dca.qa.bean;

/**
 * QA 接口的返回格式。code 为字符串，"200" 表示成功。
 */
public class HttpResult<T> {

    /**
     * The code is kept as a string, so success is compared as the text "200", not as a number.
     */
    private String code;
    private String msg;
    private T result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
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
