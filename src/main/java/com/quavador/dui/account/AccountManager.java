/*
 * Keeps one process-wide account (userId, access token, refresh token) in volatile fields,
 * mirrored to a preferences file. linkAccount and refreshToken each build a JSON body and pass it
 * to requestTokens, which posts it asynchronously, parses the envelope, calls saveTokens on
 * success and only then posts the outcome to the main thread. Stored values are loaded once, when
 * getInstance first builds the object, so DcaSdk needs its context by then or persisted tokens are
 * not restored.
 */
package com.quavador.dui.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.api.bean.HttpResultUser;
import com.quavador.dui.account.api.bean.User;
import com.quavador.dui.account.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云端账号：保存 userId 和 access/refresh token。
 * <p>
 * linkAccount 用应用自己的 uid/cookie 换取云端账号，refreshToken 用 refresh token 换新的 access
 * token。Both POST JSON to AccountConstants.API_GW_PREFIX through the account client
 * (DcaSdk.initialize must have run) and answer {code, msg, data:User}, code 0 = ok. The tokens
 * are stored before the listener is posted to the main thread, and kept in PrefsUtil when DcaSdk
 * has a context.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";

    /**
     * 关联账号，请求体 {uid, cookie, manufactureSecret}
     */
    private static final String LINK_ACCOUNT_PATH = "/internal/external/mobileApp/linkAccount";

    /**
     * 刷新 token，请求体 {userId, refreshToken}
     */
    private static final String REFRESH_TOKEN_PATH = "/internal/external/mobileApp/refreshToken";

    /**
     * Shared by the constructor, saveTokens and clearToken; renaming it leaves earlier stored
     * tokens unread.
     */
    private static final String PREFS_FILE = "dca_account";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * object.
     */
    private static volatile AccountManager instance = null;

    /**
     * Bound to the main looper, so every listener callback lands on the main thread whatever
     * thread OkHttp answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile because saveTokens writes these on an OkHttp thread while getters run elsewhere;
     * each field is visible at once, but the three are not updated as one unit.
     */
    private volatile String userId;
    private volatile String accessToken;
    private volatile String refreshToken;

    /**
     * With no context the fields stay null rather than ""; getters then return null and isLogined
     * returns false.
     */
    private AccountManager() {
        Context context = DcaSdk.getContext();
        if (context != null) {
            // Missing keys come back as the "" default, so a fresh install reads as logged out.
            userId = (String) PrefsUtil.getPref(context, PREFS_FILE, "userId", "");
            accessToken = (String) PrefsUtil.getPref(context, PREFS_FILE, "accessToken", "");
            refreshToken = (String) PrefsUtil.getPref(context, PREFS_FILE, "refreshToken", "");
        }
    }

    /**
     * The unsynchronized read skips locking once built; the second check stops two racing threads
     * from each constructing one.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 有 refresh token 即视为已登录（还能刷新 access token）
     */
    public boolean isLogined() {
        // A null or "" refresh token means not logged in, even while an access token is still
        // held.
        return !TextUtils.isEmpty(refreshToken);
    }

    /**
     * Clears both tokens in memory and storage but keeps userId, so a later refreshToken sends a
     * body with no refreshToken key.
     */
    public void clearToken() {
        accessToken = null;
        refreshToken = null;
        Context context = DcaSdk.getContext();
        if (context != null) {
            PrefsUtil.putPref(context, PREFS_FILE, "accessToken", "");
            PrefsUtil.putPref(context, PREFS_FILE, "refreshToken", "");
        }
    }

    /**
     * 用应用账号（uid + cookie）关联云端账号。A null value leaves its key out of the body.
     */
    public void linkAccount(String uid, String cookie, String manufactureSecret, AccountListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("cookie", cookie);
            body.put("manufactureSecret", manufactureSecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put threw, the body still goes out with the keys put before it.
        requestTokens(LINK_ACCOUNT_PATH, body, listener);
    }

    /**
     * Sends the stored userId and refresh token; the listener is adapted to AccountListener so
     * both flows share requestTokens and its error codes.
     */
    public void refreshToken(final RefreshTokenListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("refreshToken", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestTokens(REFRESH_TOKEN_PATH, body, new AccountListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /**
     * POSTs body to path and stores the User in the answer. Errors: -1 with the message for an
     * I/O failure; the envelope's code and msg when code is not 0; otherwise the HTTP status and
     * the body text.
     */
    private void requestTokens(final String path, JSONObject body, final AccountListener listener) {
        // The prefix is read on every call, so a setEnv made after getInstance still takes effect
        // here.
        Request request = new Request.Builder()
                .url(AccountConstants.API_GW_PREFIX + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        DcaSdk.getAccountHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, path + " failed: " + e.getMessage());
                postError(listener, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                // string() reads and closes the whole body, so it is read once and reused for
                // parsing and for the error text.
                String text = response.body().string();
                HttpResultUser<User> result = null;
                try {
                    // An empty body parses to null instead of throwing, and the null check below
                    // reports it.
                    result = new Gson().fromJson(text, new TypeToken<HttpResultUser<User>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    Log.e(TAG, path + " unreadable answer: " + e.getMessage());
                }
                // Three failures: no parsable result, code 0 without data, or a nonzero code; only
                // the last reports the envelope's code and msg. Example: HTTP 200 with
                // {"code":0,"msg":"ok"} gives onError(200, that whole text).
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    boolean coded = result != null && result.getCode() != 0;
                    postError(listener, coded ? result.getCode() : httpCode, coded ? result.getMsg() : text);
                    return;
                }
                // Tokens are saved before the success post, so a listener reading getAccessToken
                // sees the new value.
                saveTokens(result.getData());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * A refresh answer may leave out userId or refreshToken; the stored ones are kept then.
     */
    private void saveTokens(User user) {
        // Only non-empty userId and refresh token replace the stored ones, while the access token
        // is always replaced, even by null.
        if (!TextUtils.isEmpty(user.getUserId())) {
            userId = user.getUserId();
        }
        if (!TextUtils.isEmpty(user.getRefreshToken())) {
            refreshToken = user.getRefreshToken();
        }
        accessToken = user.getAccessToken();
        Context context = DcaSdk.getContext();
        if (context != null) {
            // Nulls are written as "", matching the constructor's default, so a cleared value and
            // a missing one read the same.
            PrefsUtil.putPref(context, PREFS_FILE, "userId", userId == null ? "" : userId);
            PrefsUtil.putPref(context, PREFS_FILE, "accessToken", accessToken == null ? "" : accessToken);
            PrefsUtil.putPref(context, PREFS_FILE, "refreshToken", refreshToken == null ? "" : refreshToken);
        }
    }

    /**
     * Posted instead of called directly, so errors reach the listener on the main thread just as
     * successes do.
     */
    private void postError(final AccountListener listener, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, msg);
            }
        });
    }
}
