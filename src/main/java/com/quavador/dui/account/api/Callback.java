/*
 * Reports an account call's result: data, or code and message.
 */
package com.quavador.dui.account.api;

public interface Callback<T> {

    void onSuccess(T data);

    void onFailure(int code, String errorMessage);

}
