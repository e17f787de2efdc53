/*
 * Shows the WiFi scanning layout through the layoutId hook; init adds no setup, so the screen
 * holds only what that layout declares.
 */
package com.aldeza.action.ui.activity.device;

import android.os.Bundle;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;

/**
 * @Description: WiFi扫描
 */
public class DeviceWifiScanningActivity extends BaseActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_device_wifi_scanning;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }
}
