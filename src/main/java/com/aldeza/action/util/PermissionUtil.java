/*
 * Checks a fixed set of permissions for each request code. It either calls the listener at once or
 * parks it in pending under that code until the system result arrives. onRequestPermissionsResult
 * removes the parked listener and calls it only when every result is granted. The map is static,
 * so a listener whose request never gets a result stays held, and a second request with the same
 * code replaces the first.
 */
package com.aldeza.action.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限。requestCode 同时决定申请哪些权限，并作为 onRequestPermissionsResult 的请求码：
 * 0 拨打电话，2 相机，3 存储（读写），4 定位（蓝牙扫描需要）。
 * 权限已全部授予时立即回调 onPermissionGranted()；否则弹出系统申请框，用户全部授权后
 * 由 BaseActivity.onRequestPermissionsResult 转到 onRequestPermissionsResult 再回调。
 */
public class PermissionUtil {
    private static final int CODE_CALL_PHONE = 0;
    private static final int CODE_CAMERA = 2;
    private static final int CODE_STORAGE = 3;
    private static final int CODE_LOCATION = 4;
    /**
     * 等待系统申请框结果的回调，按 requestCode 保存
     */
    private static final Map<Integer, OnPermissionListener> pending = new HashMap<>();

    public static void requestPermissions(Activity activity, int requestCode) {
        // The empty listener lets callers trigger the request and ignore the outcome.
        requestPermissions(activity, requestCode, new OnPermissionListener.Null());
    }

    public static void requestPermissions(Activity activity, int requestCode, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        // An unknown code maps to no permissions, so the list stays empty and the listener fires
        // at once.
        for (String permission : getPermissions(requestCode)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // A null listener is skipped here; on the other branch it is stored as null, so the
            // later result returns early.
            if (listener != null) {
                listener.onPermissionGranted();
            }
        } else {
            LogUtil.d("HTTP_TAG", "申请权限 requestCode=" + requestCode + " " + denied);
            pending.put(requestCode, listener);
            // Only the still-missing permissions are requested, so the result arrays cover only
            // those.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 系统申请框的结果：本次申请的权限全部授予时回调等待中的 onPermissionGranted()，否则不回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener = pending.remove(requestCode);
        // An empty result array, which the system delivers when the request is interrupted, is
        // treated as not granted.
        if (listener == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.onPermissionGranted();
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
