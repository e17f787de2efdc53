/*
 * Shows the second connection-guide step, where a double-click-guarded Next button opens
 * WifiConfigActivity and closes this screen.
 */
package com.aldeza.action.ui.activity.device;

import android.os.Bundle;
import android.view.View;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.ViewUtil;

public class DeviceGuideTwoActivity extends BaseActivity {

    private TopBar topBar;
    /**
     * The double-click guard keeps rapid taps from opening more than one WifiConfigActivity.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btnNext:
                    startActivity(WifiConfigActivity.class);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected int layoutId() {
        return R.layout.activity_device_guide_two;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.btnNext);
        this.topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("连接向导");
    }
}
