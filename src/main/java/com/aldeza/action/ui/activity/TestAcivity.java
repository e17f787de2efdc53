/*
 * An empty activity: its layout id is 0 and init does nothing.
 */
package com.aldeza.action.ui.activity;

import android.os.Bundle;

import com.aldeza.action.ui.base.BaseActivity;

public class TestAcivity extends BaseActivity {
    @Override
    protected int layoutId() {
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }
}
