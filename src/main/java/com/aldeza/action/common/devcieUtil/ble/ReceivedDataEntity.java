/*
 * Carries one notification's value in the same four forms BleWrapper passes to
 * uiNewValueForCharacteristic; being Serializable lets it travel as an intent extra.
 */
package com.aldeza.action.common.devcieUtil.ble;

import java.io.Serializable;

/**
 * 蓝牙收到的一次通知数据，随广播 BLE_RECEIVED_DATA 发出
 */
public class ReceivedDataEntity implements Serializable {

    public String strValue;
    public int intValue;
    public byte[] rawValue;
    public String timestamp;

    public ReceivedDataEntity(String strValue, int intValue, byte[] rawValue, String timestamp) {
        this.strValue = strValue;
        this.intValue = intValue;
        this.rawValue = rawValue;
        this.timestamp = timestamp;
    }
}
