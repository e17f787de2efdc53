/*
 * Turns the system Bluetooth adapter on, does nothing when there is no adapter or it is already
 * on, and shows the system enable prompt when a direct enable is refused.
 */
package com.aldeza.action.common.devcieUtil.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.aldeza.action.App;

/**
 * 打开系统蓝牙
 */
public class BluetoothManager {

    /**
     * Turns Bluetooth on directly; where the system refuses that (Android 13+), its own
     * "turn on Bluetooth" prompt is shown instead.
     */
    @SuppressLint("MissingPermission")
    public static void openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.isEnabled()) {
            return;
        }
        if (!adapter.enable()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // App.getContext is not an Activity, and starting an activity from a non-activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        }
    }
}
