/*
 * Thin wrapper over the default EventBus that checks registration first, so a repeated register or
 * unregister call is skipped.
 */
package com.aldeza.action.util;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 的封装。事件以粘性事件发送，订阅者在发送之后才注册也能收到。
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(Object event) {
        // The bus keeps the latest sticky event of each class after posting, so subscribers that
        // register later and ask for sticky events still receive it.
        EventBus.getDefault().postSticky(event);
    }
}
