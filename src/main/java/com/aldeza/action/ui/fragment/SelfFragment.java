/*
 * Builds the personal tab: the login header, the selected device card, the device setting buttons
 * and links to other screens. On every resume and every hidden change it requests the user's base
 * info and the selected device list. A user-info success shows the logged-in header; an
 * unsuccessful response switches back to the logged-out header and clears the session token. Each
 * device entry becomes selectedDevice and is painted, then setBtnState enables or disables the
 * buttons and fires a firmware-info request. That response sets isNewVersion, which the upgrade
 * click reads to pick one of three upgrade screens. Click handling reads shared session data in
 * App.Intent_data to build web page URLs, falling back to constants.
 */
package com.aldeza.action.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.entity.device.FirmwareInfoEntity;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.CommonWebViewActivity;
import com.aldeza.action.ui.activity.device.DeviceInfoActivity;
import com.aldeza.action.ui.activity.device.DeviceKindActivity;
import com.aldeza.action.ui.activity.device.FirmwareUpgradeActivity;
import com.aldeza.action.ui.activity.device.MyDeviceActivity;
import com.aldeza.action.ui.activity.device.NewFirmwareUpgradeActivity;
import com.aldeza.action.ui.activity.device.NewNextFirmwareUpgradeActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.activity.personal.AboutActivity;
import com.aldeza.action.ui.activity.personal.FeedbackActivity;
import com.aldeza.action.ui.activity.personal.MessageActivity;
import com.aldeza.action.ui.activity.personal.PersonalDataActivity;
import com.aldeza.action.ui.activity.personal.SettingActivity;
import com.aldeza.action.ui.base.BaseFragment;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

public class SelfFragment extends BaseFragment {
    private TextView upgrade, set_common, upgrade_hint, set_sleep;
    /**
     * These are defaults only. Each click on the matching button reassigns them before use.
     */
    private String lampSetUrl = Constant.Url.SetUp_Currency;
    private String lampSleepAidUrl = Constant.Url.SetUp_SleepAid;
    /**
     * A bundled asset page opened with a query parameter and no network request.
     */
    private String commonQuestion = "file:////android_asset/YXHealthySpiritNew/homepageAndquestion/commonQuestion/commonQuestion.html?isOfficial=true";

    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ivHead:
                    startActivity(PersonalDataActivity.class);
                    break;
                case R.id.addDeviceBtn:
                    startActivityIfLogin(DeviceKindActivity.class);
                    break;
                case R.id.rlMyDevice:
                    startActivity(MyDeviceActivity.class);
                    break;
                case R.id.device:
                    startActivity(DeviceInfoActivity.class);
                    break;
                case R.id.set_common:  //通用设置
                    // The session's CurrencyUrl is used only when the entity exists and the URL is
                    // not blank. A null entity or a blank URL both give the constant.
                    if (App.Intent_data.h5toNativeEntity != null) {
                        if (StringUtil.isBlank(App.Intent_data.h5toNativeEntity.CurrencyUrl)) {
                            lampSetUrl = Constant.Url.SetUp_Currency;
                        } else {
                            lampSetUrl = App.Intent_data.h5toNativeEntity.CurrencyUrl;
                        }
                    } else {
                        lampSetUrl = Constant.Url.SetUp_Currency;
                    }
                    startActivity(CommonWebViewActivity.class, "COMMON_URL", lampSetUrl, "ACTIVITY_TYPE", "SelfFragment");
                    break;
                case R.id.upgrade:
                    // isNewVersion is set by the firmware-info response. Before that response it
                    // is null, so the last branch opens FirmwareUpgradeActivity. All three
                    // branches read the device last stored in selectedDevice.
                    if ("0".equals(isNewVersion)) {
                        startActivity(NewFirmwareUpgradeActivity.class, "binded_device_state", (selectedDevice.state.state), "DEVICE_UUID", (selectedDevice.uuid), "DEVICE_DID", (selectedDevice.did));
                    } else if ("1".equals(isNewVersion)) {
                        startActivity(NewNextFirmwareUpgradeActivity.class, "binded_device_state", (selectedDevice.state.state), "DEVICE_UUID", (selectedDevice.uuid), "DEVICE_DID", (selectedDevice.did));
                    } else {
                        startActivity(FirmwareUpgradeActivity.class, "binded_device_state", (selectedDevice.state.state), "DEVICE_UUID", (selectedDevice.uuid), "DEVICE_DID", (selectedDevice.did));
                    }
                    break;
                case R.id.set_sleep:  //睡眠辅助设置
                    // Chosen by the same rule as set_common, here using SleepAidUrl and the
                    // SetUp_SleepAid constant.
                    if (App.Intent_data.h5toNativeEntity != null) {
                        if (StringUtil.isBlank(App.Intent_data.h5toNativeEntity.SleepAidUrl)) {
                            lampSleepAidUrl = Constant.Url.SetUp_SleepAid;
                        } else {
                            lampSleepAidUrl = App.Intent_data.h5toNativeEntity.SleepAidUrl;
                        }
                    } else {
                        lampSleepAidUrl = Constant.Url.SetUp_SleepAid;
                    }
                    startActivity(CommonWebViewActivity.class, "COMMON_URL", lampSleepAidUrl, "ACTIVITY_TYPE", "SelfFragment");
                    break;
                case R.id.set_like:      //偏好设置
                    // The current token and selected device ID are joined in as query parameters.
                    // By Java string concatenation, a null value appears as the text null.
                    startActivity(CommonWebViewActivity.class, "COMMON_URL", "https://uideploy.app.example/uideploy/113/YXHealthySpirit/SetUp/SetUp_Preference.html?token=" + App.Intent_data.token + "&did=" + App.Intent_data.SelectedDeviceID, "ACTIVITY_TYPE", "SelfFragment");
                    break;
                case R.id.rlHelp:   //常见问题
                    startActivity(CommonWebViewActivity.class, "COMMON_URL", commonQuestion, "ACTIVITY_TYPE", "SelfFragment");
                    break;
                case R.id.rlFeedback:  //意见反馈
                    startActivityIfLogin(FeedbackActivity.class);
                    break;
                case R.id.rlAbout:  //关于我们
                    startActivity(AboutActivity.class);
                    break;
                case R.id.ivSetting:   //设置
                    startActivityIfLogin(SettingActivity.class);
                    break;
                case R.id.ivMessage:   //消息
                    startActivityIfLogin(MessageActivity.class);
                    break;
                case R.id.goToLogin:   //登录
                    startActivity(LoginActivity.class);
                    break;
            }
        }
    };
    /**
     * Starts as a newly constructed bean rather than null. Each entry of a device list response
     * replaces it, and click handling, setBtnState and the firmware request all read it.
     */
    private MyDeviceEntity.DataBean selectedDevice = new MyDeviceEntity.DataBean();


    @Override
    protected int layoutId() {
        return R.layout.fragment_self;
    }

    /**
     * Null until a firmware response for the shown device arrives. After that it holds "0", "1" or
     * "2", taken from upgradeFlag.
     */
    String isNewVersion;

    @Override
    protected void init(Bundle savedInstanceState) {
        LogUtil.d("HTTP_TAG", "通用设置的页面的url==" + Constant.Url.SetUp_Currency);
        // Each row gets its label and the launcher icon. initCommonListItem also attaches
        // clickListener to the row itself.
        initCommonListItem(rootView, R.id.rlHelp, "常见问题", R.mipmap.ic_launcher);
        initCommonListItem(rootView, R.id.rlFeedback, "意见反馈", R.mipmap.ic_launcher);
        initCommonListItem(rootView, R.id.rlAbout, "关于我们", R.mipmap.ic_launcher);
        upgrade = ViewUtil.$(rootView, R.id.upgrade);
        set_common = ViewUtil.$(rootView, R.id.set_common);
        upgrade_hint = ViewUtil.$(rootView, R.id.upgrade_hint);
        set_sleep = ViewUtil.$(rootView, R.id.set_sleep);
        // One listener serves every ID here; onNoDoubleClick tells them apart by view ID.
        ViewUtil.setOnNoDoubleClickListener(rootView, clickListener, R.id.ivSetting, R.id.ivMessage, R.id.ivHead, R.id.addDeviceBtn, R.id.rlMyDevice, R.id.rlFeedback, R.id.rlAbout, R.id.goToLogin, R.id.upgrade, R.id.set_common, R.id.set_sleep, R.id.set_like, R.id.rlHelp, R.id.device);
        // Starts in the logged-out layout. Only a successful user-info response switches it.
        initOrRequestError();
    }

    private void setBtnState() {
        LogUtil.d("HTTP_TAG", "data.bind====" + selectedDevice.bind + "data.state==" + selectedDevice.state.state);
        Drawable drawable;
        // Upgrade is enabled only when bind is "1" and the state is not "0". The + "" turns a null
        // state into "null", which is not "0". So bind "1" with state "2" enables it, while bind
        // "0" disables it and also hides the hint.
        if ("1".equals(selectedDevice.bind) && !"0".equals(selectedDevice.state.state + "")) {
            upgrade.setEnabled(true);
            upgrade.setFocusable(true);
            // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set
            // to its minimum size first; otherwise it would not show.
            drawable = getResources().getDrawable(R.drawable.personal_icon_upgrade);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这是图片显示的区间
            upgrade.setCompoundDrawables(null, drawable, null, null);
        } else {
            upgrade.setEnabled(false);
            upgrade.setFocusable(false);
            drawable = getResources().getDrawable(R.drawable.personal_icon_upgrade_no);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这是图片显示的区间
            upgrade.setCompoundDrawables(null, drawable, null, null);
            upgrade_hint.setVisibility(View.GONE);
        }
        // Only EquipmentType "2" greys out both settings buttons. Any other value, including null,
        // enables them.
        if ("2".equals(App.Intent_data.EquipmentType)) {
            set_common.setEnabled(false);
            set_common.setFocusable(false);
            drawable = getResources().getDrawable(R.drawable.personal_icon_general_settings_n);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这是图片显示的区间
            set_common.setCompoundDrawables(null, drawable, null, null);

            set_sleep.setEnabled(false);
            set_sleep.setFocusable(false);
            drawable = getResources().getDrawable(R.drawable.personal_icon_no_sleep_setting);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这是图片显示的区间
            set_sleep.setCompoundDrawables(null, drawable, null, null);
        } else {
            set_common.setEnabled(true);
            set_common.setFocusable(true);
            drawable = getResources().getDrawable(R.drawable.personal_icon_general_settings);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这是图片显示的区间
            set_common.setCompoundDrawables(null, drawable, null, null);

            set_sleep.setEnabled(true);
            set_sleep.setFocusable(true);
            drawable = getResources().getDrawable(R.drawable.personal_icon_sleep_setting);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//这是图片显示的区间
            set_sleep.setCompoundDrawables(null, drawable, null, null);
        }
        // This runs once per device in the list, so several requests can be in flight at once.
        // Only the response for the device still shown sets isNewVersion and the hint.
        getFirmwareInfo();
    }


    private void initCommonListItem(View view, int parentId, String text, int imageResourceID) {
        // Looks up the tv and ivLeft children inside the given row. The row must contain both IDs.
        RelativeLayout relativeLayout = ViewUtil.$(view, parentId);
        ((TextView) ViewUtil.$(relativeLayout, R.id.tv)).setText(text);
        ((ImageView) ViewUtil.$(relativeLayout, R.id.ivLeft)).setImageResource(imageResourceID);
        relativeLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two requests are independent, and their responses may arrive in either order.
        getUserBaseInfo();
        getSelectedDevice();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag is not checked, so both requests are sent on hiding as well as on
        // showing.
        getUserBaseInfo();
        getSelectedDevice();
    }

    private void initOrRequestError() {
        // The logged-in and logged-out groups are always switched as a pair, so only one is
        // visible at a time.
        ViewUtil.setVisibility(rootView, R.id.ll_login_yes, View.INVISIBLE);
        ViewUtil.setVisibility(rootView, R.id.ll_login_no, View.VISIBLE);
    }

    private void getUserBaseInfo() {
        HttpService.getUserBaseInfo(App.Intent_data.token, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "获取用户信息返回的json数据=====：" + json);
                UserInfoEntity entity = JsonUtil.fromJson(json, UserInfoEntity.class);
                // On success the user is stored in the shared session data and shown in the
                // header. Other cases reset the header, while the error callback leaves the screen
                // unchanged.
                if (entity != null && entity.isSuccess()) {
                    App.Intent_data.currentLoginUser = entity.data;
                    ViewUtil.setVisibility(rootView, R.id.ll_login_yes, View.VISIBLE);
                    ViewUtil.setVisibility(rootView, R.id.ll_login_no, View.INVISIBLE);
                    ViewUtil.setText(rootView, R.id.nickName, entity.data.nick);
                    ViewUtil.setText(rootView, R.id.tvAccount, entity.data.userName);
                    ViewUtil.picassoLoadEmptyUrll(entity.data.photo, R.drawable.no_head, R.drawable.no_head, true, R.drawable.no_head, ViewUtil.$(rootView, R.id.ivHead));
                } else {
                    initOrRequestError();
                    // With the token blank, checks elsewhere treat the session as logged out. For
                    // example, ReportFragment then falls back to its constant URL.
                    App.Intent_data.token = "";
                }
            }

            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    private void getSelectedDevice() {
        LogUtil.d("HTTP_TAG", "请求获取用户选中的设备的DID===：\n" + App.Intent_data.SelectedDeviceID);
        HttpService.getListByUser("true",App.Intent_data.SelectedDeviceID, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "请求获取用户选中的设备列表返回的json数据===：\n" + json);
                MyDeviceEntity entity = JsonUtil.fromJson(json, MyDeviceEntity.class);
                // A null entity, null data, an empty list, an unsuccessful response or a network
                // error all end in noDeviceUi. isSuccess is checked only once data is non-null.
                if (entity != null) {
                    if (entity.data != null) {
                        if (entity.data.size() == 0 || !entity.isSuccess()) {
                            noDeviceUi();
                        } else {
                            ViewUtil.setVisibility(rootView, R.id.noDevice, View.GONE);
                            ViewUtil.setVisibility(rootView, R.id.haveDevice, View.VISIBLE);
                            ViewUtil.setVisibility(rootView, R.id.all, View.VISIBLE);
                            ViewUtil.$(rootView, R.id.rlMyDevice).setEnabled(true);
                            ViewUtil.$(rootView, R.id.rlMyDevice).setFocusable(true);
                            // Each entry overwrites selectedDevice and App.Intent_data.deviceInfo and
                            // repaints the same views, so the last entry is what stays shown.
                            for (MyDeviceEntity.DataBean dataBean : entity.data) {
                                selectedDevice = dataBean;
                                App.Intent_data.deviceInfo = selectedDevice;
                                setBtnState();
                                ViewUtil.picassoLoadEmptyUrl(dataBean.imageUrl, R.drawable.no_icon_loding, R.drawable.no_icon_loding, false, ViewUtil.$(rootView, R.id.deviceIv));
                                ViewUtil.setText(rootView, R.id.name, StringUtil.nullIfEmpty(dataBean.dname, dataBean.pname));
                                ViewUtil.setText(rootView, R.id.model, dataBean.model);
                                // State "0" gets the second colour, and any other state value gets
                                // the first.
                                if (!"0".equals(dataBean.state.state)) {
                                    ((TextView) ViewUtil.$(rootView, R.id.state)).setTextColor(Color.parseColor("#3CADFF"));
                                } else {
                                    ((TextView) ViewUtil.$(rootView, R.id.state)).setTextColor(Color.parseColor("#cccccccc"));
                                }
                                ViewUtil.setText(rootView, R.id.state, StringUtil.deviceState(dataBean.state.state));
                            }
                        }
                    } else {
                        noDeviceUi();
                    }
                } else {
                    noDeviceUi();
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                noDeviceUi();
            }
        });
    }

    /*获取固件固件升级版本信息信息*/
    private void getFirmwareInfo() {
        // The device is captured when the request is sent, so the callback can compare it by
        // reference with selectedDevice. A newer list response always holds new bean objects, so a
        // stale response is ignored even if its device looks the same.
        final MyDeviceEntity.DataBean device = selectedDevice;
        HttpService.firmwareinfo(selectedDevice.did, selectedDevice.uuid, new HttpUtil.ResponseCallBack() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "App获取设备用户确认升级任务信息返回的josn数据==：" + json);
                FirmwareInfoEntity entity = JsonUtil.fromJson(json, FirmwareInfoEntity.class);
                // A null or unsuccessful response, or one for a device no longer shown, leaves
                // isNewVersion and the hint as they were.
                if (entity != null && entity.isSuccess() && device == selectedDevice) {
                    // upgradeFlag is turned into text, so the checks work whether it is a number
                    // or a string. With flag 0, bind "1" and state "3", the hint is shown,
                    // isNewVersion becomes "0", and a later upgrade click opens
                    // NewFirmwareUpgradeActivity. If bind is not "1", the hint keeps its current
                    // visibility.
                    if ("0".equals(entity.data.upgradeFlag + "")) {
                        if ("1".equals(selectedDevice.bind)) {
                            if ("1".equals(selectedDevice.state.state) || "2".equals(selectedDevice.state.state) || "3".equals(selectedDevice.state.state)) {
                                upgrade_hint.setVisibility(View.VISIBLE);
                            } else {
                                upgrade_hint.setVisibility(View.GONE);
                            }
                        }
                        isNewVersion = "0";
                    } else if ("1".equals(entity.data.upgradeFlag + "")) {
                        isNewVersion = "1";
                        upgrade_hint.setVisibility(View.GONE);
                    } else {
                        upgrade_hint.setVisibility(View.GONE);
                        isNewVersion = "2";
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
            }
        });
    }

    /**
     * Shows the empty-device layout and disables the My Device row. selectedDevice, isNewVersion
     * and the button states keep whatever values they already had.
     */
    private void noDeviceUi() {
        ViewUtil.setVisibility(rootView, R.id.noDevice, View.VISIBLE);
        ViewUtil.setVisibility(rootView, R.id.haveDevice, View.GONE);
        ViewUtil.setVisibility(rootView, R.id.all, View.GONE);
        ViewUtil.$(rootView, R.id.rlMyDevice).setEnabled(false);
        ViewUtil.$(rootView, R.id.rlMyDevice).setFocusable(false);
    }
}
