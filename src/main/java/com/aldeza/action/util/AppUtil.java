/*
 * Static helpers that all go through App.getContext(): the package name, whether an activity can
 * open an alipays link, a direct phone call, and the current Wi-Fi connection and its channel.
 */
package com.aldeza.action.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aldeza.action.App;

public class AppUtil {

    /**
     * LogUtil 的静态初始化会调用这里，所以这里不能打印日志
     */
    public static String getPackageName() {
        return App.getContext().getPackageName();
    }

    /**
     * 是否安装了支付宝客户端：能否处理 alipays:// 的页面
     */
    public static boolean checkAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity handles the intent, and that
        // result is read as not installed.
        ComponentName componentName = intent.resolveActivity(App.getContext().getPackageManager());
        return componentName != null;
    }

    /**
     * 直接拨打电话（需要 CALL_PHONE 权限）
     */
    public static void call(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }

    /**
     * 当前连接的 wifi 信息，getSSID() 为带引号的名称，未连接时为 "<unknown ssid>"
     */
    public static WifiInfo getConnectedWifiInfo() {
        WifiManager wifiManager = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * 当前连接的 wifi 信道，由频率换算；未知时返回 -1
     */
    public static int getConnectedWifiChannel() {
        int frequency = getConnectedWifiInfo().getFrequency();
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency < 2484) {
            // Channels 1 to 13 sit 5 MHz apart starting at 2412: a frequency of 2437 gives
            // (2437-2412)/5+1 = 6. Channel 14 at 2484 does not fit that spacing, so it is handled
            // separately above.
            return (frequency - 2412) / 5 + 1;
        } else if (frequency >= 5000 && frequency <= 5900) {
            // 5 GHz channels count 5 MHz steps from 5000, so 5180 gives 36.
            return (frequency - 5000) / 5;
        }
        return -1;
    }
}
