/*
 * Lists every event that BleWrapper reports to its owner: scan hits, connect and disconnect,
 * discovered services, the characteristics of a chosen service, notifications with their decoded
 * value, and write outcomes. The GATT events come from BluetoothGattCallback rather than the main
 * thread, so implementations that touch views must post back to it. The nested Null class does
 * nothing for every method; BleWrapper uses it when given no callback, and subclasses override
 * only what they need.
 */
package com.aldeza.action.common.devcieUtil.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * BleWrapper 把扫描和 GATT 的每个结果通过这些回调报告出来
 */
public interface BleWrapperUiCallbacks {

    /**
     * record holds the raw advertisement bytes, or null when the scan result carries no record.
     */
    void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

    void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * Sent only when discovery succeeds; a failed discovery is logged and produces no callback.
     */
    void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

    /**
     * Called synchronously from getCharacteristicsForService on the caller's thread, not from a
     * GATT callback.
     */
    void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                    List<BluetoothGattCharacteristic> chars);

    void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                  BluetoothGattCharacteristic characteristic);

    /**
     * strValue is the hex form from BinaryUtil, intValue is derived from the first byte only, and
     * timestamp is an HH:mm:ss.SSS string taken when BleWrapper read the value.
     */
    void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                     BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue,
                                     String timestamp);

    /**
     * Always followed by uiNewValueForCharacteristic for the same characteristic.
     */
    void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                           BluetoothGattCharacteristic characteristic);

    void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                           BluetoothGattCharacteristic ch, String description);

    /**
     * Fires either immediately, when writeCharacteristic refuses to start, or later with the
     * failing status; the description text tells the two cases apart.
     */
    void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                       BluetoothGattCharacteristic ch, String description);

    /**
     * 空实现，只重写需要的回调
     */
    class Null implements BleWrapperUiCallbacks {
        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        }

        @Override
        public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        }

        @Override
        public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        }

        @Override
        public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        }

        @Override
        public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                               List<BluetoothGattCharacteristic> chars) {
        }

        @Override
        public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                             BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                                BluetoothGattCharacteristic ch, String strValue, int intValue,
                                                byte[] rawValue, String timestamp) {
        }

        @Override
        public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                      BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                      BluetoothGattCharacteristic ch, String description) {
        }

        @Override
        public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                  BluetoothGattCharacteristic ch, String description) {
        }
    }
}
