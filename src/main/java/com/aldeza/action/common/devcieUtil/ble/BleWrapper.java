/*
 * Wraps the Android BLE client for one remote device at a time. The expected order is: initialize
 * to get the adapter, optionally scan, then connect to an address. Service discovery starts
 * automatically once connected. Callers then pick a service with getCharacteristicsForService,
 * which caches it for later reports, enable notifications, and write. Scan hits and every GATT
 * event leave through BleWrapperUiCallbacks, while mConnected and mBluetoothGatt carry the
 * connection state between calls and callbacks.
 */
package com.aldeza.action.common.devcieUtil.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.aldeza.action.util.BinaryUtil;
import com.aldeza.action.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Android 蓝牙 LE 的封装：扫描、连接、发现服务、打开通知、写数据。
 * 每个结果都通过 BleWrapperUiCallbacks 报告（GATT 回调在 binder 线程上）。
 */
@SuppressLint("MissingPermission")
public class BleWrapper {

    /**
     * Client Characteristic Configuration descriptor, written to turn notifications on or off.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Supplies the system service lookups and the context passed to connectGatt.
     */
    private final Activity mParent;
    private final BleWrapperUiCallbacks mUiCallback;

    private android.bluetooth.BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private String mDeviceAddress;
    /**
     * Public as well as exposed by getGatt; it stays null until connect creates a gatt, and close
     * resets it to null.
     */
    public BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mBluetoothSelectedService;
    /**
     * Changed only in onConnectionStateChange and by close, so isConnected reports the last state
     * the stack announced or false after close.
     */
    private boolean mConnected = false;

    public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
        this.mParent = parent;
        // A null callback is replaced by the do-nothing Null implementation, so every later
        // mUiCallback call can skip a null check.
        this.mUiCallback = callback == null ? new BleWrapperUiCallbacks.Null() : callback;
    }

    public BluetoothGatt getGatt() {
        return mBluetoothGatt;
    }

    public BluetoothDevice getDevice() {
        return mBluetoothDevice;
    }

    public BluetoothGattService getCachedService() {
        return mBluetoothSelectedService;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isBtEnabled() {
        // Unlike initialize, this looks up a fresh manager and caches nothing, so it reflects the
        // current on/off state even if initialize was never called.
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) return false;
        BluetoothAdapter adapter = manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * @return false when the device has no Bluetooth service or adapter
     */
    public boolean initialize() {
        // Each lookup is cached, so calling initialize again returns the same adapter without new
        // service lookups.
        if (mBluetoothManager == null) {
            mBluetoothManager = (android.bluetooth.BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) return false;
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        // The scan, connect and write methods all check the adapter or scanner and do nothing
        // without it, so initialize has to return true before they have any effect.
        return mBluetoothAdapter != null;
    }

    /* ---------------- 扫描 ---------------- */

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record reaches the callback as a null record, not an empty
            // array.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            mUiCallback.uiDeviceFound(result.getDevice(), result.getRssi(), record);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is only logged; no UI callback reports it.
            LogUtil.w("BLE_TAG", "扫描失败 errorCode = " + errorCode);
        }
    };

    private BluetoothLeScanner scanner() {
        // The method returns null both before initialize and while Bluetooth is off, which is when
        // getBluetoothLeScanner gives null.
        return mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
    }

    public void startScanning() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // The same mScanCallback instance serves every scan, so stopScanning stops whichever
            // scan is running.
            scanner.startScan(mScanCallback);
        }
    }

    /**
     * Scans for the one device with this address.
     */
    public void startScanning(String address) {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // With the address filter, the stack reports only that one device to mScanCallback.
            List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(address).build());
            scanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
        }
    }

    public void stopScanning() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    /* ---------------- 连接 ---------------- */

    /**
     * Reconnects the existing gatt when the address is the same one; otherwise connects anew.
     */
    public boolean connect(final String deviceAddress) {
        // Rejects a missing adapter and null or malformed addresses up front;
        // checkBluetoothAddress accepts only upper-case hex, so a lower-case address is refused
        // here.
        if (mBluetoothAdapter == null || deviceAddress == null
                || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            LogUtil.w("BLE_TAG", "无法连接: " + deviceAddress);
            return false;
        }
        // When the gatt exists and the address is unchanged, it is reused through
        // BluetoothGatt.connect, keeping the cached device and service.
        if (mBluetoothGatt != null && deviceAddress.equals(mDeviceAddress)) {
            return mBluetoothGatt.connect();
        }
        if (mBluetoothGatt != null) {
            // For a different address, the old gatt is closed first so its client and callbacks
            // are released before a new one is opened.
            mBluetoothGatt.close();
        }
        mDeviceAddress = deviceAddress;
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        // autoConnect false requests a direct connection attempt. The outcome arrives later
        // through mBleCallback, so a true return only means the attempt was started.
        mBluetoothGatt = mBluetoothDevice.connectGatt(mParent, false, mBleCallback);
        return mBluetoothGatt != null;
    }

    /**
     * The disconnect is reported through uiDeviceDisconnected once the stack confirms it.
     */
    public void diconnect() {
        // Unlike close, this keeps mBluetoothGatt so a later connect with the same address can
        // reuse it; mConnected changes only when the callback arrives.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // A closed gatt cannot be reused, so the field is cleared and the next connect builds a
        // new gatt even for the same address.
        mBluetoothGatt = null;
        mConnected = false;
    }

    /* ---------------- 服务和特征 ---------------- */

    public void getCharacteristicsForService(final BluetoothGattService service) {
        if (service == null) return;
        // This cached service is the one passed to uiNewValueForCharacteristic, uiGotNotification
        // and the write callbacks, whatever service the characteristic actually belongs to.
        mBluetoothSelectedService = service;
        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
        mUiCallback.uiCharacteristicForService(mBluetoothGatt, mBluetoothDevice, service, chars);
    }

    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) return;
        // The local flag only routes incoming notifications to this gatt; if setting it fails, the
        // failure is logged and the descriptor write is still attempted.
        boolean success = mBluetoothGatt.setCharacteristicNotification(ch, enabled);
        if (!success) {
            LogUtil.w("BLE_TAG", "Setting proper notification status for characteristic failed!");
        }
        // The remote device sends notifications only after its CCCD is written.
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        if (descriptor != null) {
            byte[] value;
            if (!enabled) {
                value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            } else if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
                value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            }
            descriptor.setValue(value);
            // writeDescriptor is asynchronous and its boolean result is not checked, so a refused
            // descriptor write goes unreported.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * ch is null until a write characteristic has been found; nothing is sent then.
     */
    public void writeDataToCharacteristic(final BluetoothGattCharacteristic ch, final byte[] dataToWrite) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) {
            LogUtil.w("BLE_TAG", "没有可写的特征, 发送失败");
            return;
        }
        // The bytes are stored on the characteristic object itself, and writeCharacteristic sends
        // that stored value.
        ch.setValue(dataToWrite);
        // A false return means the stack refused to start the write, which is reported at once
        // through uiFailedWrite; a write that does start reports later in onCharacteristicWrite.
        if (!mBluetoothGatt.writeCharacteristic(ch)) {
            mUiCallback.uiFailedWrite(mBluetoothGatt, mBluetoothDevice, mBluetoothSelectedService, ch,
                    "Writing to " + ch.getUuid() + " could not be started");
        }
    }

    private static String now() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and values
        // arrive on callback threads; the output looks like 14:05:09.123.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    private void newValue(BluetoothGattCharacteristic ch) {
        byte[] raw = ch.getValue();
        if (raw == null) raw = new byte[0];
        // intValue comes from the first byte alone, and a null value is treated as an empty array,
        // so it yields 0 rather than throwing.
        int intValue = raw.length > 0 ? BinaryUtil.byte2int(raw[0]) : 0;
        String strValue = BinaryUtil.binArray2HexStr(raw);
        mUiCallback.uiNewValueForCharacteristic(mBluetoothGatt, mBluetoothDevice, mBluetoothSelectedService, ch,
                strValue, intValue, raw, now());
    }

    /* ---------------- GATT 回调 ---------------- */

    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // status is not checked; only newState decides, so a link that drops with an error
            // status is still reported as a disconnect.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                mUiCallback.uiDeviceConnected(gatt, gatt.getDevice());
                // Services are discovered right after connecting.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                mUiCallback.uiDeviceDisconnected(gatt, gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The receiver gets its own copy of the list rather than the gatt's list.
                mUiCallback.uiAvailableServices(gatt, gatt.getDevice(), new ArrayList<>(gatt.getServices()));
            } else {
                LogUtil.w("BLE_TAG", "发现服务失败 status = " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The raw notification is reported before the decoded value, so a receiver of both
            // callbacks sees them in that order.
            mUiCallback.uiGotNotification(gatt, gatt.getDevice(), mBluetoothSelectedService, characteristic);
            newValue(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // getName can be null, which then appears as "null" in the message.
            String deviceName = gatt.getDevice().getName();
            String charName = characteristic.getUuid().toString();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mUiCallback.uiSuccessfulWrite(gatt, gatt.getDevice(), mBluetoothSelectedService, characteristic,
                        "Writing to " + charName + " on " + deviceName + " succeeded");
            } else {
                mUiCallback.uiFailedWrite(gatt, gatt.getDevice(), mBluetoothSelectedService, characteristic,
                        "Writing to " + charName + " on " + deviceName + " failed with status " + status);
            }
        }
    };
}
