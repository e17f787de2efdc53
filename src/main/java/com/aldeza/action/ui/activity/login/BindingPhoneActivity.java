/*
 * Supplies the phone-binding layout to BaseActivity; init is empty, so the screen shows only that
 * layout with no wiring.
 */
package com.aldeza.action.ui.activity.login;

import android.os.Bundle;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;

public class BindingPhoneActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }
}
