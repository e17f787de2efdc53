/*
 * Connects the app's screens to one Bluetooth LE device through a BleWrapper that initBleOnCreate
 * must create before most calls do anything. The wrapper's callbacks are turned into local
 * broadcasts (device found, connected, disconnected, data received, write succeeded or failed),
 * where each Intent's action also serves as its extra key. When services are found, the callbacks
 * choose the write characteristic and turn on notifications. sendData spaces outgoing packets 100
 * ms apart on a Handler, and close refreshes the GATT cache, closes the wrapper and swaps in a
 * fresh singleton.
 */
package com.aldeza.action.common.devcieUtil.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.aldeza.action.App;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.util.BinaryUtil;
import com.aldeza.action.util.CollectionUtil;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class BleHelper {
    //扫描超时时间  毫秒
    private static final long SCANNING_TIMEOUT = 1 * 60 * 1000;

    /**
     * Null until initBleOnCreate runs, and null again on the fresh instance made by resetInstance;
     * openBtOnCreate and refreshScan use it without a check, so they expect initBleOnCreate to
     * have run.
     */
    public BleWrapper mBleWrapper;
    /**
     * Set only by setScanningState, so it records the state last requested rather than what the
     * wrapper reports.
     */
    public boolean mScanning = false;


    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


    /**
     * The holder class creates the instance on the first getInstance call; the field is not final
     * so resetInstance can replace it.
     */
    private static class Holder {
        private static BleHelper instance = new BleHelper();
    }

    /**
     * Returns whatever Holder.instance holds now, so after close a caller gets a new helper with
     * no wrapper, while older references still point to the closed one.
     */
    public static BleHelper getInstance() {

        return Holder.instance;
    }


    /**
     * Asks the system Bluetooth service on every call instead of the wrapper, and returns false if
     * the service or its adapter is missing; the type is fully qualified because the simple name
     * BluetoothManager means another class here.
     */
    public boolean isBtEnabled() {
        boolean bluetoothEnabled = false;
        android.bluetooth.BluetoothManager bluetoothManager = (android.bluetooth.BluetoothManager) App.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                bluetoothEnabled = bluetoothAdapter.isEnabled();
            }
        }

        return bluetoothEnabled;
    }

    /**
     * With Bluetooth off, asks the user: confirm turns it on and calls fun only if it is on 2 s
     * later, while cancel calls fun at once; with Bluetooth already on, it only initializes the
     * wrapper and never calls fun.
     */
    public void openBtOnCreate(final Activity activity, final Fun fun) {

        if (!mBleWrapper.isBtEnabled()) {
            LogUtil.d("BLE_TAG", "打开蓝牙的对话框");
            DialogUtil.warning(activity, "智慧宜居APP想要打开蓝牙，是否允许？",
                    new DialogUtil.ConfirmCancelInterface() {
                        @Override
                        public void confirm() {//打开蓝牙
                            BluetoothManager.openBluetooth();
                            DialogUtil.showDialog(activity);


                            // new Handler() binds to the looper of the thread that runs confirm;
                            // the 2000 ms wait gives the adapter time to turn on, and if it is
                            // still off only the progress dialog is closed.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (mBleWrapper.isBtEnabled()) {
                                        if (fun != null) {
                                            fun.next();
                                        }
                                        DialogUtil.dismissDialog(activity);
                                    } else {
                                        DialogUtil.dismissDialog(activity);
                                    }
                                }
                            }, 2000);
                        }

                        @Override
                        public void cancel() {//取消打开

                            if (fun != null) {
                                fun.next();
                            }
                            DialogUtil.dismissDialog(activity);
                        }
                    });


        } else {
            LogUtil.d("BLE_TAG", "蓝牙已打开!");
            boolean isBleInitSuccess = mBleWrapper.initialize();
            LogUtil.d("初始化是否完成: " + isBleInitSuccess);
        }


    }


    /**
     * Each call posts its own stop, so a second start within 60 s ends when the first call's stop
     * fires.
     */
    public void startScan(final BaseActivity activity) {

        if (mBleWrapper != null && mBleWrapper.isBtEnabled()) {
            setScanningState(activity, mBleWrapper, true);
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (mBleWrapper != null) {
                        setScanningState(activity, mBleWrapper, false);
                    }

                }
            }, SCANNING_TIMEOUT);
        }
    }

    /**
     * Passes the address to the wrapper's startScanning overload, changing neither mScanning nor
     * the timeout.
     */
    public void refreshScan(String address) {
        mBleWrapper.startScanning(address);
    }

    public void stopScan(BaseActivity activity) {

        if (mBleWrapper != null && mBleWrapper.isBtEnabled()) {
            setScanningState(activity, mBleWrapper, false);
        }
    }


    /**
     * Does nothing before initBleOnCreate; the outcome comes back through uiDeviceConnected.
     */
    public void connectDevice(String deviceAddress) {
        if (mBleWrapper != null) {
            mBleWrapper.connect(deviceAddress);

        }
    }

    public boolean isConnected() {
        return mBleWrapper != null && mBleWrapper.isConnected();
    }

    /**
     * The disconnected broadcast is sent later by uiDeviceDisconnected, not here.
     */
    public void disConnectDevice() {
        if (mBleWrapper != null) {
            mBleWrapper.diconnect();
            LogUtil.d("BLE_TAG","-------------------------------- disConnectDevice");
        }
    }


    /* new SCAN State selected */
    private void setScanningState(BaseActivity activity, BleWrapper wrapper, boolean isScanning) {
        if (isScanning) {
            wrapper.startScanning();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else {
            wrapper.stopScanning();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        // Recorded after the wrapper call, whatever that call did.
        mScanning = isScanning;

    }


    /**
     * Set by uiCharacteristicForService once service discovery finds a writable characteristic;
     * until then it is null and writes go to a null characteristic.
     */
    BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Checks run in order: a lost link sends BLE_DEVICE_DISCONNECTED and drops the packet, then a
     * null packet is only logged.
     */
    private void sendData(byte[] bytes) {
        if (!this.isConnected()) {
            LocalBroadcastManager.getInstance(App.getContext())
                    .sendBroadcast(new Intent("BLE_DEVICE_DISCONNECTED"));
            LogUtil.w("BLE_TAG", "连接已断开,发送失败!");
        } else if (bytes == null) {
            LogUtil.w("BLE_TAG", "数据包为空,发送失败");
        } else {

            LogUtil.d("BLE_TAG", "发送的数据包: " + BinaryUtil.binArray2HexStr(bytes));
            mBleWrapper.writeDataToCharacteristic(writeCharacteristic, bytes);
        }
    }

    /**
     * Packets go out 100 ms apart, e.g. three packets at 0, 100 and 200 ms. Packets over 20 bytes,
     * the payload of the default 23-byte ATT MTU, are split and the chunks re-enter this method;
     * such a packet takes one 100 ms slot per chunk, so the next packet follows its last chunk.
     */
    public void sendData(final byte[]... bytes) {
        // Counts the 100 ms slots already taken; it becomes the delay multiplier for the next
        // packet.
        int slot = 0;
        for (int i = 0; i < bytes.length; i++) { //分批次发送 bytes 数组
            final int finalI = i; //用于内部类
            // new Handler() uses the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (bytes[finalI].length <= 20) {
                        // byte[] matches the private single-packet overload more closely than the
                        // varargs one, so this does not recurse.
                        sendData(bytes[finalI]);
                    } else {
                        //其余的拆分情况
                        byte[][] chunks = BinaryUtil.splitArray(bytes[finalI]);
                        LogUtil.d("发送的数据包: " + BinaryUtil.binArray2HexStr(bytes[finalI]));
                        // A byte[][] fills the varargs parameter directly, so each chunk gets its
                        // own 100 ms slot starting from the time this runnable runs.
                        sendData(chunks);
                    }
                }
            }, slot * 100);
            // For example, with packets of 10 bytes, a long one that splitArray cuts into 3
            // chunks, and 10 bytes, the delays are 0, 100 and 400 ms, and the chunks go out at
            // 100, 200 and 300 ms; this only works if splitArray gives the same chunk count here
            // as inside the runnable.
            slot += bytes[i].length <= 20 ? 1 : BinaryUtil.splitArray(bytes[i]).length;
        }
    }


    /**
     * Each call replaces mBleWrapper with a new wrapper tied to this activity, whose UI thread
     * uiDeviceDisconnected later uses.
     */
    public void initBleOnCreate(final BaseActivity activity) {

        mBleWrapper = new BleWrapper(activity, new BleWrapperUiCallbacks.Null() {

            @Override
            public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] rawScanRecord) {

                if (device != null) {

                    // Receivers read the device back as a Parcelable extra under the same key as
                    // the action.
                    Intent intent = new Intent();
                    intent.setAction("BLE_DEVICE_FOUND");
                    intent.putExtra("BLE_DEVICE_FOUND", device);
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                }

            }

            @Override
            public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device) {
                if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                    LogUtil.d("BLE_TAG", "连接的设备为: " + device.getAddress() + "===>name = [" + device.getName() + "]");

                    Intent intent = new Intent();
                    intent.setAction("BLE_DEVICE_CONNECTED");
                    intent.putExtra("BLE_DEVICE_CONNECTED", device);
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                    // Stores the connected address in a shared app-wide field that other screens
                    // can read.
                    App.Intent_data.device_address = device.getAddress();

                }
            }


            @Override
            public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
                // Takes only the first service whose lowercased UUID starts with "0000fff" (for
                // example 0000fff0-…); the return skips every later match, and an empty or null
                // list is only logged.
                if (!CollectionUtil.isEmpty(services)) {

                    for (BluetoothGattService service : services) {

                        if (service.getUuid().toString().toLowerCase().startsWith("0000fff")) {

                            mBleWrapper.getCharacteristicsForService(service);

                            return;

                        }
                    }
                } else {
                    LogUtil.e("BLE_TAG", "services list is empty");
                }
            }

            @Override
            public void uiCharacteristicForService(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final List<BluetoothGattCharacteristic> chars) {
                for (BluetoothGattCharacteristic ch : chars) {

                    // Only the write, write-without-response, notify and indicate bits are
                    // compared, so an extra bit such as read does not matter. 4 is
                    // write-without-response, 8 is write, 12 is both; 16 is notify and 48 is
                    // notify plus indicate. When several writable characteristics match, the
                    // last one wins.
                    switch (ch.getProperties() & 0x3C) {
                        // 判断ch的特征
                        case 4:
                        case 8:
                        case 12:
                            BleHelper.this.writeCharacteristic = ch;
                            LogUtil.d("BLE_TAG", ch.getUuid().toString() + "  " + ch.getProperties() + "===> Characteristic supports notification");
                            break;

                        case 16: // 通知 notify
                        case 48:

                            // Uses the wrapper's stored gatt, device and cached service, not this
                            // callback's arguments, and does so for each notify characteristic in
                            // the list.
                            uiCharacteristicsDetails(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedService(), ch);
                            LogUtil.d("BLE_TAG", ch.getUuid().toString() + "  " + ch.getProperties() + "===> Characteristic supports notification");
                            break;
                        default:
                            LogUtil.w("BLE_TAG", ch.getUuid().toString() + "  " + ch.getProperties() + "-------------- other property   BluetoothGattCharacteristic");
                            break;
                    }

                }
            }

            @Override
            public void uiCharacteristicsDetails(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic) {
                LogUtil.v("BLE_TAG", "uiCharacteristicsDetails");
                // Turns on notifications so that later values arrive through
                // uiNewValueForCharacteristic.
                mBleWrapper.setNotificationForCharacteristic(characteristic, true);
            }

            @Override
            public void uiNewValueForCharacteristic(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String strValue, final int intValue, final byte[] rawValue, final String timestamp) {
                LogUtil.w("BLE_TAG", "==========================" + ch.getUuid().toString());


                LogUtil.d("收到数据  strValue ==>" + strValue + "<==intValue ==>" + intValue + "<==intValue ==>" + Arrays.toString(rawValue) + "<==timestamp ==>" + timestamp + "<==");
                LogUtil.d("收到数据1  ----------------" + BinaryUtil.byteArray2HexStr(rawValue) + "---");
                LogUtil.d("收到数据2  ----------------" + BinaryUtil.byteArray2IntString(rawValue) + "---");

                // Both checks only log; the broadcast below is sent for every value, short ones too.
                if (rawValue.length > 3 && BinaryUtil.byte2int(rawValue[3]) == 0x20) {
                    LogUtil.v("BLE_TAG", "收到数据 -----" + BinaryUtil.binArray2HexStr(ch.getValue()));


                }
                if (rawValue.length > 3 && BinaryUtil.byte2int(rawValue[3]) == 0x21) {
                    LogUtil.v("BLE_TAG", "---------" + ch.getUuid() + "------" + BinaryUtil.binArray2HexStr(ch.getValue()));
                }


                // Wraps all four received values into one entity, which must therefore be
                // Serializable or Parcelable to go into the Intent.
                ReceivedDataEntity entity = new ReceivedDataEntity(strValue, intValue, rawValue, timestamp);
                Intent intent = new Intent();
                intent.setAction("BLE_RECEIVED_DATA");
                intent.putExtra("BLE_RECEIVED_DATA", entity);
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

            }

            @Override
            public void uiSuccessfulWrite(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String description) {

                LogUtil.v("BLE_TAG", "发送数据成功!  " + BinaryUtil.binArray2HexStr(ch.getValue()));

                Intent intent = new Intent();
                intent.setAction("BLE_SEND_SUCCESSFUL");
                // Sends the characteristic's current value, meaning the bytes of the write just
                // reported, so receivers can match it to what they sent.
                intent.putExtra("BLE_SEND_SUCCESSFUL", ch.getValue());
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

            }

            @Override
            public void uiFailedWrite(BluetoothGatt gatt, final BluetoothDevice device, BluetoothGattService service, final BluetoothGattCharacteristic ch, final String description) {

                LogUtil.w("BLE_TAG", "发送数据失败!  " + BinaryUtil.binArray2HexStr(ch.getValue()));

                Intent intent = new Intent();
                intent.setAction("BLE_SEND_FAILED");
                intent.putExtra("BLE_SEND_FAILED", ch.getValue());
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);


            }

            @Override
            public void uiDeviceDisconnected(BluetoothGatt gatt, final BluetoothDevice device) {
                if (device != null) {

                    // Posts to the UI thread of the activity given to initBleOnCreate, so the
                    // broadcast goes out from the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.w("BLE_TAG", "蓝牙已经断开连接了!  ====>Address = " + device.getAddress());

                            Intent intent = new Intent();
                            intent.setAction("BLE_DEVICE_DISCONNECTED");
                            intent.putExtra("BLE_DEVICE_DISCONNECTED", device);
                            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                        }
                    });
                }
            }


            @Override
            public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
                super.uiGotNotification(gatt, device, service, characteristic);
            }
        });
    }


    /**
     * Only the singleton reference changes; this object and its wrapper remain for anyone who
     * still holds them, and the null assignment is overwritten on the next line.
     */
    public void resetInstance() {
        LogUtil.d("BLE_TAG", "======resetInstance");
        Holder.instance = null;
        Holder.instance = new BleHelper();
    }


    /**
     * Clears the device cache.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        // Calls BluetoothGatt's non-public refresh method by reflection and returns its result; a
        // null gatt, a missing method (getMethod throws) or a failing invoke all give false.
        if (gatt != null) {

            try {

                @SuppressWarnings("unchecked")
                Method refresh = gatt.getClass().getMethod("refresh");

                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                LogUtil.w("BLE_TAG", "==========An exception occured while refreshing device");
            }
        } else {
            LogUtil.w("BLE_TAG", "mBluetoothGatt == null");
        }

        return false;
    }

    /**
     * Refreshes the cache while the gatt is still open, then closes the wrapper, then resets the
     * singleton, so initBleOnCreate must run again before the helper can be used.
     */
    public void close() {

        if (mBleWrapper != null) {

            if (mBleWrapper.mBluetoothGatt != null) {
                boolean refreshDeviceCache = refreshDeviceCache(mBleWrapper.mBluetoothGatt);
                LogUtil.d("BLE_TAG", "-------------------refreshDeviceCache == " + refreshDeviceCache);
            }

            mBleWrapper.close();
        }

        resetInstance();


        LogUtil.d("BLE_TAG", "====== mBleWrapper.close !");
    }


    /**
     * Callback that openBtOnCreate runs once the Bluetooth prompt is settled; Null is a no-op for
     * callers with nothing to run.
     */
    public interface Fun {

        void next();


        class Null implements Fun {

            @Override
            public void next() {
            }
        }
    }

}
