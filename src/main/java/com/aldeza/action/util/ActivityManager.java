/*
 * Keeps a process-wide singleton list of the activities that registered themselves. exit()
 * finishes all of them at once and leaves the list empty for the next round.
 */
package com.aldeza.action.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单独的 Activity 堆栈：只记录调用 addActivity 的页面（网页页面），exit() 把它们全部关闭。
 * 与 App 中的 Activity 列表相互独立，exit() 不会关闭其它页面，也不会结束进程。
 */
public class ActivityManager {
    private static ActivityManager instance;
    private List<Activity> activityList = new ArrayList<>();

    private ActivityManager() {
    }

    /**
     * synchronized ensures the lazy creation runs only once, even when two threads ask at the same
     * time.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * activity 放入堆栈
     */
    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list at most once, and null is ignored.
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭堆栈中的所有 activity，并清空堆栈
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
