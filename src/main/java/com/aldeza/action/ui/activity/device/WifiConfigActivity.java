/*
 * Collects the Wi-Fi name and password that are passed on to device setup, then opens Bluetooth
 * scanning. Each time the window gains focus, loadWifiInfo reads the phone's connected SSID, fills
 * it in and restores the password saved for it in the "WIFI_MAP" preference map. setBtnNext
 * enables the next button only when both fields have text and the password has at least 8
 * characters, and it runs again on each password edit. On next, the pair goes into preferences and
 * App.Intent_data, and NewDeviceBlueScanningActivity starts only while Bluetooth is enabled.
 */
package com.aldeza.action.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.devcieUtil.ble.BleHelper;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.AppUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;

import java.util.HashMap;

/**
 * @Desc 设置wifi 界面
 */
public class WifiConfigActivity extends BaseActivity {
    private EditText etPassword;//密码框
    private EditText tvSSID;//wifi名称
    private TextView btnNext;//下一步按钮
    private CheckBox checkbox;//显示密码的checkbox

    /**
     * Flipped by each tap on the llCheckBox row and then pushed into checkbox, which switches how
     * the password is displayed.
     */
    private boolean isChecked = false;//checkbox 切换状态

    @Override
    protected int layoutId() {
        return R.layout.activity_wifi_config;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        App.Intent_data.wifiConfigActivity = this;
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("设置网络");

        etPassword = ViewUtil.$(this, R.id.etPassword);
        tvSSID = ViewUtil.$(this, R.id.tvSSID);
        btnNext = ViewUtil.$(this, R.id.btnNext);
        checkbox = ViewUtil.$(this, R.id.checkbox);

        // The password starts hidden, which matches the unchecked box.
        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Runs before any text is entered, so the button starts gray and unclickable.
        setBtnNext();
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setBtnNext();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // After the input type changes, the cursor is moved to the end of the password so
                // typing continues there.
                etPassword.setSelection(ViewUtil.getText(etPassword).length());
            }
        });


        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.btnNext, R.id.btnChooseOtherNetWork, R.id.llCheckBox);
    }

    /**
     * 控制下一步按钮可点击状态
     */
    private void setBtnNext() {
        // For example, a 7-character password leaves the button gray and unclickable, and the 8th
        // character turns it blue. SSID edits have no watcher, so the SSID is checked only here
        // and on focus changes.
        if (TextUtils.isEmpty(etPassword.getText()) || TextUtils.isEmpty(tvSSID.getText()) || etPassword.getText().length() < 8) {
            btnNext.setBackgroundResource(R.drawable.shape_corner_gray_fill_white);
            btnNext.setTextColor(getResources().getColor(R.color.colorGaryBg));
            btnNext.setClickable(false);
        } else {
            btnNext.setBackgroundResource(R.drawable.shape_corner_blue_fill);
            btnNext.setTextColor(getResources().getColor(R.color.white));
            btnNext.setClickable(true);
        }
    }

    /**
     * 加载wifi 名称和 密码
     */
    private void loadWifiInfo() {
        // Android returns the SSID wrapped in quotes, and the substring strips the first and last
        // character; for example "\"Home\"" becomes "Home". The two placeholder strings are
        // treated as having no connection.
        String connectedWifiSSID = AppUtil.getConnectedWifiInfo().getSSID();
        LogUtil.d("HTTP_TAG", "-------------获取当前连接的wifi名称 " + connectedWifiSSID);

        LogUtil.d("HTTP_TAG", "-------------获取当前连接的wifi信道 " + AppUtil.getConnectedWifiChannel());
        if (!StringUtil.isEmpty(connectedWifiSSID)
                && !"正在获取当前连接的wifi".equals(connectedWifiSSID)
                && !"<unknown ssid>".equals(connectedWifiSSID)) {
            connectedWifiSSID = connectedWifiSSID.substring(1, connectedWifiSSID.length() - 1);
            tvSSID.setText(StringUtil.nullIfEmpty(connectedWifiSSID));
            // The saved password is looked up under the unquoted SSID, which is the same key form
            // that saveWifiInfo writes.
            HashMap<String,String> map = SPUtil.getMap("WIFI_MAP",String.class);
            if (map != null && map.containsKey(connectedWifiSSID)) {
                etPassword.setText(StringUtil.nullIfEmpty(map.get(connectedWifiSSID)));
            }
        } else {
            ToastUtil.showShort("手机WIFI未打开，无法发现WIFI设备");
        }

        // Checks the field rather than the lookup, so an SSID typed earlier also avoids the
        // manual-entry prompt.
        if (StringUtil.isNotBlank(tvSSID.getText())) {
            tvSSID.setSelection(tvSSID.getText().toString().length());
        } else {
            ToastUtil.showShort("未获取WIIFI账号，请手动输入");
        }
    }

    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.llCheckBox:
                    isChecked = !isChecked;
                    checkbox.setChecked(isChecked);
                    break;
                case R.id.btnNext:
                    // The button can be tapped before the checks pass, so blank values are checked
                    // again here.
                    String ssid = tvSSID.getText().toString();
                    String ssidPassword = etPassword.getText().toString();
                    if (StringUtil.isBlank(ssid) || StringUtil.isBlank(ssidPassword)) {
                        ToastUtil.showShort("wifi 名称和密码不能为空!");
                        break;
                    } else {
                        // Untrimmed values are saved here and in App.Intent_data, while
                        // saveWifiInfo then saves trimmed copies; a name such as "Home " can
                        // therefore end up under two keys.
                        SPUtil.putMap("WIFI_MAP",ssid, ssidPassword);
                        App.Intent_data.ssid = ssid;
                        App.Intent_data.ssidPassword = ssidPassword;
                    }
                    saveWifiInfo(ssid.trim(),ssidPassword.trim());
                    // With Bluetooth off, tapping next saves the values but does not open another
                    // screen.
                    if (BleHelper.getInstance().isBtEnabled()) {
                        startActivity(NewDeviceBlueScanningActivity.class);
                    }
                    break;
                case R.id.btnChooseOtherNetWork:
                    // On return from system settings the window regains focus, so the new SSID is
                    // loaded automatically.
                    openSystemWifiSettings();
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d("HTTP_TAG", "------------onWindowFocusChanged = " + hasFocus);
        // Runs on every focus gain, including the return from system Wi-Fi settings, so the SSID
        // is re-read each time. With Bluetooth on, the SSID and password rules decide the button.
        if (hasFocus) {
            if (BleHelper.getInstance().isBtEnabled()) {
                setBtnNext();
            } else {
                btnNext.setBackgroundResource(R.drawable.shape_corner_gray_fill);
                btnNext.setTextColor(getResources().getColor(R.color.colorGaryBg));
                btnNext.setClickable(false);
            }
            loadWifiInfo();
        }
    }

    /**
     * 跳转到系统wifi 界面
     */
    public void openSystemWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mActivity.startActivity(intent);
    }

    /**
     * 保存配置过的wifi 账号密码
     */
    public void saveWifiInfo(String ssid, String ssidPassword) {
        // Reads the whole map, adds or replaces the entry for this SSID and writes the map back;
        // when nothing is stored yet, a new map is created.
        if (StringUtil.isNotBlank(ssid, ssidPassword)) {
            HashMap<String,String> map = SPUtil.getMap("WIFI_MAP",String.class);
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(ssid, ssidPassword);
            SPUtil.putMap("WIFI_MAP",map);
        } else {
            LogUtil.w("HTTP_TAG", StringUtil.contact("ssid 或者 ssidPassword 为空",
                    StringUtil.formatKeyValue("ssid", ssid), " ",
                    StringUtil.formatKeyValue("ssid", ssid)));
        }
    }

}
