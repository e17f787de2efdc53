/*
 * Sends and receives in-process broadcasts through one LocalBroadcastManager, created from the
 * application context when the class loads. Senders post a bare Intent that carries only an
 * action. Receivers are registered against Constant.ACTION.INTENT_FILTER, so they get only the
 * actions that filter matches, and must be unregistered with the same instance.
 */
package com.aldeza.action.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.aldeza.action.App;
import com.aldeza.action.common.Constant;

public class BroadcastUtil {
    private static LocalBroadcastManager instance = LocalBroadcastManager.getInstance(App.getContext());

    public static void sendLocalBroadcast(String action) {
        instance.sendBroadcast(new Intent(action));
    }

    public static void registerReceiver(BroadcastReceiver receiver) {
        instance.registerReceiver(receiver, Constant.ACTION.INTENT_FILTER);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        instance.unregisterReceiver(receiver);
    }
}
