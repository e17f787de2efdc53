/*
 * Runs Bluetooth LE Wi-Fi setup and device binding on one screen with four progress rows. After
 * the BLE link to the saved device address is up, a repeating java.util.Timer sends the Wi-Fi name
 * and password every 3 seconds until a TYPE_67 reply reports success. The first success starts a
 * second timer that asks for the device ID every 3 seconds after a 5 second delay. Replies arrive
 * as broadcasts, and a 60 second CountDownTimer reads the same flags and stored type code to pick
 * the failure message. A TYPE_42 reply with type "01" binds the ID over HTTP once, then fetches
 * the device record and opens the success or failure screen.
 */
package com.aldeza.action.ui.activity.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.common.devcieUtil.ble.BleHelper;
import com.aldeza.action.common.devcieUtil.ble.ReceivedDataEntity;
import com.aldeza.action.common.devcieUtil.ble.UartProtocolManger;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.ui.activity.DeviceBindFailureActivity;
import com.aldeza.action.ui.activity.DeviceBindSuccessActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.util.BroadcastUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared state (the flags, type and both timers) is touched from the broadcast receiver, the
 * countdown and click handlers, all of which run on the main thread; the timer tasks only post
 * work back to it.
 */
public class NewDeviceBlueScanningActivity extends BaseActivity {

    /**
     * tv_state holds the headline status: "connecting" from initView, replaced by the failure text
     * in setConnectUi.
     */
    private TextView tv_state, state_hint;
    /**
     * Assigned in init after initView; setConnectUi hides it on failure, so it must be looked up
     * before any failure row is shown.
     */
    private TextView btnCancel;//关闭按钮
    /**
     * tvOne to tvFour and ivOne to ivFour are the text and status icon of the four progress rows
     * that setConnectScanning drives.
     */
    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private TextView tvFour;
    private ImageView ivOne;
    private ImageView ivTwo;
    private ImageView ivThree;
    private ImageView ivFour;
    /**
     * Set by each TYPE_67 reply: true on success, false on failure. countDownTimer.onFinish uses
     * it to decide whether row 1 or row 2 failed.
     */
    private boolean isSucceed = false;
    /**
     * Stays true until the first successful TYPE_67 reply, so sendTimer42 is scheduled at most
     * once even if the device repeats that reply.
     */
    private boolean isFirstRouteReply = true;
    /**
     * Becomes true when a TYPE_42 reply carries type "01"; after that the timeout leaves every row
     * unchanged.
     */
    private boolean isOk = false;
    /**
     * True while a reconnect asked for by the receiver is pending; BLE_DEVICE_CONNECTED clears it.
     */
    private boolean isConnect = false;
    /**
     * Shows the animated connecting image through Glide; setConnectUi swaps it for the failure
     * animation.
     */
    ImageView ivMiddle;
    /**
     * Each Timer is used once. After cancelTimer it is null; only onRestart makes new ones.
     */
    private Timer timer67 = new Timer();
    /**
     * Exists from construction, but nothing runs on it until the first successful TYPE_67 reply
     * calls sendTimer42.
     */
    private Timer timer42 = new Timer();

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.w("onRestart", "onRestart===========");
        // Returning to this screen cancels both senders, then gives each one still in use a new
        // Timer (a cancelled java.util.Timer takes no new tasks) and starts it again; timer42
        // waits for the first 0x67 success while isFirstRouteReply is true.
        boolean send67 = timer67 != null, send42 = timer42 != null;
        cancelTimer();
        if (send67) {
            timer67 = new Timer();
            sendTimer67();
        }
        if (send42) {
            timer42 = new Timer();
            if (!isFirstRouteReply) sendTimer42();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: the countdown is stopped so it cannot fire later, its finish logic runs
        // once more (which also cancels both senders), the receiver is unregistered, and only then
        // is BLE disconnected, so the receiver's reconnect-on-disconnect branch cannot react to
        // this disconnect.
        super.onDestroy();
        countDownTimer.cancel();
        countDownTimer.onFinish();
        cancelTimer();
        BroadcastUtil.unregisterReceiver(receiver);
        disConnect();
        LogUtil.w("onDestroy", "onDestroy===========");
    }
    @Override
    protected int layoutId() {
        return R.layout.activity_new_device_blue_scanning;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered first so connection and data broadcasts from the connect call below are
        // already caught.
        BroadcastUtil.registerReceiver(receiver);
        initView();
        btnCancel = ViewUtil.$(mActivity, R.id.btnCancel);

        // An existing BLE link is reused; a connect is requested only when BleHelper reports none.
        if (!BleHelper.getInstance().isConnected()) {
            BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops both senders before leaving so no TimerTask posts a BLE write to a
                // finishing screen.
                cancelTimer();
                finish();
            }
        });
        ViewUtil.setOnClickListener(mActivity, listener, R.id.btnCancel, R.id.reConnect, R.id.bt_home
        );
        // On a fresh screen isSucceed is still false, so the credential sender starts here with no
        // initial delay.
        if (!isSucceed) {
            sendTimer67();
        }
        StauBarUtil.setRootViewFitsSystemWindows(this, true);
        StauBarUtil.setTranslucentStatus(this);
        if (!StauBarUtil.setStatusBarDarkTheme(this, true)) {
            // White is used only when dark status bar icons could not be set.
            StauBarUtil.setStatusBarColor(this, Color.WHITE);
        }

        //执行配网流程进行中——60S倒计时
        countDownTimer.start();
        //手机发送WIFI账号密码中
        setConnectScanning(1, -1);
    }

    private void initView() {
        tv_state = ViewUtil.$(mActivity, R.id.tv_state);
        state_hint = ViewUtil.$(mActivity, R.id.state_hint);
        tvOne = ViewUtil.$(mActivity, R.id.tvOne);
        tvTwo = ViewUtil.$(mActivity, R.id.tvTwo);
        tvThree = ViewUtil.$(mActivity, R.id.tvThree);
        tvFour = ViewUtil.$(mActivity, R.id.tvFour);
        ivOne = ViewUtil.$(mActivity, R.id.ivOne);
        ivTwo = ViewUtil.$(mActivity, R.id.ivTwo);
        ivThree = ViewUtil.$(mActivity, R.id.ivThree);
        ivFour = ViewUtil.$(mActivity, R.id.ivFour);
        tv_state.setText("设备连接中");
        ViewUtil.setImageResource(mActivity, R.id.ivMiddle, R.drawable.connecting);
        ivMiddle = ViewUtil.$(mActivity, R.id.ivMiddle);
        // Glide is not started for an activity that is already finishing; the plain image resource
        // set above stays in that case.
        if (!isFinishing()) {
            Glide.with(mActivity).load(R.drawable.connecting).into(ivMiddle);
        }
    }

    /**
     * 不同流程的页面状态
     */
    private void setConnectUi(boolean isSuccess) {
        // Only the failure case changes anything: the cancel button goes away, bottomBtn is shown
        // and the left, middle and right images switch to their failure versions. A true argument
        // leaves the screen as it is.
        if (!isSuccess) {
            tv_state.setText("设备连接失败");
            btnCancel.setVisibility(View.GONE);
            ViewUtil.setVisibility(mActivity, R.id.bottomBtn, View.VISIBLE);
            ViewUtil.setImageResource(mActivity, R.id.ivLeft, R.drawable.pic_yixiu_fail);
            if (!isFinishing()) {
                Glide.with(mActivity).load(R.drawable.connect_fail_gif).into(ivMiddle);
            }
            ViewUtil.setImageResource(mActivity, R.id.ivRight, R.drawable.pic_wifi_fail);
        }
    }

    /**
     * Guards bindDeviceFun so that repeated "01" replies bind the device only once.
     */
    private boolean isFirstBind = true;
    /**
     * Last non-"00" did type from a TYPE_42 reply. It starts as "00", which onFinish maps to the
     * generic row 2 failure (code 4).
     */
    private String type = "00";

    /**
     * 设置配网中界面进度
     *
     * @param step step
     * @param code 0:连接成功 1：连接失败
     */
    private void setConnectScanning(int step, int code) {
        // step picks row 1 to 4. Each call first writes that row's in-progress text. Code 0 then
        // writes the success text and complete icon. Codes 1 and up write a failure text and icon
        // and switch to the failure layout. Code -1 matches no inner case, so only the in-progress
        // text stays. Example: setConnectScanning(2, 2) writes "verifying", then the
        // router-unreachable text, the fail icon and the failure layout.
        switch (step) {
            case 1:
                ViewUtil.setTextAndColor(tvOne, "1.手机发送WIFI账号密码中…", getResources().getColor(R.color.blank));
                switch (code) {
                    case 0:
                        ViewUtil.setVisibility(ivOne, R.drawable.icon_complete, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvOne, "1.手机发送WIFI账号密码成功", getResources().getColor(R.color.blank));
                        break;
                    case 1:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivOne, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvOne, "1.手机发送WIFI账号密码失败", getResources().getColor(R.color.blank));
                        break;
                }
                break;
            case 2:
                ViewUtil.setTextAndColor(tvTwo, "2.设备验证WIFI账号密码中…", getResources().getColor(R.color.blank));
                switch (code) {
                    case 0:
                        ViewUtil.setVisibility(ivTwo, R.drawable.icon_complete, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvTwo, "2.设备验证WIFI账号密码成功", getResources().getColor(R.color.blank));
                        break;
                    case 1:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivTwo, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvTwo, "2.您输入WIFI密码有误，请重新输入", getResources().getColor(R.color.blank));
                        break;
                    case 2:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivTwo, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvTwo, "2.您的路由器连接不上，请检查路由器再重新连接设备", getResources().getColor(R.color.blank));
                        break;
                    case 3:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivTwo, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvTwo, "2.您的路由器无法连接网络，请检查路由器再重新连接设备", getResources().getColor(R.color.blank));
                        break;
                    // Code 4 is what onFinish uses when no specific type arrived. It shows the
                    // fail icon and failure layout but keeps the in-progress wording for row 2.
                    case 4:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivTwo, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvTwo, "2.设备验证WIFI账号密码中…", getResources().getColor(R.color.blank));
                        break;
                }
                break;
            case 3:
                ViewUtil.setTextAndColor(tvThree, "3.设备DID获取中…", getResources().getColor(R.color.blank));
                switch (code) {
                    case 0:
                        ViewUtil.setVisibility(ivThree, R.drawable.icon_complete, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvThree, "3.获取设备DID成功", getResources().getColor(R.color.blank));
                        break;
                    case 1:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivThree, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvThree, "3.获取设备DID失败", getResources().getColor(R.color.blank));
                        break;
                }
                break;
            case 4:
                ViewUtil.setTextAndColor(tvFour, "4.设备绑定中…", getResources().getColor(R.color.blank));
                // Row 4 has only a failure case; on success requestDeviceInfo leaves this screen
                // instead.
                switch (code) {
                    case 1:
                        setConnectUi(false);
                        ViewUtil.setVisibility(ivFour, R.drawable.icon_fail, View.VISIBLE);
                        ViewUtil.setTextAndColor(tvFour, "4.绑定设备失败", getResources().getColor(R.color.red));
                        break;
                }
                break;
            default:
                break;
        }
    }

    //点击事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Calling countDownTimer.onFinish directly runs the timeout row logic now; it does not
            // stop the CountDownTimer itself.
            switch (v.getId()) {
                case R.id.btnCancel:
                    finish();
                    cancelTimer();
                    countDownTimer.onFinish();
                    break;
                case R.id.reConnect:
                    // The new instance repeats the whole process from row 1 with new timers and a
                    // new countdown.
                    finish();
                    cancelTimer();
                    countDownTimer.onFinish();
                    startActivity(NewDeviceBlueScanningActivity.class);
                    break;
                case R.id.bt_home:
                    startActivity(MainActivity.class);
                    cancelTimer();
                    countDownTimer.onFinish();
                    finish();
                    break;
            }
        }
    };

    /**
     * Single 60 second deadline for both senders, with 1 second ticks that do nothing; only
     * onFinish matters. It is started at the end of init.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Both senders stop first, so no command goes out after a failure is shown.
            cancelTimer();
            // isSucceed false marks row 1 failed. isSucceed and isOk both true change nothing.
            // Otherwise type picks the row 2 message: "02" gives code 1, "04" code 2, "08" code 3,
            // "10" or "20" marks row 2 done and row 3 failed, and anything else, "00" included,
            // gives code 4. Example: after a stored "10", the timeout shows row 2 complete and row
            // 3 failed.
            if (isSucceed) {
                if (!isOk) {
                    //请求接口执行自检和绑定——60S倒计时结束
                    if ("02".equals(type)) {//2:执行配网流程失败
                        setConnectScanning(2, 1);
                    } else if ("04".equals(type)) {//4、路由器连接不上
                        setConnectScanning(2, 2);
                    } else if ("08".equals(type)) {//8、路由器无法连接网络
                        setConnectScanning(2, 3);
                    } else if ("10".equals(type)) {//10:执行自检成功
                        setConnectScanning(2, 0);
                        setConnectScanning(3, 1);
                    } else if ("20".equals(type)) {
                        setConnectScanning(2, 0);
                        setConnectScanning(3, 1);
                    } else {
                        setConnectScanning(2, 4);
                    }
                }
            } else {
                setConnectScanning(1, 1);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // Reconnects at once to the same saved address; both sending timers keep running
                // while the link is down.
                if ("BLE_DEVICE_DISCONNECTED".equals(intent.getAction())) {
                    //蓝牙设备已断开，重新连接
                    BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
                    LogUtil.d("BLE_TAG", "-------------正在重连。。");
                    isConnect = true;
                }
                if ("BLE_DEVICE_CONNECTED".equals(intent.getAction())) {
                    //蓝牙设备已连接成功
                    isConnect = false;
                }
                if ("BLE_RECEIVED_DATA".equals(intent.getAction())) {
                    //处理接收的蓝牙设备过来的数据
                    ReceivedDataEntity dataEntity = (ReceivedDataEntity) intent.getSerializableExtra("BLE_RECEIVED_DATA");
                    // The byte at index 5 of rawValue names the reply command. Only the TYPE_67
                    // and TYPE_42 body types are handled; other replies are ignored.
                    LogUtil.d("BLE_TAG", "------返回的蓝牙数据：" + dataEntity.rawValue);
                    //0x67命令：路由信息接收结果的返回
                    if (dataEntity.rawValue[5] == UartProtocolManger.BODY_TYPE.TYPE_67) {
                        //路由信息接收结果返回的数据
                        boolean result = UartProtocolManger.routeInfoReceive(dataEntity.rawValue);
                        LogUtil.d("BLE_TAG", "routeInfoReceive================" + result);
                        if (result) {
                            isSucceed = true;
                            //手机发送WIFI账号密码成功
                            setConnectScanning(1, 0);
                            //设备验证WIFI账号密码中...
                            setConnectScanning(2, -1);
                            // Only the credential sender is stopped here; the ID sender is started
                            // below on the first success.
                            if (timer67 != null) {
                                timer67.cancel();
                                timer67.purge();
                                timer67 = null;
                            }
                            // sendTimer42 does nothing if cancelTimer has already nulled timer42,
                            // so a reply after a timeout schedules no ID requests.
                            if (isFirstRouteReply) {
                                //设备DID获取中…
                                sendTimer42();
                                isFirstRouteReply = !isFirstRouteReply;
                            }

                        } else {
                            //手机发送WIFI账号密码失败
                            setConnectScanning(1, 1);
                            // timer67 is not cancelled here, so the credentials go out again
                            // within 3 seconds and a later success can still move on to row 2.
                            isSucceed = false;
                        }

                    } else if (dataEntity.rawValue[5] == UartProtocolManger.BODY_TYPE.TYPE_42) {//0x42命令：设备ID获取
                        // This local shadows the field, which is why the code below uses
                        // NewDeviceBlueScanningActivity.this.type.
                        String type = UartProtocolManger.didTypeReceive(dataEntity.rawValue);
                        // A reply of "00" leaves the last non-"00" type in place, and
                        // countDownTimer.onFinish later reads that stored value to pick the failure
                        // message.
                        if (!"00".equals(type)) {//设备返回的didType,为00时则不作处理
                            NewDeviceBlueScanningActivity.this.type = type;
                        }
                        LogUtil.d("BLE_TAG", "42命令蓝牙发送回来的didType=====" + NewDeviceBlueScanningActivity.this.type);
                        LogUtil.d("BLE_TAG", "给服务器传递的uuid=====" + App.Intent_data.uuid);
                        //01:设备ID获取成功
                        if ("01".equals(NewDeviceBlueScanningActivity.this.type)) {
                            String did = UartProtocolManger.didReceive(dataEntity.rawValue);
                            isOk = true;
                            //设备验证WIFI账号密码成功
                            setConnectScanning(2, 0);
                            //设备DID获取成功
                            setConnectScanning(3, 0);
                            //设备绑定中…
                            setConnectScanning(4, -1);
                            // Stops ID polling. The countdown keeps running, but because isOk is
                            // now set, its finish leaves the rows alone.
                            if (timer42 != null) {
                                timer42.cancel();
                                timer42.purge();
                                timer42 = null;
                            }
                            //只绑定一次
                            if (isFirstBind) {
                                isFirstBind = false;
                                bindDeviceFun(did);
                            }
                        } else if ("02".equals(NewDeviceBlueScanningActivity.this.type)) {//2
                            // 执行配网流程失败
                            countDownTimer.onFinish();
                            // "02" fails at once instead of waiting: onFinish sees isSucceed true
                            // and isOk false, shows row 2 code 1 and stops both timers, and the
                            // next two lines do both again.
                            cancelTimer();
                            setConnectScanning(2, 1);
                        } else if ("04".equals(NewDeviceBlueScanningActivity.this.type)) {//4
                            //路由器连接不上，由倒计时结束时处理
                        } else if ("08".equals(NewDeviceBlueScanningActivity.this.type)) {//8
                            //路由器无法连接网络，由倒计时结束时处理
                        } else if ("10".equals(NewDeviceBlueScanningActivity.this.type)) {//10:执行自检成功
                            //执行自检成功
                            setConnectScanning(2, 0);
                            //获取设备中...
                            setConnectScanning(3, -1);
                        } else if ("20".equals(NewDeviceBlueScanningActivity.this.type)) {//20
                        }
                    }
                }
            }
        }
    };

    /**
     * 绑定设备
     */
    private synchronized void bindDeviceFun(String did) {
        // Sends the did under the key "did". On success requestDeviceInfo runs. Code 12222 opens
        // the failure screen with type "0" and the already-bound message. Code 401 marks row 4
        // failed and may show the login dialog. Any other code or a null entity opens the failure
        // screen with type "1". A transport error opens it with no extras.
        HttpService.bindAdmin(StringUtil.strings2Json("did", did), new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "蓝牙配网用户绑设备返回的json数据===：" + json);
                ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                // entity.code + "" turns the code into a string, so the comparisons below work
                // whatever type code has.
                if (entity != null && entity.isSuccess()) {
                    //绑定设备成功
                    requestDeviceInfo(did);
                } else {
                    //绑定设备失败
                    if (entity != null && "12222".equals(entity.code + "")) {
                        //你已经绑定该设备，现在可去体验咯~
                        startActivity(DeviceBindFailureActivity.class,
                                "BIND_DEVICE_FAILURE_ERROR", "你已经绑定该设备，现在可去体验咯~",
                                "BIND_DEVICE_FAILURE_TYPE", "0");
                        finish();
                    } else if (entity != null && "401".equals(entity.code + "")) {
                        //登录过期
                        setConnectScanning(4, 1);
                        // The 401 path does not finish this screen; it stays on the failed row 4
                        // behind the dialog.
                        App.Intent_data.isToRefresh = true;
                        // Both dialog buttons clear isTan, so no later 401 opens this dialog
                        // again.
                        if (App.Intent_data.isTan) {
                            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                            dialog.show();
                            Window window = dialog.getWindow();
                            assert window != null;
                            window.setContentView(R.layout.dialog_waring);
                            window.setBackgroundDrawableResource(R.color.transparent);
                            dialog.setCanceledOnTouchOutside(false);
                            ViewUtil.setText(window, R.id.tvTitle, "提示");
                            ViewUtil.setText(window, R.id.tvCancel, "取消");
                            ViewUtil.setTextAndColor(ViewUtil.$(window, R.id.tvOK), "确定", getResources().getColor(R.color.blueBackGg));
                            ViewUtil.setHtmlText(ViewUtil.$(window, R.id.tvContent), "登录失效，请重新登录");
                            ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK clears the token, user, stored token and both cookies,
                                    // then opens login. Cancel below clears only the token, user
                                    // and stored token, and stays here.
                                    App.Intent_data.isTan = false;
                                    dialog.dismiss();
                                    App.Intent_data.token = "";
                                    App.Intent_data.currentLoginUser = null;
                                    SPUtil.remove("token");
                                    App.Intent_data.cookie = "";
                                    WebViewUtil.removeCookie();
                                    startActivity(LoginActivity.class);
                                }
                            });
                            ViewUtil.$(window, R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    App.Intent_data.isTan = false;
                                    App.Intent_data.token = "";
                                    App.Intent_data.currentLoginUser = null;
                                    SPUtil.remove("token");
                                    dialog.dismiss();
                                }
                            });
                        }

                    } else {
                        //绑定失败
                        startActivity(DeviceBindFailureActivity.class,
                                "BIND_DEVICE_FAILURE_ERROR", "绑定失败",
                                "BIND_DEVICE_FAILURE_TYPE", "1");
                        finish();
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                //绑定设备失败页面
                startActivity(DeviceBindFailureActivity.class);
                finish();
            }
        });
    }

    private void requestDeviceInfo(String did) {
        // A success opens one success screen per item in entity.data, each started with
        // FLAG_ACTIVITY_NEW_TASK. An empty list opens none. A failure response passes its descript
        // to the failure screen.
        HttpService.getListByUser("false", did, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "请求获取用户设备列表返回的json数据===：\n" + json);
                MyDeviceEntity entity = JsonUtil.fromJson(json, MyDeviceEntity.class);
                if (entity != null && entity.isSuccess()) {
                    //绑定设备成功
                    for (MyDeviceEntity.DataBean dataBean : entity.data) {
                        Intent intent = new Intent(NewDeviceBlueScanningActivity.this, DeviceBindSuccessActivity.class);
                        intent.putExtra("binded_device_info", dataBean);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (entity != null) {
                    //绑定设备失败
                    startActivity(DeviceBindFailureActivity.class,
                            "BIND_DEVICE_FAILURE_ERROR", entity.descript,
                            "BIND_DEVICE_FAILURE_TYPE", "1");
                } else {
                    //绑定设备失败
                    startActivity(DeviceBindFailureActivity.class);
                }
                // Every success-callback path ends this screen, which runs onDestroy's teardown of
                // timers, receiver and BLE link.
                finish();
            }

            @Override
            public void onResponseCallBackError(String error) {
                //绑定设备失败
                startActivity(DeviceBindFailureActivity.class);
                finish();
            }
        });
    }

    /**
     * 取消所有定时器
     */
    private void cancelTimer() {
        // cancel stops future runs and purge drops the cancelled tasks. Nulling each timer turns
        // sendTimer67 and sendTimer42 into no-ops and tells onRestart which sender was still in
        // use.
        if (timer67 != null) {
            timer67.cancel();
            timer67.purge();
            timer67 = null;
        }
        if (timer42 != null) {
            timer42.cancel();
            timer42.purge();
            timer42 = null;
        }
    }

    /**
     * 定时向设备发送WiFi账号密码 67
     */
    private void sendTimer67() {
        // The period form of Timer.schedule uses fixed delay. The task runs on the Timer thread
        // and posts to the UI thread, so each BLE write happens on the main thread. The SSID and
        // password are read from App.Intent_data on every run.
        if (timer67 != null) {
            //每隔3秒发送一次指令：
            timer67.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //向该蓝牙设备发送数据
                            BleHelper.getInstance().sendData(UartProtocolManger.routeInfoSend(App.Intent_data.ssid, App.Intent_data.ssidPassword));
                        }
                    });
                }
            }, 0L, 3000L);
        }
    }

    /**
     * 获取设备ID等待倒计时 42
     */
    private void sendTimer42() {
        // Example: if the first TYPE_67 success arrives at 2 s, ID requests go out at about 7 s,
        // 10 s, 13 s and so on, until a "01" reply, a "02" reply or the 60 second timeout.
        if (timer42 != null) {
            //延迟5秒后，每隔3秒发送一次指令：
            timer42.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //向该蓝牙设备发送数据
                            BleHelper.getInstance().sendData(UartProtocolManger.didSend());
                        }
                    });
                }
            }, 5000L, 3000L);
        }
    }

    /**
     * 断开蓝牙连接
     */
    private void disConnect() {
        // Called only from onDestroy, after the receiver has been unregistered.
        LogUtil.d("-------------------------------- disConnectDevice");
        BleHelper.getInstance().disConnectDevice();
    }
}
