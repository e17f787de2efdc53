/*
 * Passes an item click on to onNoDoubleItemClick only when more than DELAY ms have gone by since
 * the last click that was passed on.
 */
package com.aldeza.action.ui.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 两次条目点击间隔大于1000毫秒才相应,避免多次点击
 */
public abstract class OnNoDoubleItemClickListener implements AdapterView.OnItemClickListener {

    public static final int DELAY = 1000; // 单位毫秒
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Same debounce as OnNoDoubleClickListener: clicks within DELAY ms of the last accepted
        // click are dropped.
        if ((currentTime - lastClickTime) > DELAY) {
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent, view, position, id);
        }
    }

    /**
     * 将onItemClick替换成onNoDoubleItemClick
     */
    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
