/*
 * OkHttp interceptor that adds JSON Content-Type and Accept headers, plus an Auth-token header
 * when a token was given, to every request before passing it on. addHeader appends, so same-named
 * headers already on the request are kept alongside the new ones.
 */
package com.quavador.dui.account.api;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptor implements Interceptor {

    private String authToken;

    public AuthHeaderInterceptor(@NonNull String authToken) {
        this.authToken = authToken;
    }

    private Request addHeaders(@NonNull Request request) {
        Request.Builder builder = request.newBuilder();
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");
        if (authToken != null) {
            builder.addHeader("Auth-token", authToken);
        }
        return builder.build();
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = addHeaders(chain.request());
        return chain.proceed(request);
    }

}
