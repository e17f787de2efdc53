/*
 * Shows one device's details and lets the user rename it, see its members, share it or open a
 * firmware upgrade screen. init takes the device from App.Intent_data.deviceInfo and builds each
 * labelled row. It fills the rows through setUiState and asks the server for firmware info, whose
 * upgradeFlag later decides which upgrade activity butCheck opens. Each row is a RelativeLayout
 * with a tv label, a tv_state value and an ivRight icon, and one shared click listener serves all
 * of them. Renaming goes through a dialog and then doEdit, which posts the new name and, on
 * success, writes it back into the brandName row.
 */
package com.aldeza.action.ui.activity.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.FirmwareInfoEntity;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

public class DeviceInfoActivity extends BaseActivity {

    private TextView              butCheck;
    private MyDeviceEntity.DataBean deviceInfoEntity;
    /**
     * Holds the instance set in init; the same instance is also stored in
     * App.Intent_data.deviceInfoActivity.
     */
    public static DeviceInfoActivity deviceInfoActivity = null;

    /**
     * Upgrade mode from the last firmware info reply, "0", "1" or "2"; it stays null until a
     * successful reply arrives, and a null value makes butCheck take the same branch as "2".
     */
    String isNewVersion;

    /**
     * Serves butCheck and every row wired in initCommonListItem; rows with no case here, such as
     * deviceModel, MAC, ID or UUID, do nothing when clicked.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()) {

                case R.id.brandName:
                    editDeviceName();
                    break;
                case R.id.bindUser:
                    startActivity(BindDeviceMemberActivity.class);
                    break;
                case R.id.shareDevice:
                    // Only bind "1" may share; the device's did and uuid are passed to the QR code
                    // screen under these two extra keys.
                    if ("1".equals(deviceInfoEntity.bind)) {
                        startActivity(DeviceShareActivity.class, "SHARE_DEVICE_QR_CODE_DID", deviceInfoEntity.did
                                , "SHARE_DEVICE_QR_CODE_UUID", deviceInfoEntity.uuid);
                    } else {
                        ToastUtil.showShort("你暂无分享该设备权限！ 不具备分享权限");
                    }
                    break;

                case R.id.butCheck:

                    // Example: upgradeFlag 0 opens NewFirmwareUpgradeActivity, 1 opens
                    // NewNextFirmwareUpgradeActivity, and any other value, or no reply yet, opens
                    // FirmwareUpgradeActivity; all three get the same state, uuid and did extras.
                    if ("0".equals(isNewVersion))
                    {
                        startActivity(NewFirmwareUpgradeActivity.class,"binded_device_state", deviceInfoEntity.state.state
                                , "DEVICE_UUID", deviceInfoEntity.uuid,"DEVICE_DID", deviceInfoEntity.did);

                    } else if ("1".equals(isNewVersion)) {
                        startActivity(NewNextFirmwareUpgradeActivity.class, "binded_device_state", deviceInfoEntity.state.state
                                , "DEVICE_UUID", deviceInfoEntity.uuid,"DEVICE_DID", deviceInfoEntity.did);
                    }
                    else{
                        startActivity(FirmwareUpgradeActivity.class, "binded_device_state", deviceInfoEntity.state.state
                                , "DEVICE_UUID", deviceInfoEntity.uuid,"DEVICE_DID", deviceInfoEntity.did);
                    }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        request();
    }

    private void request() {
    }

    /**
     * Copies the device fields into the tv_state text of each row and loads the device image, with
     * no_icon_loding for every fallback drawable.
     */
    private void setUiState() {
        setValue(mActivity, R.id.brandName, StringUtil.nullIfEmpty(deviceInfoEntity.dname, deviceInfoEntity.pname));
        setValue(mActivity, R.id.deviceModel, deviceInfoEntity.model);
        setValue(mActivity, R.id.deviceState, StringUtil.deviceStateno(deviceInfoEntity.state.state));
        setValue(mActivity, R.id.MAC, deviceInfoEntity.mac);
        setValue(mActivity, R.id.ID, deviceInfoEntity.did);
        setValue(mActivity, R.id.UUID, deviceInfoEntity.uuid);
        ViewUtil.picassoLoadEmptyUrl(deviceInfoEntity.imageUrl, R.drawable.no_icon_loding, false, R.drawable.no_icon_loding, R.drawable.no_icon_loding, ViewUtil.$(mActivity, R.id.image));
        //仅在状态为 1、2、3 时按绑定关系决定是否显示升级按钮
        if ("1".equals(deviceInfoEntity.state.state) || "2".equals(deviceInfoEntity.state.state) || "3".equals(deviceInfoEntity.state.state)) {
            // Example: state "2" with bind "1" shows the button, and bind "2" hides it while
            // keeping its space; any other bind value leaves the visibility the layout gave it.
            if ("1".equals(deviceInfoEntity.bind)) {
                butCheck.setVisibility(View.VISIBLE);
            } else if ("2".equals(deviceInfoEntity.bind)) {
                butCheck.setVisibility(View.INVISIBLE);
            }
        } else {
            butCheck.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The device comes from shared App state, so App.Intent_data.deviceInfo must be set before
        // this screen starts, because setUiState and getFirmwareInfo both dereference it.
        deviceInfoActivity = this;
        App.Intent_data.deviceInfoActivity = this;
        deviceInfoEntity = App.Intent_data.deviceInfo;
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("设备信息");

        initCommonListItem(mActivity, R.id.brandName, R.string.brandName, R.mipmap.icon_edit);
        initCommonListItem(mActivity, R.id.deviceModel, R.string.deviceModel, 0);
        initCommonListItem(mActivity, R.id.deviceState, R.string.deviceState, 0);
        initCommonListItem(mActivity, R.id.MAC, R.string.MAC, 0);
        initCommonListItem(mActivity, R.id.ID, R.string.ID, 0);
        initCommonListItem(mActivity, R.id.UUID, R.string.UUID, 0);
        initCommonListItem(mActivity, R.id.bindUser, R.string.bindUser, R.drawable.appsetting_more);
        initCommonListItem(mActivity, R.id.shareDevice, R.string.shareDevice,R.drawable.appsetting_more);

        butCheck = ViewUtil.$(mActivity, R.id.butCheck);
        butCheck.setOnClickListener(clickListener);

        // The rows and butCheck must exist before setUiState fills them; getFirmwareInfo answers
        // asynchronously, so isNewVersion is still null if butCheck is tapped before the reply.
        setUiState();
        getFirmwareInfo();

    }

    /**
     * Sets a row's label from a string resource and puts iconResId on its right, or hides the icon
     * with GONE when iconResId is 0 so its space collapses.
     */
    private void initCommonListItem(Context context, int resId, int nameResId, int iconResId) {


        RelativeLayout rl = ViewUtil.$(context, resId);
        TextView tvName = ViewUtil.$(rl, R.id.tv);
        tvName.setText(nameResId);

        //无图标时隐藏右侧图标
        if (iconResId == 0)
            ViewUtil.$(rl, R.id.ivRight).setVisibility(View.GONE);
        else
            ((ImageView) ViewUtil.$(rl, R.id.ivRight)).setImageResource(iconResId);


        // Every row gets the shared listener, which dispatches on the row's view id.
        rl.setOnClickListener(clickListener);
    }

    private void setValue(Context context, int resId, String value) {
        RelativeLayout rl = ViewUtil.$(context, resId);
        TextView tvValue = ViewUtil.$(rl, R.id.tv_state);
        tvValue.setText(value);
    }

    /**
     * Returns a row's value TextView; the rename flow reads and writes the shown name through it,
     * so a rename does not change deviceInfoEntity.dname.
     */
    private TextView getValueView(Context context, int resId) {
        RelativeLayout rl = ViewUtil.$(context, resId);
        return ViewUtil.$(rl, R.id.tv_state);
    }

    //获取固件升级信息
    private void getFirmwareInfo() {
        // The reply is parsed into FirmwareInfoEntity; an unparsable or unsuccessful reply, or a
        // network error, leaves isNewVersion unchanged.
        HttpService.firmwareinfo(deviceInfoEntity.did, deviceInfoEntity.uuid, new HttpUtil.ResponseCallBack() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "App获取设备用户确认升级任务信息返回的josn数据==：" + json);
                FirmwareInfoEntity  entity = JsonUtil.fromJson(json, FirmwareInfoEntity.class);
                if (entity != null && entity.isSuccess()) {
                    // Prefixing "" turns upgradeFlag into a string whatever its declared type, so
                    // a number 1 and a string "1" both match "1".
                    if ("0".equals(""+entity.data.upgradeFlag)) {
                        isNewVersion = "0";
                    }
                    else if ("1".equals(""+entity.data.upgradeFlag)) {
                        isNewVersion = "1";
                    }
                    else {
                        isNewVersion = "2";
                    }

                }
            }

            @Override
            public void onResponseCallBackError(String message) {

            }
        });
    }

    //修改设备名称
    private void editDeviceName() {

        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, and that layout would otherwise replace dialog_edit_text.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_edit_text);
        window.setBackgroundDrawableResource(R.color.transparent);

        // Clearing these flags lets the EditText take focus and input from the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard together with the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawableResource(R.color.transparent);

        ViewUtil.setText(window, R.id.tvTitle, "设备名称");
        final EditText et = ViewUtil.$(window, R.id.etContent);
        // Prefills the field with the name now shown in the brandName row; the length filter then
        // caps edits at 16 characters.
        ViewUtil.setTextAndSelection(et, getValueView(mActivity, R.id.brandName).getText().toString());
        et.setHint("设置设备名称");
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        //取消
        ViewUtil.$(window, R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        //确认
        TextView tvOK = ViewUtil.$(window, R.id.tvOK);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whatever doEdit decides; doEdit shows its own progress dialog
                // while its request runs.
                doEdit(ViewUtil.getText(et));
                dialog.dismiss();
            }
        });
        tvOK.setTextColor(0xFF3CADFF);
    }

    //点击确定修改
    private void doEdit(final String currentName) {
        // The checks run in this order: an unchanged name only shows the success toast and sends
        // no request; after that, a blank did and then a blank name each stop with an error toast.
        if (currentName.equals(getValueView(mActivity, R.id.brandName).getText().toString())) {
            ToastUtil.showShort("修改设备名称成功");
        } else if (StringUtil.isBlank(deviceInfoEntity.did)) {
            ToastUtil.showShort("修改设备名称失败.设备id为空");
        } else if (StringUtil.isBlank(currentName)) {
            ToastUtil.showShort("设备名称不能为空");
        } else {
            showDialog();

            // Sends cname and did as one JSON object; on success it sets
            // App.Intent_data.isToRefresh and shows the new name in the row.
            HttpService.editExtendInfo(StringUtil.strings2Json("cname", currentName, "did", deviceInfoEntity.did), new HttpUtil.ResponseCallBack() {
                @Override
                public void onResponseCallBackSuccess(String json) {
                    dismissDialog();
                    LogUtil.d("HTTP_TAG", "修改设备名称返回的数据json===：" + json);
                    ResponseCodeEntity responseCodeEntity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                    if (responseCodeEntity != null && responseCodeEntity.isSuccess()) {
                        App.Intent_data.isToRefresh = true;
                        ToastUtil.showShort("修改设备名称成功");
                        getValueView(mActivity, R.id.brandName).setText(currentName);
                    } else {
                        ToastUtil.showShort("修改设备名称失败");
                    }
                }

                @Override
                public void onResponseCallBackError(String message) {
                    // Concatenating "" makes a null message print as "null" instead of failing.
                    ToastUtil.showShort(message + "");
                    dismissDialog();
                }
            });
        }
    }
}
