/*
 * Supplies the auth-code input layout to BaseActivity; init adds nothing, so the screen shows only
 * that layout.
 */
package com.aldeza.action.ui.activity.login;

import android.os.Bundle;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;

public class AuthCodeInputActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_authcode_input;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }


}
