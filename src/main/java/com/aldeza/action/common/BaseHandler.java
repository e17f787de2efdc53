/*
 * A Handler base class that drops messages once its Activity has been garbage collected and
 * forwards all others to handleMessage(msg, what).
 */
package com.aldeza.action.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 持有Activity弱引用的Handler，Activity回收后不再处理消息
 */
public abstract class BaseHandler extends Handler {

    private WeakReference<Activity> mActivityWeakReference;

    public BaseHandler(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only reachability is checked, so an activity that has finished but has not yet been
        // collected still receives messages.
        if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
            return;
        }
        handleMessage(msg, msg.what);
    }

    public abstract void handleMessage(Message msg, int what);
}
