/*
 * Scans for Bluetooth devices, lists only those whose name equals App.Intent_data.modle, and on a
 * row tap connects to that device's address. BleHelper results come back as broadcasts.
 * BLE_DEVICE_FOUND goes through foundDevice into deviceList and the adapter. BLE_DEVICE_CONNECTED
 * opens DeviceGuideTwoActivity and finishes this screen, and BLE_DEVICE_DISCONNECTED triggers a
 * reconnect plus a delayed failure dialog. A tap also starts a periodic retry timer, so the flags
 * isClick, isReConnect and isFirstDisconnect, reconnectCount and timer are shared between the row
 * click, the receiver and the timer. The receiver is registered in onStart and unregistered in
 * onStop and onDestroy.
 */
package com.aldeza.action.ui.activity.device;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.devcieUtil.ble.BleHelper;
import com.aldeza.action.entity.device.DeviceBluePairEntity;
import com.aldeza.action.ui.adapter.CommonAdapter;
import com.aldeza.action.ui.adapter.CommonViewHolder;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshBase;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshListView;
import com.aldeza.action.util.BroadcastUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.PermissionUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙配对
 */

public class NewDeviceBluePairingActivity extends BaseActivity {


    private TextView tv_top_title;
    private AlertDialog dialog;
    private PullToRefreshListView listViewing;
    private ImageView ivRefresh;
    private ProgressBar pbLoading;
    private ProgressBar pbScanning;
    private int mPosition;
    /**
     * ivExit closes the screen. ivRefresh re-initialises BleHelper, starts a new scan, empties the
     * list and shows the spinner, which showScanIcon hides after 60 s. Unlike pull-to-refresh, it
     * never calls finishRefreshLater.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ivExit:
                    finish();
                    break;
                case R.id.ivRefresh:
                    BleHelper.getInstance().initBleOnCreate(mActivity);
                    BleHelper.getInstance().openBtOnCreate(mActivity, null);
                    BleHelper.getInstance().startScan(mActivity);
                    deviceList.clear();
                    listViewing.setAdapter(adapter);
                    showLoading(true);
                    showScanIcon();
                    break;
            }
        }
    };
    /**
     * Backs the adapter and is filled only by foundDevice. Each rescan clears it in place, so the
     * adapter keeps the same list object.
     */
    private List<DeviceBluePairEntity> deviceList = new ArrayList<>();
    ListView listViewed;
    boolean isClick = true;

    /**
     * Each row shows the device name and its address. The tv_ing label shows while a pairing
     * attempt started from that row is pending.
     */
    private CommonAdapter<DeviceBluePairEntity> adapter = new CommonAdapter<DeviceBluePairEntity>(deviceList, mActivity, R.layout.adapter_list_view_bluetooth_scanned_device) {
        @Override
        public void convert(final CommonViewHolder holder, final int position, DeviceBluePairEntity entity) {
            mPosition=position;
            holder.setText(R.id.tvName, entity.deviceName);
            holder.setText(R.id.tvStatus, entity.deviceAddress);
            ViewUtil.picassoLoadEmptyUrl("", R.mipmap.ic_no_device, false, R.drawable.no_icon_loding,
                    R.mipmap.ic_no_device, ViewUtil.$(holder.getConvertView(), R.id.imageViewLeft));
            holder.setVisibility(R.id.btnDelete, View.GONE);
            holder.setVisibility(R.id.btnDelete, View.GONE);
            holder.setText(R.id.tv_ing, "正在配对...");
            holder.setOnClickListener(R.id.rootView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isClick lets only one pairing attempt start at a time. It goes false here
                    // and comes back true in the 2 s runnable below when Bluetooth is enabled, or
                    // at once when it is off.
                    if (isClick) {
                        holder.setVisibility(R.id.tv_ing, View.VISIBLE);
                        // The helper is reset and re-initialised before connecting, so each
                        // attempt starts from a fresh BleHelper state. The callback given to
                        // openBtOnCreate finishes this screen and relaunches it.
                        BleHelper.getInstance().resetInstance();
                        BleHelper.getInstance().initBleOnCreate(mActivity);
                        BleHelper.getInstance().openBtOnCreate(mActivity, new BleHelper.Fun() {
                            @Override
                            public void next() {
                                finish();
                                startActivity(NewDeviceBluePairingActivity.class);
                            }
                        });
                        // The address is kept in App.Intent_data so the retry timer and the
                        // disconnect handler reconnect to the same device without the row
                        // position.
                        App.Intent_data.device_address = deviceList.get(position).deviceAddress;
                        BleHelper.getInstance().connectDevice(deviceList.get(position).deviceAddress);
                        // Starts the retry ticks and sets isReConnect, so disconnect broadcasts
                        // from now on also trigger reconnects.
                        sendTimer();
                        isReConnect=true;
                        isClick = !isClick;
                    }
                    // A second tap while an attempt is pending skips the block above but still
                    // posts a runnable. The !isClick guard inside means only the first runnable to
                    // run hides the label, re-arms taps and calls showDialog.
                    if (BleHelper.getInstance().isBtEnabled()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isClick){
                                    holder.setVisibility(R.id.tv_ing, View.GONE);
                                    isClick = !isClick;
                                    showDialog();
                                }
                            }
                        },2000);

                    } else {
                        // With Bluetooth off no connection was started, so taps are re-armed.
                        holder.setVisibility(R.id.tv_ing, View.GONE);
                        isClick = true;
                    }
                }
            });
        }
    };
    /**
     * Counts retry-timer ticks since the last pairing attempt. Only the failure dialog's OK button
     * sets it back to 0.
     */
    int reconnectCount =0 ;
    private boolean isReConnect=false;
    /**
     * Nothing in this class sets it back to true, so the 36 s failure dialog is scheduled at most
     * once per activity instance.
     */
    private boolean isFirstDisconnect =true;
    /**
     * One Timer is created with the activity. cancelTimer nulls it, and after that sendTimer
     * schedules nothing.
     */
    private Timer timer = new Timer();

    /**
     * Each action string is checked on its own. A null intent only shows a "connection failed"
     * toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ToastUtil.showShort("连接失败");
            } else {
                if ("BLE_DEVICE_DISCONNECTED".equals(intent.getAction()))
                {
                    LogUtil.d("蓝牙连接状态：===","已断开");

                    // Reconnects use App.Intent_data.device_address, the address of the row that
                    // was clicked.
                    if (isReConnect){
                        // A reconnect is only requested when BleHelper does not already report a
                        // connection, so repeated disconnect broadcasts do not stack connect
                        // calls.
                        if (!BleHelper.getInstance().isConnected()) {
                            BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
                            LogUtil.d("蓝牙连接状态：===","正在重连...............");
                        }
                        // The 36 s failure dialog is scheduled only for the first disconnect after
                        // a pairing click has set isReConnect; isFirstDisconnect is cleared below.
                        if (isFirstDisconnect){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("蓝牙连接状态：===","失败的弹框");
                                    // Stops the periodic retries before the failure dialog
                                    // appears. Otherwise the timer would keep calling
                                    // connectDevice behind the dialog.
                                    if (mActivity!=null){cancelTimer();}
                                    dismissDialog();
                                    if (mActivity!=null){

                                        dialog = new AlertDialog.Builder(mActivity).create();
                                        // The window's content is set only after show(), so the
                                        // custom two-line layout replaces the default AlertDialog
                                        // content. When the activity is finishing, the dialog is
                                        // built but not shown.
                                        if (!isFinishing()){dialog.show();}
                                        Window window = dialog.getWindow();
                                        window.setContentView(R.layout.dialog_waring_two_line);
                                        window.setBackgroundDrawableResource(R.color.transparent);
                                        dialog.setCanceledOnTouchOutside(false);
                                        ViewUtil.setText(window, R.id.tvTitle, StringUtil.nullIfEmpty("", "提 示"));
                                        ViewUtil.setText(window, R.id.tvOK, StringUtil.nullIfEmpty("", "确定"));
                                        ViewUtil.$(window, R.id.tvFirstContent).setVisibility(View.GONE);
                                        ((TextView) ViewUtil.$(window, R.id.tvSecondContent)).setGravity(Gravity.CENTER);
                                        ViewUtil.setHtmlText(ViewUtil.$(window, R.id.tvSecondContent),  "连接失败");
                                        ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // OK stops retries, clears isReConnect and
                                                // reconnectCount, and runs the same rescan steps as
                                                // pull-to-refresh. Later disconnect broadcasts then
                                                // no longer reconnect until the next row tap.
                                                cancelTimer();
                                                isReConnect=false;
                                                reconnectCount = 0;
                                                dialog.dismiss();
                                                BleHelper.getInstance().initBleOnCreate(mActivity);
                                                BleHelper.getInstance().openBtOnCreate(mActivity, null);
                                                BleHelper.getInstance().startScan(mActivity);
                                                deviceList.clear();
                                                listViewing.setAdapter(adapter);
                                                showLoading(true);
                                                showScanIcon();
                                                finishRefreshLater();
                                            }
                                        });
                                    }
                                }
                            },36000);
                        }
                        isFirstDisconnect=false;
                    }
                }

                if ("BLE_DEVICE_FOUND".equals(intent.getAction())) {
                    // The extra under the same key as the action is a BluetoothDevice, which
                    // foundDevice filters by name.
                    foundDevice(intent.getParcelableExtra("BLE_DEVICE_FOUND"));
                }
                if ("BLE_DEVICE_CONNECTED".equals(intent.getAction())) {
                    LogUtil.d("蓝牙连接状态：===","已连接");
                    // Opening the next screen and finishing comes first. The cleanup below still
                    // runs in this call, and the dialog is dismissed again 2 s later by the posted
                    // runnable.
                    startActivity(DeviceGuideTwoActivity.class);
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    },2000);

                    cancelDialog();
                    showLoading(false);
                    // Scanning stops once connected, so no more BLE_DEVICE_FOUND broadcasts add
                    // rows.
                    BleHelper.getInstance().stopScan(mActivity);
                    BluetoothDevice device = intent.getParcelableExtra("BLE_DEVICE_CONNECTED");
                    LogUtil.d("BLE_TAG", "蓝牙已连接  ====>Address = " + device.getAddress());
                }
            }
        }
    };


    /**
     * 显示扫描动画（自动消失）
     */
    private void showScanIcon() {
        // Each call posts its own 60 s runnable, and none is ever removed. A spinner shown by a
        // later rescan is hidden when the earliest pending runnable fires, so it can stay up for
        // less than 60 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        }, 1000 * 60);
    }

    private void finishRefreshLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pull-to-refresh indicator ends 2 s after the refresh starts, whether or not
                // the scan has found anything.
                listViewing.onRefreshComplete();
            }
        }, 2000);
    }

    /**
     * 动画和刷新切换
     *
     * @param b
     */
    public void showLoading(boolean b) {
        // pbScanning and ivRefresh are never visible together. true shows the spinner, and false
        // shows the refresh icon.
        if (b) {
            pbScanning.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.INVISIBLE);
        } else {
            pbScanning.clearAnimation();
            pbScanning.setVisibility(View.INVISIBLE);
            ivRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_bluetooth_pairing;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Publishes this instance through App.Intent_data so code outside the activity can reach
        // it.
        App.Intent_data.newDeviceBluePairingActivity = this;
        PermissionUtil.requestPermissions(mActivity, 4);

        // Any previous connection is dropped and the helper closed before it is re-initialised, so
        // a stale link does not carry into this pairing session.
        BleHelper.getInstance().disConnectDevice();
        BleHelper.getInstance().close();

        BleHelper.getInstance().initBleOnCreate(mActivity);
        BleHelper.getInstance().openBtOnCreate(mActivity, null);

        pbLoading = ViewUtil.$(mActivity, R.id.pbLoading);
        pbLoading.setVisibility(View.INVISIBLE);
        pbScanning = ViewUtil.$(mActivity, R.id.Loading);
        ivRefresh = ViewUtil.$(mActivity, R.id.ivRefresh);
        ivRefresh.setVisibility(View.INVISIBLE);
        tv_top_title = ViewUtil.$(mActivity, R.id.tv_top_title);
        tv_top_title.setText("添加设备");
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.ivExit, R.id.ivRefresh);

        listViewing = ViewUtil.$(mActivity, R.id.listViewing);
        listViewing.setAdapter(adapter);
        // Pull-to-refresh repeats the ivRefresh steps and also ends the refresh indicator after 2
        // s.
        listViewing.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                BleHelper.getInstance().initBleOnCreate(mActivity);
                BleHelper.getInstance().openBtOnCreate(mActivity, null);
                BleHelper.getInstance().startScan(mActivity);
                deviceList.clear();
                listViewing.setAdapter(adapter);
                showLoading(true);
                showScanIcon();
                finishRefreshLater();

            }
        });
        showScanIcon();
        // The scan starts only below Android M or when coarse location is already granted.
        // Otherwise the list is still cleared and the spinner shown, but no scan runs from here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            BleHelper.getInstance().startScan(mActivity);
        }
        deviceList.clear();
        listViewing.setAdapter(adapter);
        showLoading(true);
        // Together with the call before the permission check, init posts two 60 s hide runnables
        // for the spinner.
        showScanIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 定时器启动
     */
    private void sendTimer() {
        // The first tick runs 3 s after the tap, then every 6 s, so tick n fires at 3000 +
        // 6000·(n−1) ms. Tick 4, the first with reconnectCount > 3, comes at 21 s. The Timer
        // thread cannot touch views or the activity, so each tick's work is posted to the UI
        // thread.
        if (timer != null)
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reconnectCount++;
                            // Ticks 1 to 3 only repeat connectDevice. From tick 4 on, each tick
                            // that finds no connection resets and re-initialises BleHelper first,
                            // then connects again.
                            if (reconnectCount>3){
                                if (!BleHelper.getInstance().isConnected()){
                                    BleHelper.getInstance().resetInstance();
                                    BleHelper.getInstance().initBleOnCreate(mActivity);
                                    BleHelper.getInstance().openBtOnCreate(mActivity, new BleHelper.Fun() {
                                          @Override
                                          public void next() {
                                              finish();
                                              startActivity(NewDeviceBluePairingActivity.class);
                                          }
                                    });
                                    BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
                                    LogUtil.d("蓝牙连接状态：===","正在重连.....定时器开启 大于三次");
                                }
                            }else {
                                if (!BleHelper.getInstance().isConnected()){
                                    BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
                                    LogUtil.d("蓝牙连接状态：===","正在重连.....定时器开启 小于三次");
                                }
                            }
                        }
                    });

                }
            }, 3000, 6000);
    }


    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // A cancelled java.util.Timer cannot take new tasks, so the field is nulled and the null
        // checks in sendTimer and here keep later calls harmless.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * A device with no name is listed as "Unknown Device". It is added only when its name exactly
     * matches App.Intent_data.modle (case-sensitive), so unnamed devices appear only if modle
     * itself is that text.
     */
    private void foundDevice(BluetoothDevice device) {
        LogUtil.d("BLE_TAG", "扫描到的设备地址  ====>Address=[" + device.getAddress() + "]===>扫描到的设备名字=[" + device.getName() + "]");
        String name = StringUtil.nullIfEmpty(device.getName(), "Unknown Device");
        final DeviceBluePairEntity entity = new DeviceBluePairEntity(R.mipmap.ic_launcher, name, device.getAddress());

        LogUtil.d("BLE_TAG", "qweqrqwqrq=========="+entity.deviceName);
        LogUtil.d("BLE_TAG", "App.Intent_data.modle=========="+App.Intent_data.modle);
        if (entity.deviceName.equals(App.Intent_data.modle)){
            // Duplicate scan results are skipped only as far as DeviceBluePairEntity.equals treats
            // them as equal.
            if (!deviceList.contains(entity)){
                deviceList.add(entity);
                adapter.setDataList(deviceList);
            }
        }

    }

    //***************************************************************************
    //Activity 生命周期
    //***************************************************************************

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, as onStop unregisters it.
        BroadcastUtil.registerReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scanning and broadcast delivery stop whenever the screen is hidden, and onStart
        // registers the receiver again.
        BleHelper.getInstance().stopScan(mActivity);
        LogUtil.d("BLE_TAG", "onStop()...........");
        BroadcastUtil.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any failure dialog and stops retries so neither outlives the activity.
        cancelDialog();
        cancelTimer();
        LogUtil.d("BLE_TAG", "onDestroy()...........");
        BleHelper.getInstance().stopScan(mActivity);
        BroadcastUtil.unregisterReceiver(receiver);
    }
    /**
     * Nulling the field after dismiss lets repeat calls, as from the connect handler and
     * onDestroy, do nothing.
     */
    private void cancelDialog() {
        if (dialog!=null){
        dialog.dismiss();
        dialog = null;}
    }
}
