/*
 * Shows why a Bluetooth device binding failed and offers the next step. Intent extras choose
 * between two layouts. Type "1" shows an error label with Later and Try buttons; any other type
 * shows the device name with an OK button. Button clicks go through a single no-double-click
 * listener.
 */
package com.aldeza.action.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.ui.activity.device.NewDeviceBlueScanningActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

/**
 * 绑定设备（蓝牙）失败 提示界面
 */
public class DeviceBindFailureActivity extends BaseActivity {

    /**
     * Visibility of these views is set only when extras exist; otherwise the layout's defaults
     * apply.
     */
    private TextView tvErrorInfo, tvErrorContent, deviceTv, tvLater, tvTry,tvOk;

    /**
     * This default survives only when the Intent has no extras at all. If extras exist but lack
     * the key, the text becomes empty instead.
     */
    private String error="网络错误";
    @Override
    protected int layoutId() {
        return R.layout.activity_device_bind_failure;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init(Bundle savedInstanceState) {
        tvErrorInfo = ViewUtil.$(mActivity, R.id.tvErrorInfo);
        tvErrorContent = ViewUtil.$(mActivity, R.id.tvErrorContent);
        deviceTv = ViewUtil.$(mActivity, R.id.deviceTv);
        tvLater = ViewUtil.$(mActivity, R.id.tvLater);
        tvTry = ViewUtil.$(mActivity, R.id.tvTry);
        tvOk = ViewUtil.$(mActivity, R.id.tvOk);
        if (getIntent() != null&&getIntent().getExtras() != null) {
            error = getIntent().getExtras().getString("BIND_DEVICE_FAILURE_ERROR","");

            // Any value other than "1", including a missing extra, selects the device-name and OK
            // layout.
            if ("1".equals(getIntent().getStringExtra("BIND_DEVICE_FAILURE_TYPE"))) {
                tvErrorInfo.setVisibility(View.VISIBLE);
                deviceTv.setVisibility(View.GONE);
                tvLater.setVisibility(View.VISIBLE);
                tvTry.setVisibility(View.VISIBLE);
                tvOk.setVisibility(View.GONE);
            }else{
                tvErrorInfo.setVisibility(View.GONE);
                deviceTv.setVisibility(View.VISIBLE);
                tvLater.setVisibility(View.GONE);
                tvTry.setVisibility(View.GONE);
                tvOk.setVisibility(View.VISIBLE);
            }
        }
        // Filled from the global App.Intent_data whether or not the view is visible, so those
        // fields must be set before this screen opens.
        deviceTv.setText(App.Intent_data.deviceName + "-" + App.Intent_data.modle);
        //设置错误原因类型
        tvErrorInfo.setText("（错误类型：绑定失败）");
        tvErrorContent.setText(error);
        // One listener serves all four ids and dispatches on the view id in onNoDoubleClick.
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener,
                R.id.tvLater, R.id.tvTry, R.id.look_video,R.id.tvOk);
        StauBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StauBarUtil.setTranslucentStatus(this);
        //设置状态栏使用深色文字图标风格, 避免在浅色背景上看不清
        if (!StauBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果深色风格设置失败, 状态栏使用白色
            StauBarUtil.setStatusBarColor(this, Color.WHITE);
        }
    }


    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tvLater:
                    finish();
                    break;
                case R.id.tvTry:
                    // Restarts Bluetooth scanning and closes this screen, so it is not left on the
                    // back stack.
                    startActivity(NewDeviceBlueScanningActivity.class);
                    finish();
                    break;
                case R.id.tvOk:
                    // Closes this screen and returns to the main screen.
                    finish();
                    startActivity(MainActivity.class);
                    break;
            }
        }
    };
}
