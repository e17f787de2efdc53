/*
 * Shows the scan-error layout and sets its top bar title from the scan_error_title string
 * resource; it has no other behaviour.
 */
package com.aldeza.action.ui.activity;

import android.os.Bundle;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.ViewUtil;

public class QRCodeScannerErrorActivity extends BaseActivity {





    @Override
    protected int layoutId() {
        return R.layout.activity_qrcode_scanner_error;
    }
    @Override
    protected void init(Bundle savedInstanceState) {

        TopBar topBar = ViewUtil.$(this, R.id.topBar);
        topBar.setTopBarTitle(R.string.scan_error_title);


    }


}
