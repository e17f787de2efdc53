/*
 * Shows a device's firmware version and release notes, and runs the upgrade by polling the server.
 * init reads the device ids and the isNew flag from the intent, sets the title and calls
 * getFirmwareInfo. Its reply fills the text: when isNew is "0" only the current version is shown;
 * otherwise upgradeFlag decides between offering the new version, resuming an upgrade already
 * under way, or showing the current version. Confirming the button dialog calls
 * getFirmwareConfirm, which on success starts getStateTimer. That timer calls getFirmwareState
 * every 3 s on the UI thread until state 4, a failure state, or onDestroy cancels it.
 */
package com.aldeza.action.ui.activity.device;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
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

public class NewNextFirmwareUpgradeActivity extends BaseActivity {


    private TextView updateBtn;

    /**
     * getFirmwareInfo needs deviceDid and deviceUuid to be non-blank; the confirm and state calls
     * send only deviceDid, and deviceState is only logged.
     */
    private String deviceDid, deviceState, deviceUuid, isNew;
    /**
     * cancelTimer sets it to null, because a cancelled java.util.Timer cannot take new tasks;
     * getStateTimer makes a new one.
     */
    private Timer timer = new Timer();
    private LinearLayout newLayout;
    /**
     * value holds the last percentage set by animateDownloadProgress.
     */
    private int value, progress;

    @Override
    protected int layoutId() {
        return R.layout.activity_new_next_firmware_upgrade;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // When an extra is missing its field stays null, so getFirmwareInfo sends no request and
        // the layout keeps its default text.
        if (this.getIntent() != null) {
            deviceDid = this.getIntent().getStringExtra("DEVICE_DID");
            deviceState = this.getIntent().getStringExtra("binded_device_state");
            deviceUuid = this.getIntent().getStringExtra("DEVICE_UUID");
            isNew = this.getIntent().getStringExtra("isNew");
        }
        LogUtil.d("HTTP_TAG", "设备升级所传递的参数deviceDid、deviceState、deviceUuid ===：\n" + deviceDid + "\n" + deviceState + "\n" + deviceUuid);
        // isNew "0" opens a read-only view of the installed version; any other value, including
        // null, opens the upgrade view.
        if ("0".equals(isNew)) {
            ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("当前版本");
        } else {
            ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("固件升级");
        }
        newLayout = ViewUtil.$(mActivity, R.id.newLayout);
        updateBtn = ViewUtil.$(mActivity, R.id.UpdateBtn);
        ViewUtil.setOnClickListener(mActivity, listener,
                R.id.newLayout, R.id.oldLayout,
                R.id.UpdateBtn);
        getFirmwareInfo();
    }

    /**
     * Counts from 0 to 100 over 8000 ms, writing the number into the button text and a toast on
     * every animation frame.
     */
    private void animateDownloadProgress() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(8000);// 动画执行时间8000毫秒
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Integer) animation.getAnimatedValue();
                // 刷新重绘UpdateBtn控件
                updateBtn.invalidate();
                ToastUtil.showShort("目前的百分比值：" + value);
                updateBtn.setText("正在下载固件…" + value + "%");
            }
        });
        animator.start();
        animator.setInterpolator(new DecelerateInterpolator());
        updateBtn.setBackgroundResource(R.drawable.shape_corner_gray_fill);
    }

    /**
     * Disabling the button during an upgrade stops the user from opening the confirm dialog again
     * while polling runs.
     */
    private void showDownloadProgress(int value) {
        updateBtn.setText("正在下载固件…" + value + "%");
        updateBtn.setBackgroundResource(R.drawable.shape_corner_gray_fill);
        updateBtn.setEnabled(false);
        updateBtn.setFocusable(false);
    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.UpdateBtn:
                    // Only confirm starts the upgrade; cancel leaves the screen and timer as they
                    // are.
                    DialogUtil.upgradeFlagDialog(mActivity, "提示", "更新过程中设备暂时无法使用，更新时间大约10分钟，确定现在更新吗？", "取消", "确认", new DialogUtil.ConfirmCancelInterface() {
                        @Override
                        public void confirm() {
                            getFirmwareConfirm();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    break;
            }
        }
    };

    private void setUpgrade() {
        getFirmwareInfo();
    }

    /**
     * The reply decides the screen. For example, upgradeFlag 1 means an upgrade is already
     * running, so polling resumes with no confirm dialog, while 0 shows the new version and leaves
     * the button active.
     */
    private void getFirmwareInfo() {
        if (StringUtil.isNotBlank(deviceDid) && StringUtil.isNotBlank(deviceUuid)) {
            HttpService.firmwareinfo(deviceDid, deviceUuid, new HttpUtil.ResponseCallBack() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponseCallBackSuccess(String json) {
                    LogUtil.d("HTTP_TAG", "App获取设备用户确认升级任务信息返回的josn数据==：" + json);
                    FirmwareInfoEntity entity = JsonUtil.fromJson(json, FirmwareInfoEntity.class);
                    if (entity != null && entity.isSuccess()) {
                        if ("0".equals(isNew)) {
                            ViewUtil.setText(mActivity, R.id.tvNewVersion, "版本V" + entity.data.currentSoftwareVersion);
                            ViewUtil.setText(mActivity, R.id.updateLog, "更新日志\n" + entity.data.currentNewFunction);
                            ViewUtil.setVisibility(mActivity, R.id.UpdateBtn, View.GONE);
                        } else {
                            // Concatenating with "" turns upgradeFlag into a string, so the
                            // comparison works whether the field is numeric or text.
                            if ("0".equals("" + entity.data.upgradeFlag)) {
                                ViewUtil.setText(mActivity, R.id.tvNewVersion, "版本V" + entity.data.softwareVersion);
                                ViewUtil.setText(mActivity, R.id.updateLog, "更新日志\n" + entity.data.newFunction);
                                ViewUtil.setText(mActivity, R.id.attention, "更新注意事项\n" + entity.data.solution);
                            } else if ("1".equals("" + entity.data.upgradeFlag)) {
                                isStartOne = true;
                                getStateTimer();
                                ViewUtil.setText(mActivity, R.id.tvNewVersion, "版本V" + entity.data.softwareVersion);
                                ViewUtil.setText(mActivity, R.id.updateLog, "更新日志\n" + entity.data.newFunction);
                                ViewUtil.setText(mActivity, R.id.attention, "更新注意事项\n" + entity.data.solution);
                            } else {

                                // Any other upgradeFlag, including null, shows the installed
                                // version and hides the button, because there is nothing to
                                // install.
                                ViewUtil.setText(mActivity, R.id.tvNewVersion, "版本V" + entity.data.currentSoftwareVersion);
                                ViewUtil.setText(mActivity, R.id.updateLog, "更新日志\n" + entity.data.currentNewFunction);
                                ViewUtil.setVisibility(mActivity, R.id.UpdateBtn, View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onResponseCallBackError(String msg) {

                }
            });
        }
    }

    /**
     * Set to true each time polling starts and cleared by the first in-progress state reply.
     */
    private boolean isStartOne = true;

    /**
     * Asks the server to start the upgrade. On success polling starts; on a rejected reply only
     * the server's descript is toasted and nothing is polled. The failure dialog's retry also
     * comes here.
     */
    private void getFirmwareConfirm() {
        HttpService.firmwareconfirm(deviceDid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "APP确认升级返回的josn数据==：" + json);
                ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                if (entity != null && entity.isSuccess()) {
                    isStartOne = true;
                    getStateTimer();
                } else {
                    if (entity != null) {
                        ToastUtil.showShort("" + entity.descript);
                    }

                }
            }

            @Override
            public void onResponseCallBackError(String msg) {

            }
        });
    }

    /**
     * States 0 to 3 with progress below 100 update the button; for example, state 2 with progress
     * 45 shows "正在下载固件…45%" and the next poll runs 3 s later. In those states a progress of 100 or
     * more changes nothing until state 4 arrives. State -10 shows progress and keeps polling.
     * State 4 and every unlisted state stop the timer.
     */
    private void getFirmwareState() {
        HttpService.firmwarestate(deviceDid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "APP获取设备升级状态进度信息返回的josn数据==：" + json);
                UpgradeStateEntity entity = JsonUtil.fromJson(json, UpgradeStateEntity.class);
                if (entity != null && entity.isSuccess()) {
                    if ("0".equals(entity.data.state + "") || "1".equals(entity.data.state + "")
                            || "2".equals(entity.data.state + "") || "3".equals(entity.data.state + "")) {
                        if (entity.data.progress < 100) {
                            showDownloadProgress(entity.data.progress);
                            if (isStartOne) {
                                isStartOne = false;
                            }

                        }
                    } else if ("4".equals(entity.data.state + "")) {
                        // Progress is forced to 100 because completion may arrive without a
                        // progress of 100.
                        showDownloadProgress(100);
                        DialogUtil.upgradeDialog(mActivity, new DialogUtil.ConfirmInterface() {
                            @Override
                            public void confirm() {
                                // Confirming the finish dialog closes the other device screens
                                // registered in App.Intent_data, then this one.
                                if (App.Intent_data.newFirmwareUpgradeActivity != null) {
                                    App.Intent_data.newFirmwareUpgradeActivity.finish();
                                }
                                if (App.Intent_data.deviceInfoActivity != null) {
                                    App.Intent_data.deviceInfoActivity.finish();
                                }
                                if (App.Intent_data.myDeviceActivity != null) {
                                    App.Intent_data.myDeviceActivity.finish();
                                }
                                finish();
                            }
                        });
                        // Polling stops while the finish dialog is still open, so no later reply
                        // can show a second dialog.
                        cancelTimer();
                    } else if ("-10".equals(entity.data.state + "")) {
                        showDownloadProgress(entity.data.progress);
                    } else {
                        // Polling stops before the failure dialog, so replies that keep coming in
                        // cannot stack more dialogs.
                        cancelTimer();
                        DialogUtil.warning(mActivity, "提示", "固件升级失败", "取消", "重试", new DialogUtil.ConfirmCancelInterface() {
                            @Override
                            public void confirm() {
                                // Retrying sends a new confirm; when it succeeds getStateTimer
                                // builds a new timer, because cancelTimer has already set the
                                // field to null.
                                getFirmwareConfirm();
                            }

                            @Override
                            public void cancel() {
                                // The timer is already null here, so this call does nothing; the
                                // button goes back to its start-update look and becomes clickable
                                // again.
                                cancelTimer();
                                updateBtn.setText("开始更新");
                                updateBtn.setBackgroundResource(R.drawable.shape_corner_blue_fill);
                                updateBtn.setEnabled(true);
                                updateBtn.setFocusable(true);
                            }
                        });
                    }

                } else {
                    // When the server does not report success, the screen closes after showing
                    // descript, if there is one.
                    if (entity != null) {
                        ToastUtil.showShort("" + entity.descript);
                    }
                    finish();
                }
            }

            @Override
            public void onResponseCallBackError(String msg) {

            }
        });
    }

    /**
     * Each call adds one more repeating task to the same timer: the first run is immediate, then
     * one every 3000 ms. Calls are not deduplicated, so two calls give two polls per period. After
     * cancelTimer (a failed upgrade, then "重试") a new timer is made.
     */
    private void getStateTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread; runOnUiThread moves the request and
                // the view updates onto the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getFirmwareState();
                    }
                });

            }
        }, 0, 3 * 1000);
    }

    /**
     * Drops every scheduled poll. Nulling the field makes later cancel calls do nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops scheduling further state requests once the activity is gone.
        cancelTimer();
    }
}
