/*
 * Signs calls to the gateway: when an API secret is set and the URL contains
 * AccountConstants.API_GW_PREFIX, it adds sig, apikey, timestamp and nonce to the query string.
 * Every request, signed or not, gets JSON Accept and Content-Type headers before it proceeds.
 */
package com.quavador.dca.interceptor;

import android.text.TextUtils;

import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.AccountConstants;
import com.quavador.dui.account.util.OAuthUtil;

import java.io.IOException;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request=chain.request();
        HttpUrl url=request.url();
        String urlText=request.url().toString();
        // TreeMap iterates in key order, so the signed set is always apikey, nonce, timestamp
        // whatever the insertion order. The request's own query and body are not part of it.
        TreeMap<String, String> params = new TreeMap<>();
        String apiKey= DcaSdk.getAppId();
        String apiSecret=DcaSdk.getApiSecret();

        if(!TextUtils.isEmpty(apiSecret) && urlText.contains(AccountConstants.API_GW_PREFIX)){//处理新网关
            String timestamp=String.valueOf(System.currentTimeMillis());
            String nonce=UUID.randomUUID().toString();
            params.put("apikey",apiKey);
            params.put("nonce",nonce);
            params.put("timestamp",timestamp);
            String sig= OAuthUtil.sign(params,apiSecret);
            // sig is added as already encoded, while the builder encodes the other three. Existing
            // query parameters stay in front.
            url=request.url().newBuilder()
                    .addEncodedQueryParameter("sig",sig)
                    .addQueryParameter("apikey",apiKey)
                    .addQueryParameter("timestamp",timestamp)
                    .addQueryParameter("nonce",nonce)
                    .build();
        }

        Request newRequest=request.newBuilder().addHeader("Accept","application/json").addHeader("Content-Type","application/json")
                .url(url)
                .build();

        return chain.proceed(newRequest);
    }
}
