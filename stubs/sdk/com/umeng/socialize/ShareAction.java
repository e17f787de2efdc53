// Stand-in for the Umeng share/login SDK (com.umeng.socialize): not served by any Maven repository here; answers as a signed-in platform would.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * share() records the action in {@link #shared} and reports onStart then onResult to the callback
 * on the main thread.
 */
public class ShareAction {

    /**
     * Every action shared so far, oldest first.
     */
    public static final List<ShareAction> shared = Collections.synchronizedList(new ArrayList<ShareAction>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        shared.add(this);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(platform);
                    callback.onResult(platform);
                }
            });
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    /**
     * The UMImage or UMWeb given to withMedia, or null.
     */
    public Object getMedia() {
        return media;
    }
}
