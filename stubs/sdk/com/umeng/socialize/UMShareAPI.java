// Stand-in for the Umeng share/login SDK (com.umeng.socialize): not served by any Maven repository here; answers as a signed-in platform would.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Every platform counts as installed, and getPlatformInfo answers with a fixed test identity per
 * platform (values "test-<platform>-..."), posted to the main thread: onStart, then onComplete.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareConfig shareConfig;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void setShareConfig(UMShareConfig config) {
        this.shareConfig = config;
    }

    /**
     * A null platform (nothing chosen) is reported through onError.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (platform == null) {
                    listener.onError(null, 0, new IllegalArgumentException("no platform"));
                } else {
                    listener.onComplete(platform, 0, identityOf(platform));
                }
            }
        });
    }

    /**
     * The keys the login callers read: QQ access_token/openid/appid, WeChat access_token/openid,
     * Sina accessToken/uid; every platform gets all of them plus name.
     */
    private static Map<String, String> identityOf(SHARE_MEDIA platform) {
        String p = "test-" + platform.name().toLowerCase();
        Map<String, String> data = new HashMap<>();
        data.put("access_token", p + "-access-token");
        data.put("accessToken", p + "-access-token");
        data.put("openid", p + "-openid");
        data.put("uid", p + "-uid");
        data.put("appid", p + "-appid");
        data.put("name", p + "-user");
        return data;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
