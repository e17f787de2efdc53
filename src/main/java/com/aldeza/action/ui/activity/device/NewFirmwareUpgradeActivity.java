/*
 * Shows a device's firmware upgrade choices and can start an upgrade and track it until it ends.
 * On start it reads the device ids from the Intent and asks the server for firmware info. A flag
 * of "0" shows the new and current versions side by side. A flag of "1" opens
 * NewNextFirmwareUpgradeActivity at once. The update button, after a warning dialog, confirms the
 * upgrade with the server and then polls the upgrade state every three seconds on the UI thread.
 * Polling stops on completion or when the page is destroyed, and failure states close the page.
 */
package com.aldeza.action.ui.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.FirmwareInfoEntity;
import com.aldeza.action.entity.device.UpgradeStateEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备固件升级信息页面
 */
public class NewFirmwareUpgradeActivity extends BaseActivity {
    /**
     * The first three are filled from Intent extras in init. currentSolution and
     * currentNewFunction stay null until getFirmwareInfo receives a flag "0" response.
     */
    private String deviceDid, deviceState, deviceUuid, currentSolution, currentNewFunction;
    /**
     * Created once with the activity. cancelTimer sets it to null, after which getStateTimer
     * schedules nothing.
     */
    private Timer timer = new Timer();
    private LinearLayout newLayout;
    private TextView updateBtn;


    @Override
    protected int layoutId() {
        return R.layout.activity_new_firmware_upgrade;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Stores this instance in the static App.Intent_data holder.
        App.Intent_data.newFirmwareUpgradeActivity = this;
        // A missing extra leaves its field null, and that null is passed on to every request and
        // started page.
        if (getIntent() != null) {
            deviceDid = getIntent().getStringExtra("DEVICE_DID");
            deviceState = getIntent().getStringExtra("binded_device_state");
            deviceUuid = getIntent().getStringExtra("DEVICE_UUID");
        }
        LogUtil.d("HTTP_TAG", "设备升级所传递的参数deviceDid、deviceState、deviceUuid ===：\n" + deviceDid + "\n" + deviceState + "\n" + deviceUuid);
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("固件升级");
        newLayout = ViewUtil.$(mActivity, R.id.newLayout);
        updateBtn = ViewUtil.$(mActivity, R.id.UpdateBtn);
        // One listener serves all three views and tells them apart by id.
        ViewUtil.setOnClickListener(mActivity, listener, R.id.newLayout, R.id.oldLayout, R.id.UpdateBtn);
        // Runs after the views are bound, because the response writes into NewVersion and
        // OldVersion and changes layout visibility.
        getFirmwareInfo();

    }

    private void UpdateBtn() {
    }


    private void setUpgrade() {
        getFirmwareInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.newLayout://新版
                    // isNew "1" tells the next page the new-version entry was chosen. The old
                    // entry sends "0".
                    startActivity(NewNextFirmwareUpgradeActivity.class, "binded_device_state", deviceState, "DEVICE_UUID", deviceUuid, "DEVICE_DID", deviceDid, "isNew", "1");
                    break;
                case R.id.UpdateBtn:
                    // Only confirm sends the upgrade request. Cancel just closes the dialog.
                    DialogUtil.warning(mActivity, "更新过程中设备暂时无法使用，更新时间大约10分钟，确定现在更新吗？", new DialogUtil.ConfirmCancelInterface() {
                        @Override
                        public void confirm() {
                            getFirmwareConfirm();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    break;
                case R.id.oldLayout://原版
                    // Both fields are still null if the info response has not arrived or had a
                    // flag other than "0". What StringUtil.isBlank returns then decides which page
                    // opens.
                    if (StringUtil.isBlank(currentNewFunction) && StringUtil.isBlank(currentSolution)) {
                        startActivity(FirmwareUpgradeActivity.class, "binded_device_state", deviceState, "DEVICE_UUID", deviceUuid, "DEVICE_DID", deviceDid);
                    } else {
                        startActivity(NewNextFirmwareUpgradeActivity.class, "binded_device_state", deviceState, "DEVICE_UUID", deviceUuid, "DEVICE_DID", deviceDid, "isNew", "0");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getFirmwareInfo() {
        // upgradeFlag is compared after appending an empty string, so a numeric 0 or 1 matches the
        // same as the text "0" or "1".
        HttpService.firmwareinfo(deviceDid, deviceUuid, new HttpUtil.ResponseCallBack() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "App获取设备用户确认升级任务信息返回的josn数据==：" + json);
                FirmwareInfoEntity entity = JsonUtil.fromJson(json, FirmwareInfoEntity.class);
                if (entity != null && entity.isSuccess()) {
                    if ("0".equals(entity.data.upgradeFlag + "")) {

                        // Both layouts become visible and each version gets a "V" prefix, so a
                        // softwareVersion of 2.1 is shown as "V2.1".
                        ViewUtil.setVisibility(mActivity, R.id.newLayout, View.VISIBLE);
                        ViewUtil.setVisibility(mActivity, R.id.oldLayout, View.VISIBLE);
                        ViewUtil.setText(mActivity, R.id.NewVersion, "V" + entity.data.softwareVersion);
                        ViewUtil.setText(mActivity, R.id.OldVersion, "V" + entity.data.currentSoftwareVersion);
                        currentNewFunction = entity.data.currentNewFunction;
                        currentSolution = entity.data.currentSolution;
                    } else if ("1".equals(entity.data.upgradeFlag + "")) {
                        // This start passes no isNew extra, unlike the two click paths. Any flag
                        // other than "0" or "1", or a failed response, leaves the page unchanged.
                        startActivity(NewNextFirmwareUpgradeActivity.class, "binded_device_state", deviceState, "DEVICE_UUID", deviceUuid, "DEVICE_DID", deviceDid);
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    /**
     * 是否确认升级
     */
    private void getFirmwareConfirm() {
        HttpService.firmwareconfirm(deviceDid, new HttpUtil.ResponseCallBack() {

            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "APP确认升级返回的josn数据==：" + json);
                ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                // Success re-arms isStartOne and starts polling. A parsed failure shows the
                // server's descript text, and nothing is shown if parsing returned null.
                if (entity != null && entity.isSuccess()) {
                    isStartOne = true;
                    getStateTimer();
                } else if (entity != null) {
                    ToastUtil.showShort(entity.descript + "");
                }
            }

            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    /**
     * 获取设备固件升级状态信息
     */
    private void getFirmwareState() {
        HttpService.firmwarestate(deviceDid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "APP获取设备升级状态进度信息返回的josn数据==：" + json);
                UpgradeStateEntity entity = JsonUtil.fromJson(json, UpgradeStateEntity.class);
                if (entity != null && entity.isSuccess()) {
                    // States 0 to 3 mean the upgrade is still running. The only effect is to clear
                    // isStartOne on the first such poll with progress under 100, and polling
                    // continues.
                    if ("0".equals(entity.data.state + "") || "1".equals(entity.data.state + "") || "2".equals(entity.data.state + "") || "3".equals(entity.data.state + "")) {
                        if (entity.data.progress < 100 && isStartOne) {
                            isStartOne = false;
                        }
                    } else if ("4".equals(entity.data.state + "")) {//04-升级完成
                        // The page closes only when the user confirms this dialog.
                        DialogUtil.upgradeDialog(mActivity, new DialogUtil.ConfirmInterface() {
                            @Override
                            public void confirm() {
                                NewFirmwareUpgradeActivity.this.finish();
                            }
                        });
                        // Cancelled right away so no more polls run while the completion dialog is
                        // open.
                        NewFirmwareUpgradeActivity.this.cancelTimer();
                    } else if ("-1".equals(entity.data.state + "")) {//-01-升级失败
                        // These failure branches do not cancel the timer. onDestroy does that once
                        // finish takes effect.
                        ToastUtil.showShort("升级失败");
                        NewFirmwareUpgradeActivity.this.finish();
                    } else if ("-2".equals(entity.data.state + "")) {//-02-固件校验失败
                        ToastUtil.showShort("固件校验失败");
                        NewFirmwareUpgradeActivity.this.finish();
                    } else if ("-3".equals(entity.data.state + "")) {//-03-固件升级失败
                        ToastUtil.showShort("固件升级失败");
                        NewFirmwareUpgradeActivity.this.finish();
                    } else {
                        ToastUtil.showShort("固件升级失败");
                        NewFirmwareUpgradeActivity.this.finish();
                    }

                } else {
                    // An unsuccessful or unparsable state response also closes the page. Only a
                    // parsed one shows its descript first.
                    if (entity != null) {
                        ToastUtil.showShort(entity.descript + "");
                    }
                    NewFirmwareUpgradeActivity.this.finish();
                }
            }

            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    private void getStateTimer() {
        if (timer != null) {
            // The first poll runs at once (delay 0), then every 3000 ms. Each run is posted to the
            // UI thread instead of running on the Timer's own thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFirmwareState();
                        }
                    });
                }
            }, 0, 3000);
        }
    }

    /**
     * cancel stops future runs and purge drops the cancelled tasks. Setting the field to null
     * makes a second call a no-op, as when state 4 is followed by onDestroy.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Set true when the upgrade confirm succeeds, and cleared by the first in-progress poll whose
     * progress is below 100.
     */
    private boolean isStartOne = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any polling still scheduled, so the Timer does not keep calling into a destroyed
        // activity.
        cancelTimer();
    }
}
