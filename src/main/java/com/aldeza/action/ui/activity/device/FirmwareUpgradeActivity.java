/*
 * Checks the device passed in the intent for new firmware and, when there is some, confirms the
 * upgrade and follows it to the end. init starts a detecting animation and calls getFirmwareInfo;
 * a flag of 1 leads to getFirmwareConfirm, whose success starts a Timer that calls
 * getFirmwareState every 3 seconds on the UI thread. Each state reply either animates progress, or
 * on success stops the circle and shows a dialog that finishes the screen, or on failure toasts
 * and finishes. The timer and isStartOne are shared by these steps, and onDestroy cancels the
 * timer whichever way the screen ends.
 */
package com.aldeza.action.ui.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.FirmwareInfoEntity;
import com.aldeza.action.entity.device.UpgradeStateEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.ProgressViewUpgrade;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 固件升级
 */
public class FirmwareUpgradeActivity extends BaseActivity {
    private ProgressViewUpgrade circleProgress;
    private TextView softwareVersion;
    private String deviceDid;
    private String deviceUuid;
    private String deviceState;
    /**
     * One timer for the whole screen. It is set to null once cancelled, since a cancelled Timer
     * takes no new tasks, and the null checks then make later calls do nothing.
     */
    private Timer timer = new Timer();
    /**
     * Lets the updating animation start only on the first in-progress poll after a confirm.
     */
    private boolean isStartOne = true;

    @Override
    protected int layoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Any missing extra stays null and is passed as it is to the requests below.
        if (getIntent() != null) {
            deviceDid = getIntent().getStringExtra("DEVICE_DID");
            deviceState = getIntent().getStringExtra("binded_device_state");
            deviceUuid = getIntent().getStringExtra("DEVICE_UUID");
        }
        LogUtil.d("HTTP_TAG", "设备升级所传递的参数deviceDid、deviceState、deviceUuid ===：\n" + deviceDid + "\n" + deviceState + "\n" + deviceUuid);
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("当前版本");

        circleProgress = ViewUtil.$(mActivity, R.id.circleProgress);
        softwareVersion = ViewUtil.$(mActivity, R.id.softwareVersion);
        // The listener methods are empty, so the screen does nothing when the widget reaches each
        // mark.
        circleProgress.start("正在检测...", 0xff999999, new ProgressViewUpgrade.OnFinishListener() {
            @Override
            public void onFinish75() {

            }

            @Override
            public void onFinish90() {

            }

            @Override
            public void onFinish100() {

            }
        });
        setUpgrade();
    }

    /**
     * Only fetches firmware info; everything after follows from its reply.
     */
    private void setUpgrade() {
        getFirmwareInfo(); /* 获取设备固件信息*/
    }

    /**
     * 获取设备固件信息
     */
    private void getFirmwareInfo() {
        HttpService.firmwareinfo(deviceDid, deviceUuid, new HttpUtil.ResponseCallBack() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "App获取设备用户确认升级任务信息返回的josn数据==：" + json);
                FirmwareInfoEntity entity = JsonUtil.fromJson(json, FirmwareInfoEntity.class);
                // upgradeFlag is compared by its string form, so any field type works. Every flag
                // except 1, unknown values included, shows the version and hides the circle. With 1
                // the upgrade is confirmed and its state polled.
                if (entity != null && entity.isSuccess()) {
                    //1表示有新的固件版本，0表示没有新的版本；
                    if ("0".equals(entity.data.upgradeFlag + "")) {
                        //没有新的版本
                        ViewUtil.setVisibility(FirmwareUpgradeActivity.this.mActivity, R.id.ll_root, View.VISIBLE);
                        circleProgress.setVisibility(View.GONE);
                        softwareVersion.setText("当前版本：V" + entity.data.currentSoftwareVersion);
                    } else if ("1".equals(entity.data.upgradeFlag + "")) {
                        getFirmwareConfirm();
                    } else {
                        ViewUtil.setVisibility(FirmwareUpgradeActivity.this.mActivity, R.id.ll_root, View.VISIBLE);
                        circleProgress.setVisibility(View.GONE);
                        softwareVersion.setText("当前版本：V" + entity.data.currentSoftwareVersion);
                    }
                }
            }

            // On a network error nothing on screen changes, so the detecting animation is left as
            // it was.
            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    /**
     * 确认升级
     */
    private void getFirmwareConfirm() {
        HttpService.firmwareconfirm(deviceDid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "APP确认升级返回的josn数据==：" + json);
                ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                if (entity != null && entity.isSuccess()) {
                    // Reset so that the first in-progress state of this upgrade starts the
                    // animation.
                    isStartOne = true;
                    getStateTimer();
                } else {
                    if (entity != null)
                        ToastUtil.showShort(entity.descript + "");
                }
            }

            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    /**
     * 获取设备升级状态信息
     */
    private void getFirmwareState() {
        HttpService.firmwarestate(deviceDid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "APP获取设备升级状态进度信息返回的josn数据==：" + json);
                UpgradeStateEntity entity = JsonUtil.fromJson(json, UpgradeStateEntity.class);
                if (entity != null && entity.isSuccess()) {
                    //0~3：升级中 4：升级成功 -1：升级失败 -2：固件校验失败 -3：固件升级失败
                    if ("0".equals(entity.data.state + "") || "1".equals(entity.data.state + "") || "2".equals(entity.data.state + "") || "3".equals(entity.data.state + "")) {
                            if(entity.data.progress<100 && isStartOne){
                                isStartOne = false;
                                circleProgress.startDegree(30, "正在更新...", 0xff979797, new ProgressViewUpgrade.OnFinishListener.Null());
                            }
                    } else if ("4".equals(entity.data.state + "")) {
                        //升级成功
                        circleProgress.stop(360);
                        // The screen closes only when the user confirms the dialog; the timer is
                        // cancelled right after it is shown, so no new polls are scheduled.
                        DialogUtil.upgradeDialog(FirmwareUpgradeActivity.this.mActivity, new DialogUtil.ConfirmInterface() {
                            @Override
                            public void confirm() {
                                finish();
                            }
                        });
                        cancelTimer();
                    } else if ("-1".equals(entity.data.state + "")) {
                            //升级失败
                            ToastUtil.showShort("升级失败");
                            // The failure branches finish without cancelling the timer here;
                            // onDestroy does that.
                            finish();
                    } else if ("-2".equals(entity.data.state + "")) {
                            //固件校验失败
                            ToastUtil.showShort("固件校验失败");
                            finish();
                    } else if ("-3".equals(entity.data.state + "")) {
                            //固件升级失败
                            ToastUtil.showShort("固件升级失败");
                            finish();
                    } else {
                            // Any state other than -3 to 4 is treated as a failed upgrade.
                            ToastUtil.showShort("固件升级失败");
                            finish();
                    }
                } else {
                    // An unreadable or unsuccessful reply also ends the screen, with the server's
                    // descript shown when there is one.
                    if (entity != null)
                        ToastUtil.showShort(entity.descript + "");
                    finish();
                }
            }

            // A network error skips only this poll; the timer calls again about 3 seconds later.
            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

    // 启动获取定时检测
    private void getStateTimer() {
        // With a delay of 0 the first poll runs at once, then again every 3000 ms. The null check
        // stops scheduling after cancelTimer.
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's background thread, so the poll is posted to
                    // the UI thread, where its callback updates views.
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

    private void cancelTimer() {
        // A second call, such as from onDestroy after a successful upgrade, finds the timer null
        // and does nothing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here covers every exit, including the failure branches that call finish
        // directly, so polling stops once the screen is gone.
        cancelTimer(); /* 销毁定时器*/
        circleProgress.onDestroy();
    }
}
