package com.aldeza.action.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限。requestCode 同时决定申请哪些权限，并作为 onRequestPermissionsResult 的请求码：
 * 0 拨打电话，2 相机，3 存储（读写），4 定位（蓝牙扫描需要）。
 * 权限已全部授予时立即回调 onPermissionGranted()；否则弹出系统申请框，本次不回调，
 * 用户授权后再次操作时才会回调。
 */
public class PermissionUtil {
    private static final int CODE_CALL_PHONE = 0;
    private static final int CODE_CAMERA = 2;
    private static final int CODE_STORAGE = 3;
    private static final int CODE_LOCATION = 4;

    public static void requestPermissions(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, new OnPermissionListener.Null());
    }

    public static void requestPermissions(Activity activity, int requestCode, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : getPermissions(requestCode)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
        } else {
            LogUtil.d("HTTP_TAG", "申请权限 requestCode=" + requestCode + " " + denied);
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    private static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case CODE_CALL_PHONE:
                return new String[]{Manifest.permission.CALL_PHONE};
            case CODE_CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case CODE_STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case CODE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                return new String[0];
        }
    }

    public interface OnPermissionListener {
        /**
         * 所需权限都已授予
         */
        void onPermissionGranted();

        /**
         * 空实现，调用方只覆写需要的方法
         */
        class Null implements OnPermissionListener {
            @Override
            public void onPermissionGranted() {
            }
        }
    }
}
