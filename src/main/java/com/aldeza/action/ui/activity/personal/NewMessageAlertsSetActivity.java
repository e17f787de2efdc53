/*
 * Shows four on/off switches for message alerts (detail, do not disturb, sound and vibration) and
 * stores each one in preferences. init loads the stored values, with defaults, into the switches.
 * onCheckedChanged writes each change back under the same key, picking the key from the id of the
 * switch's parent row.
 */
package com.aldeza.action.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.SwitchButton;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.ViewUtil;

/**
 * 消息提醒设置
 */

public class NewMessageAlertsSetActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {

    @Override
    protected int layoutId() {
        return R.layout.activity_new_message_alert_set;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TopBar) ViewUtil.$(this, R.id.topBar)).setTopBarTitle(R.string.setting_message_reminding);

        SwitchButton sbMessageDetail = initCommonListItemAndSwitchButton(R.id.rlShowDetail, R.string.message_detail);
        SwitchButton sbUnDisturb = initCommonListItemAndSwitchButton(R.id.rlUnDisturb, R.string.un_disturb);
        SwitchButton sbSound = initCommonListItemAndSwitchButton(R.id.rlSound, R.string.sound);
        SwitchButton sbVibration = initCommonListItemAndSwitchButton(R.id.rlVibration, R.string.vibration);

        // When nothing is stored yet, detail, sound and vibration default to on and do not disturb
        // to off. These keys must match the ones written in onCheckedChanged.
        sbMessageDetail.setChecked((boolean) SPUtil.get("message_show_detail", true));
        sbUnDisturb.setChecked((boolean) SPUtil.get("message_un_disturb", false));
        sbSound.setChecked((boolean) SPUtil.get("message_sound", true));
        sbVibration.setChecked((boolean) SPUtil.get("message_vibration", true));
    }

    /**
     * Takes a row id and a label string id. The row must hold a tvLeft label and a switchButton
     * child, and the returned switch already reports to this activity.
     */
    private SwitchButton initCommonListItemAndSwitchButton(int rlId, int tvLeftResId) {
        RelativeLayout relativeLayout = ViewUtil.$(this, rlId);
        ((TextView) ViewUtil.$(relativeLayout, R.id.tvLeft)).setText(tvLeftResId);
        SwitchButton switchButton = ViewUtil.$(relativeLayout, R.id.switchButton);
        switchButton.setOnCheckedChangeListener(this);

        return switchButton;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The key lookup relies on the switch's direct parent being one of the rows listed below;
        // a switch nested any deeper would hit default and never be saved.
        int id = ((View) view.getParent()).getId();
        switch (id) {
            case R.id.rlShowDetail: {//消息详情
                SPUtil.put("message_show_detail", isChecked);
                break;
            }
            case R.id.rlUnDisturb: {//免打扰模式
                SPUtil.put("message_un_disturb", isChecked);
                break;
            }
            case R.id.rlSound: {//声音
                SPUtil.put("message_sound", isChecked);
                break;
            }
            case R.id.rlVibration: {//震动
                SPUtil.put("message_vibration", isChecked);
                break;
            }
            default:
                break;
        }
    }
}
