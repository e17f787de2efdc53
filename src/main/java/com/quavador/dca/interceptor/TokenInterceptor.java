/*
 * Watches each reply for a token-expired code in its JSON body. On a match, it refreshes the
 * access token through AccountManager and sends the request again once with the new token. The
 * refresh blocks the calling network thread for up to ten seconds. If no token is available
 * afterwards and the account is not logged in, the SDK's need-login listener is posted through a
 * Handler and the first reply is returned. Because the body is read for the check, every path
 * except the retry returns a copy rebuilt from the read text.
 */
package com.quavador.dca.interceptor;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.AccountManager;
import com.quavador.dui.account.RefreshTokenListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * new Handler() binds to the Looper of the thread that creates this interceptor, so the need-login
 * callback runs on that thread, and construction needs a thread with a Looper.
 */
public class TokenInterceptor implements Interceptor {
    //需要刷新access_token

    private Handler mainHandler = new Handler();

    /**
     * Turns the asynchronous refreshToken into a blocking call. The latch is released by either
     * callback, and whatever token is stored afterwards is returned. After a timeout that may
     * still be the old token, or an empty one once it has been cleared.
     */
    private String refreshAccessToken() {
        final CountDownLatch latch = new CountDownLatch(1);
        AccountManager.getInstance().refreshToken(new RefreshTokenListener() {
            @Override
            public void onError(int errCode, String msg) {
                //遇到这两个错误码时清除本地token
                if (errCode == 103602 || errCode == 4011) {
                    AccountManager.getInstance().clearToken();
                }
                latch.countDown();
            }

            @Override
            public void onSuccess() {
                latch.countDown();
            }
        });

        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return AccountManager.getInstance().getAccessToken();
    }

    //根据服务端返回的code码判断是否需要刷新token
    private boolean isTokenInvalid(String body) {
        boolean isInvalid = false;
        Log.i("TokenInterceptor", "body : " + body);
        // Bodies that are not a JSON object throw JSONException and count as valid. optString
        // turns a numeric code into text, so {"code":401} and {"code":"401"} both match.
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("code")) {
                String code = jsonObject.optString("code", "");
                if (code.equals("103108")
                        || code.equals("103601")
                        || code.equals("4011")
                        || code.equals("401")) {
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isInvalid;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        MediaType mediaType = response.body().contentType();

        // string() consumes the body, which can be read only once, so the text is kept here to
        // rebuild the response later.
        String responseStr = response.body().string();

        if (isTokenInvalid(responseStr)) {
            Log.i("TokenInterceptor", "静默自动刷新Token,然后重新请求数据");
            //静默自动刷新token
            String lastToken = refreshAccessToken();
            //刷新后，检查token有效性
            if (TextUtils.isEmpty(lastToken)) {
                //AccessToken还是空
                //检查账号是否登录
                if (!AccountManager.getInstance().isLogined() && DcaSdk.getOnNeedLoginListener() != null) {
                    //需要跳转至登陆界面了 ，授权失败
                    Log.e("TokenInterceptor", "需要登录哦");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DcaSdk.getOnNeedLoginListener().onNeedLogin();
                        }
                    });
                }
                //body已经读取过，需要用读取的数据重新构建响应
                return response.newBuilder()
                        .body(ResponseBody.create(mediaType, responseStr))
                        .build();
            }

            //刷新后token不为空的时候，就可以用token再次请求数据了
            Request retryRequest = chain.request()
                    .newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", lastToken)
                    .build();
            // The retried reply is returned without another check, so this interceptor retries a
            // request at most once.
            return chain.proceed(retryRequest);
        }
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, responseStr))
                .build();
    }
}
