/*
 * Mutable generic holder that pairs an error id and message with a typed result. It only stores
 * and prints the three values, with no check that errId and result agree with each other.
 */
package com.quavador.dca.quickInstruct.bean;

public class HttpResultQuick<T> {

    private int errId;
    private T result;
    private String errMsg;

    public int getErrId() {
        return errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getResult() {
        return result;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "HttpResultQuick{" +
                "errId=" + errId +
                ", result=" + result +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
