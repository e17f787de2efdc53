/*
 * Shows the message centre screen, which only inflates its layout and sets the top bar title.
 */
package com.aldeza.action.ui.activity.personal;

import android.os.Bundle;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.ViewUtil;

/**
 * 消息中心
 */

public class MessageActivity extends BaseActivity {

    private TopBar topBar;

    @Override
    protected int layoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("消息中心");
    }
}
