/*
 * Requests an OAuth authorization code using PKCE: callers make a verifier with genCodeVerifier,
 * derive its S256 challenge with genCodeChallenge, and pass the challenge to requestAuthCode. That
 * method sends a GET to the authorization endpoint through the account HTTP client, expects a 302
 * reply, and reads the code from its Location header. Results go to the one listener set by
 * setOAuthListener, so it should be set before a request is made; OkHttp calls back on its own
 * background thread. One shared instance from getInstance holds the in-flight call, so a new
 * request cancels the previous one.
 */
package com.quavador.dui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.util.OAuthUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 授权码模式。 获取授权码
 * <p>
 * 使用 OkHttp3 组件，从 302 跳转中获取授权码
 */
public class OAuthManager {
    /**
     * Most recently enqueued request, kept so the next requestAuthCode can cancel it before
     * starting another.
     */
    private Call call;

    /**
     * volatile is needed for the double-checked locking below, so other threads see a fully
     * constructed instance.
     */
    private static volatile OAuthManager instance = null;
    /**
     * Shared by every request; replacing it while a request is pending sends that request's result
     * to the new listener.
     */
    private OAuthCodeListener listener;

    private OAuthManager() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static OAuthManager getInstance() {
        if (instance == null) {
            synchronized (OAuthManager.class) {
                if (instance == null) {
                    instance = new OAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * 生成 code challenge
     * 客户端生成的用于发送认证请求。授权服务器利用该 code challenge 验证客户端的授权码请求是否合法
     *
     * @param codeVerifier
     */
    public String genCodeChallenge(String codeVerifier) {
        // The challenge is the unpadded URL-safe Base64 of the verifier's SHA-256, matching
        // code_challenge_method=S256; the same verifier is what later redeems the code.
        return OAuthUtil.codeChallengeFor(codeVerifier);
    }

    /**
     * 生成 code verifier
     * 客户端生成的用于验证认证请求。业务站点获取授权码后，通过该 code verifier 换取 access token
     */
    public String genCodeVerifier() {
        // 32 random bytes encode to a 43-character string.
        return OAuthUtil.randomVerifier();
    }

    public void requestAuthCode(String codeChallenge, final String redirectUri, String clientId) {
        String openId = AccountManager.getInstance().getUserId() + "";
        // A cancelled call ends in onFailure with isCanceled true, so the superseded request never
        // reaches the listener.
        if (call != null) {
            call.cancel();
        }
        // Scopes are always the single value "all", so the check below always passes and
        // scopesString is "all"; several scopes would be joined with spaces.
        String[] scopes = new String[1];
        scopes[0] = "all";
        String scopesString = "";
        if (scopes != null && scopes.length > 0) {
            scopesString = TextUtils.join(" ", scopes);
        }
        // Values are concatenated without URL encoding, so clientId, redirectUri and codeChallenge
        // must already be URL-safe.
        String url = AccountConstants.GET_CODE_API + "?response_type=code&client_id=" + clientId + "&redirect_uri=" + redirectUri + "&scope=" + scopesString + "&state=quavador_oauth_demo&code_challenge=" + codeChallenge + "&code_challenge_method=S256";
        final Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").addHeader("openID", openId).build();
        call = DcaSdk.getAccountHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("OAuthManager", e.getMessage());
                // Cancellation from an earlier requestAuthCode also lands here and is only logged.
                if (call.isCanceled()) {
                    Log.d("OAuthManager", "user cancelled");
                } else {
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("OAuthManager", "onResponse " + response);
                Headers headers = response.headers();
                int code = response.code();
                Log.d("OAuthManager", "response.code()==" + code);
                // string() reads and closes the body, so it is read once and reused in the error
                // message below.
                String body = response.body().string();
                Log.d("OAuthManager", "body : " + body);
                // Only a 302 carries the code; any other status goes to onError as status and
                // body, e.g. "400 : {...}".
                if (code == 302) {
                    String location = headers.get("Location");
                    Log.d("OAuthManager", "location : " + location);
                    // A Location that does not start with redirectUri gives no callback at all, as
                    // does an empty query at 105.
                    if (location.startsWith(redirectUri)) {
                        // Strips the redirect prefix: with redirectUri R, a Location of
                        // "R?code=abc&state=s" leaves "code=abc&state=s".
                        String query = location.replace(redirectUri + "?", "");
                        Bundle extras = OAuthUtil.parseQueryString(query);
                        if (extras == null || extras.isEmpty()) {
                            Log.d("OAuthManager", "empty value");
                        } else {
                            if (extras.containsKey("error")) {
                                String error = extras.getString("error");
                                Log.e("OAuthManager", "error:" + error);
                                String errorDesc = null;
                                if (extras.containsKey("error_description")) {
                                    errorDesc = extras.getString("error_description");
                                    Log.e("OAuthManager", "error_description:" + errorDesc);
                                }
                                // error_description is preferred; when absent or empty, the bare
                                // error value is reported instead.
                                if (TextUtils.isEmpty(errorDesc)) {
                                    errorDesc = error;
                                }
                                if (listener != null) {
                                    listener.onError(errorDesc);
                                }
                            } else {
                                // Bundle.getString returns null for a missing key, so onSuccess
                                // can receive null.
                                final String authCode = extras.getString("code");
                                String state = extras.getString("state");
                                if (listener != null) {
                                    listener.onSuccess(authCode);
                                }
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(code + " : " + body);
                    }
                }
            }
        });
    }

    public void setOAuthListener(OAuthCodeListener listener) {
        this.listener = listener;
    }
}
