/*
 * Holds one shared cached thread pool for background work and one handler on the main looper for
 * posting work back to the UI thread.
 */
package com.aldeza.action.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在后台线程中执行
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 投递到主线程执行（总是排队，即使当前就在主线程）
     */
    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
