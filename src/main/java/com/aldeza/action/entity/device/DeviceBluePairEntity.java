/*
 * Plain value holding a device name, address and an int image value for a pairing list, not a Gson
 * model; identity rests on the address alone.
 */
package com.aldeza.action.entity.device;

public class DeviceBluePairEntity {
    /**
     * Leaves deviceAddress null, so it must be set before equals, hashCode or any hashing
     * collection is used.
     */
    public DeviceBluePairEntity() {
    }

    public DeviceBluePairEntity(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public DeviceBluePairEntity(int leftImage, String deviceName, String deviceAddress) {
        this.leftImage = leftImage;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String toString() {
        return "DeviceListEntity{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceAddress='" + deviceAddress + '\'' +
                '}';
    }

    /**
     * Two entries are equal when their addresses match, whatever their names; deviceAddress must
     * be non-null here or a NullPointerException follows.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceBluePairEntity) {
            DeviceBluePairEntity entity = (DeviceBluePairEntity) o;
            return deviceAddress.equals(entity.deviceAddress);

        }
        return false;
    }

    /**
     * Matches equals, so a HashSet keeps one entry per address; two scans of the same address with
     * different names collapse to one.
     */
    @Override
    public int hashCode() {
        return deviceAddress.hashCode();
    }

    public int leftImage;

    public String deviceName;
    public String deviceAddress;


}
