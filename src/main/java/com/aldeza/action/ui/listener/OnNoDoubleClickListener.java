/*
 * Runs a subclass's onNoDoubleClick only when more than DELAY milliseconds have passed since the
 * last accepted click. Rejected clicks do not reset the timer.
 */
package com.aldeza.action.ui.listener;

import android.view.View;

/**
 * 两次点击间隔大于1000毫秒才相应,避免多次点击
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {

    public static final int DELAY = 1000; // 单位毫秒
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > DELAY) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    /**
     * 将onClick替换成onNoDoubleClick
     */
    public abstract void onNoDoubleClick(View v);
}
