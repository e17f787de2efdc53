/*
 * Lets the user scan for Bluetooth LE devices, list only those whose name equals
 * App.Intent_data.modle, and connect to one by tapping its row. Scanning and connecting go through
 * the BleHelper singleton, and scan and connection results reach this activity as broadcasts
 * handled by the receiver registered through BroadcastUtil. A found device adds a row, and a tap
 * sets isTapPending and starts a connection. A later connected broadcast then opens
 * DeviceGuideTwoActivity once per start, while a disconnected one shows a connection-failed dialog
 * after 3 s. Lifecycle callbacks reset the flags and BLE state and restart the scan, and a 60 s
 * timer swaps the scanning spinner for a refresh icon.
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

public class DeviceBluePairingActivity extends BaseActivity {
    private ProgressBar pbLoading;//加载
    private ProgressBar pbScanning;//加载
    private TextView tv_top_title;//标题
    private ImageView ivRefresh;//刷新
    /**
     * Handles the back and refresh icons through OnNoDoubleClickListener. Refresh runs the same
     * restart as a pull-to-refresh (initialise, open Bluetooth, scan, clear the list, show the
     * spinner, arm the 60 s timer), but without finishRefreshLater because no pull gesture is in
     * progress.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ivExit://返回
                    finish();
                    break;
                case R.id.ivRefresh:
                    BleHelper.getInstance().initBleOnCreate(mActivity);
                    BleHelper.getInstance().openBtOnCreate(mActivity, null);
                BleHelper.getInstance().startScan(mActivity);
                    deviceList.clear();
                    // Re-attaches the same adapter so the list redraws against the just-emptied
                    // deviceList.
                    listViewing.setAdapter(adapter);
                    showLoading(true);
                    showScanIcon();
                    break;
            }
        }
    };

    private AlertDialog dialog;

    @Override
    protected int layoutId() {
        return R.layout.activity_bluetooth_pairing;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Publishes this instance in App.Intent_data so that other code holding App can reach the
        // activity.
        App.Intent_data.deviceBluePairingActivity = this;
        BroadcastUtil.registerReceiver(receiver);

        //检查权限，重置并打开蓝牙
        PermissionUtil.requestPermissions(mActivity, 4);
        // Resets the BLE helper in the order disconnect, close, then initialise and open
        // Bluetooth, so scanning starts from a freshly initialised helper.
        BleHelper.getInstance().disConnectDevice();
        BleHelper.getInstance().close();
        BleHelper.getInstance().initBleOnCreate(mActivity);
        BleHelper.getInstance().openBtOnCreate(mActivity, null);

        pbLoading = ViewUtil.$(mActivity, R.id.pbLoading);
        // The refresh icon starts hidden; only showLoading(false), normally from the 60 s timer,
        // makes it visible.
        pbLoading.setVisibility(View.INVISIBLE);
        pbScanning = ViewUtil.$(mActivity, R.id.Loading);
        ivRefresh = ViewUtil.$(mActivity, R.id.ivRefresh);
        ivRefresh.setVisibility(View.INVISIBLE);
        tv_top_title = ViewUtil.$(mActivity,R.id.tv_top_title);
        tv_top_title.setText("添加设备");
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.ivExit, R.id.ivRefresh);
        listViewing = ViewUtil.$(mActivity, R.id.listViewing);
        listViewing.setAdapter(adapter);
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
                // Ends the pull-to-refresh animation after 2 s, independently of the scan, which
                // keeps running under the spinner.
                finishRefreshLater();
            }
        });
        showScanIcon();
    }

    /**
     * Each call posts its own 60 s timer and none is cancelled. For example, a scan started at 0 s
     * followed by a refresh at 50 s has its spinner hidden at 60 s, only 10 s into the new scan.
     */
    private void showScanIcon(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        }, 1000 * 60);
    }
    private void finishRefreshLater(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewing.onRefreshComplete();
            }
        }, 2 * 1000);
    }
    /**
     * true shows the scanning spinner and hides the refresh icon, and false does the reverse,
     * clearing any spinner animation first.
     */
    public void showLoading(boolean b){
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
    protected void onResume() {
        super.onResume();
        BroadcastUtil.registerReceiver(receiver);
        // Drops an existing connection so the page always starts unconnected before the helper is
        // closed and reinitialised below.
        if(BleHelper.getInstance().isConnected()) {
            LogUtil.d("BLE_TAG", "-------------------------------- disConnectDevice");
            BleHelper.getInstance().disConnectDevice();
        }
        //断开蓝牙
        BleHelper.getInstance().disConnectDevice();
        BleHelper.getInstance().close();

        BleHelper.getInstance().initBleOnCreate(mActivity);
        // On API 23 and above, scanning starts only when coarse location has been granted. Without
        // it, the list is still cleared and the spinner shown, but no scan runs.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat
                .checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {

        } else {
            BleHelper.getInstance().startScan(mActivity);
        }

        deviceList.clear();
        listViewing.setAdapter(adapter);
        showLoading(true);
        showScanIcon();
    }


    /**
     * Rows shown by the adapter, filled only by foundDevice and emptied on every rescan.
     */
    private List<DeviceBluePairEntity> deviceList = new ArrayList<>();
    ListView listViewed;
    private PullToRefreshListView listViewing;

    /**
     * Holds the position of the row most recently bound in convert.
     */
    private int mPosition;



    /**
     * Builds an entity from a scanned device, using "Unknown Device" as the fallback passed to
     * StringUtil.nullIfEmpty for an empty name. The entity is kept only when its name equals
     * App.Intent_data.modle and no equal entry, judged by the entity's equals, is already listed.
     */
    private void foundDevice(BluetoothDevice device) {

        LogUtil.d("BLE_TAG", "扫描到的设备地址  ====>Address=[" + device.getAddress() + "]===>扫描到的设备名字=[" + device.getName() + "]");
        String name = StringUtil.nullIfEmpty(device.getName(), "Unknown Device");
        DeviceBluePairEntity entity = new DeviceBluePairEntity(R.mipmap.ic_launcher, name, device.getAddress());
        LogUtil.d("BLE_TAG", "qweqrqwqrq==========" + entity.deviceName);
        LogUtil.d("BLE_TAG", "App.Intent_data.modle==========" + App.Intent_data.modle);
        if(entity.deviceName.equals(App.Intent_data.modle)) {
            if (!deviceList.contains(entity)) {
                deviceList.add(entity);
                adapter.setDataList(deviceList);
            }
        }
    }

    /**
     * Gates taps so that only one connection attempt is started at a time.
     */
    boolean isClick = true;
    /**
     * Field initializers run in textual order, so deviceList must stay declared above this
     * adapter or the adapter is built with null.
     */
    private CommonAdapter<DeviceBluePairEntity> adapter = new CommonAdapter<DeviceBluePairEntity>(deviceList,
            mActivity, R.layout.adapter_list_view_bluetooth_scanned_device) {
        @Override
        public void convert(final CommonViewHolder holder, final int position, final DeviceBluePairEntity entity) {
            // Each row shows the device name and its address, with the delete button hidden.
            mPosition = position;
            holder.setText(R.id.tvName, entity.deviceName);
            holder.setText(R.id.tvStatus, entity.deviceAddress);
            ViewUtil.picassoLoadEmptyUrl("", R.mipmap.ic_no_device, false, R.drawable
                    .no_icon_loding, R.mipmap
                    .ic_no_device, ViewUtil.$(holder.getConvertView(), R.id.imageViewLeft));
            holder.setVisibility(R.id.btnDelete, View.GONE);
            holder.setVisibility(R.id.btnDelete, View.GONE);
            // Sets the pairing label's text; the tap handler below makes it visible while a
            // connection attempt is pending.
            holder.setText(R.id.tv_ing,"正在配对...");
            holder.setOnClickListener(R.id.rootView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks that a user tap started the current attempt. The receiver acts on
                    // connected and disconnected broadcasts only while this is true.
                    isTapPending = true;
                    // A tap starts a connection only while isClick is true. It then flips to
                    // false, so further taps cannot start another connection until the 2 s timer
                    // below flips it back, or at once when Bluetooth is off.
                    if(isClick) {
                        holder.setVisibility(R.id.tv_ing, View.VISIBLE);
                        // Resets the helper singleton before the connection. The callback passed
                        // to openBtOnCreate finishes and relaunches this activity whenever
                        // BleHelper invokes it.
                        BleHelper.getInstance().resetInstance();
                        BleHelper.getInstance().initBleOnCreate(mActivity);
                        BleHelper.getInstance().openBtOnCreate(mActivity, new BleHelper.Fun() {
                            @Override
                            public void next() {
                                finish();
                                startActivity(DeviceBluePairingActivity.class);
                            }
                        });
                        // The address is read from deviceList at click time using the bound
                        // position.
                        BleHelper.getInstance().connectDevice(deviceList.get(position).deviceAddress);
                        isClick = !isClick;

                    }
                    // This 2 s timer is posted on every tap while Bluetooth is on, even when
                    // isClick was already false. Only the first timer to run sees isClick false,
                    // so it alone hides the label, re-arms taps and calls showDialog; later timers
                    // find isClick true and do nothing.
                    if(BleHelper.getInstance().isBtEnabled()){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (!isClick) {
                                    holder.setVisibility(R.id.tv_ing, View.GONE);
                                    isClick = !isClick;
                                    showDialog();
                                }
                            }
                        }, 1000 * 2);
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
     * Lets a connected broadcast open DeviceGuideTwoActivity only once; onStart sets it back to
     * true.
     */
    private boolean isFirst = true;

    private boolean isTapPending;
    //页面停止后为true，此时断开连接不再弹出连接失败提示
    private boolean isStopped = false;

    /**
     * Dispatches on the intent action, with one branch each for disconnected, found and connected
     * broadcasts. A null intent only shows a "connection failed" toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                if(intent == null){
                    ToastUtil.showShort("连接失败");
                        return;
                }
            if("BLE_DEVICE_DISCONNECTED".equals(intent.getAction())){
                LogUtil.d("蓝牙连接状态：===","已断开");
                if (isStopped){

                }else {

                    // Only a disconnect that follows a tap, while the page is not stopped, leads
                    // to the failure dialog. The dialog appears 3 s later, after any earlier
                    // dialog has been dismissed.
                    if (isTapPending){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity != null) {
                                    dismissDialog();
                                }
                                if (mActivity != null) {
                                    dialog = new AlertDialog.Builder(mActivity).create();
                                    // The dialog is created even while finishing, but it is shown
                                    // only when the activity is not finishing.
                                    if (!isFinishing()) {
                                        dialog.show();
                                    }
                                    Window window = dialog.getWindow();
                                    window.setContentView(R.layout.dialog_waring_two_line);
                                    window.setBackgroundDrawableResource(R.color.transparent);
                                    dialog.setCanceledOnTouchOutside(false);
                                    ViewUtil.setText(window, R.id.tvTitle, StringUtil.nullIfEmpty("", "提 示"));
                                    ViewUtil.setText(window, R.id.tvOK, StringUtil.nullIfEmpty("", "确定"));
                                    ViewUtil.$(window, R.id.tvFirstContent).setVisibility(View.GONE);
                                    ((TextView) ViewUtil.$(window, R.id.tvSecondContent)).setGravity(Gravity.CENTER);
                                    ViewUtil.setHtmlText(ViewUtil.$(window, R.id.tvSecondContent), "连接失败") ;
                                    ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Confirming the failure restarts the same
                                            // scan-and-clear sequence as a pull-to-refresh.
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
                        }, 3000);
                    }

                }
                // Cleared on every disconnect, so each tap yields at most one failure dialog.
                isTapPending = false;
                LogUtil.d("PAIR_TAG", "0");
            }
            if ("BLE_DEVICE_FOUND".equals(intent.getAction())) {
				foundDevice(intent.getParcelableExtra("BLE_DEVICE_FOUND"));
			}
            if ("BLE_DEVICE_CONNECTED".equals(intent.getAction())){
                LogUtil.d("蓝牙连接状态：===","已连接");
                if (isTapPending){
                    LogUtil.d("PAIR_TAG", "1");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    }, 2000);
                    // Opens the guide screen once and drops the dialog stored in the dialog field.
                    // Even so, the spinner is hidden and scanning stops for every tap-driven
                    // connection.
                    if (isFirst){
                        isFirst = !isFirst;
                        startActivity(DeviceGuideTwoActivity.class);
                        cancelDialog() ;
                    }
                    showLoading(false);
                    BleHelper.getInstance().stopScan(mActivity);
                    // The device is read from the connected broadcast's extra only to log its
                    // address.
                    BluetoothDevice device = intent.getParcelableExtra("BLE_DEVICE_CONNECTED");
                    String em = "das";
                    if (em != null && em.length() > 0) {
                    } else {
                    }


                    LogUtil.d("BLE_TAG", "蓝牙已连接  " + "====>Address = " + device.getAddress());
                }
            }

		}
	};



    @Override
    public void onStart() {
        // Clears both dialogs and resets isFirst, isTapPending and isStopped, so a returning user
        // starts a fresh pairing cycle. It also disconnects any live connection and starts a scan
        // when location permission allows.
        super.onStart();
        dismissDialog();
        cancelDialog();
        isFirst = true;
        isTapPending = false;
        isStopped = false;
        if(BleHelper.getInstance().isConnected()) {
            LogUtil.d("-------------------------------- disConnectDevice");
            BleHelper.getInstance().disConnectDevice();
        }
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat
                .checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {

        } else {
            BleHelper.getInstance().startScan(mActivity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set before unregistering, so a disconnect caused by leaving the page is not reported as
        // a failure.
        isStopped = true;
        BleHelper.getInstance().stopScan(mActivity);
        LogUtil.d("BLE_TAG", "onStop()...........");
        BroadcastUtil.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStopped = true;
        LogUtil.d("BLE_TAG", "onDestroy()...........");
        BleHelper.getInstance().stopScan(mActivity);
        BroadcastUtil.unregisterReceiver(receiver);
    }
    /**
     * Dismisses the dialog stored in the dialog field and sets the field to null, so a later call
     * does nothing until a new dialog is created.
     */
    private void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
