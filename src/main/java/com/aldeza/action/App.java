/*
 * Holds process-wide state for the app. onCreate records the instance behind the static getContext
 * accessor, caches the screen size in pixels, and fills the shared Intent_data fields from
 * resources and saved preferences before initializing DcaSdk. Activities register through
 * addActivity and removeActivity so that exit can finish every one still open. Intent_data is a
 * set of static fields that pages read and write directly to pass data without intents, so any
 * page sees the last value written by any other.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.aldeza.action.entity.H5toNativeEntity;
import com.aldeza.action.entity.QRCodeResultEntity;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.util.SPUtil;
import com.quavador.dca.DcaSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Application：全局Context、屏幕宽高、打开的Activity列表，以及页面之间共享的数据
 */
public class App extends Application {

    /**
     * Set in onCreate, so getContext returns null only before the Application has been created;
     * BluetoothManager.openBluetooth uses it to start an activity.
     */
    private static App instance;
    /**屏幕宽高(px)*/
    public int width;
    public int height;
    /**
     * Keeps insertion order without duplicates, because addActivity checks contains before adding.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Width and height are read only here, so they keep the values from startup.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        Intent_data.service_agreement = getString(R.string.service_agreement);
        Intent_data.privacy_agreement = getString(R.string.privacy_agreement);
        // 恢复登录时保存的token（退出登录/下线时已删除），之后的请求继续使用
        Intent_data.token = (String) SPUtil.get("token", null);
        // isTan just mirrors whether a saved token exists; a missing preference leaves token null
        // and isTan false, which skips the refresh below.
        Intent_data.isTan = Intent_data.token != null;
        if (Intent_data.isTan) {
            // 商城cookie与uid不保存，按恢复的token重新获取
            LoginActivity.getTokenByUid();
        }
        // 语音云SDK：必须在主线程、在第一次get*Manager()之前初始化
        DcaSdk.initialize(this, getPackageName());
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有页面，退出应用
     */
    public void exit() {
        // The loop runs over a copy so that any removeActivity call made while activities finish
        // cannot change the list being iterated.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        // Clearing after the loop drops every reference, even for activities that never call
        // removeActivity.
        activityList.clear();
    }

    /**
     * 分享/第三方登录SDK初始化（用户勾选同意协议后才调用）；本工程的分享SDK替身无需配置
     */
    public void egInitUmengOld() {
    }

    /**
     * 页面之间共享的数据
     */
    public static class Intent_data {
        public static String token;
        public static String tokenPhone;
        public static String cookie;
        public static String uid;
        public static String manufactureSecret;
        /**
         * SelectedDeviceID and time start as empty strings rather than null, so readers can call
         * string methods on them before anything is assigned.
         */
        public static String SelectedDeviceID = "";
        public static String EquipmentType;
        public static String uuid;
        public static String modle;
        public static String deviceName;
        public static String cid;
        public static String ssid;
        public static String ssidPassword;
        public static String device_address;
        public static String service_agreement;
        public static String privacy_agreement;
        public static String time = "";

        public static boolean isTan;
        public static boolean isauthorized;
        public static boolean isToRefresh;
        public static boolean isToMianActivity;

        public static UserInfoEntity.DataBean currentLoginUser;
        public static H5toNativeEntity h5toNativeEntity;
        public static MyDeviceEntity.DataBean deviceInfo;
        public static QRCodeResultEntity.DataBean qrCodeResultEntity;

        /**
         * Live Activity references let a later page in a flow reach an earlier one and finish it;
         * a reference stays until something overwrites or clears it.
         */
        public static Activity wifiConfigActivity;
        public static Activity deviceBluePairingActivity;
        public static Activity newDeviceBluePairingActivity;
        public static Activity deviceListActivity;
        public static Activity deviceKindActivity;
        public static Activity myDeviceActivity;
        public static Activity deviceInfoActivity;
        public static Activity newFirmwareUpgradeActivity;
    }
}
