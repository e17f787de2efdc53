/*
 * Gson model for a device's firmware record, pairing current and available software versions,
 * functions and solutions with the hardware version, a parts number and an upgrade flag, all as
 * strings.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

public class FirmwareInfoEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataBean data;


    public static class DataBean {

        @SerializedName("did")
        public String did;
        @SerializedName("currentSoftwareVersion")
        public String currentSoftwareVersion;
        @SerializedName("newFunction")
        public String newFunction;
        @SerializedName("currentNewFunction")
        public String currentNewFunction;
        /**
         * Kept as a string, so any check must compare text rather than a boolean.
         */
        @SerializedName("upgradeFlag")
        public String upgradeFlag;
        @SerializedName("partsNo")
        public String partsNo;
        @SerializedName("solution")
        public String solution;
        @SerializedName("softwareVersion")
        public String softwareVersion;
        @SerializedName("hardwareVersion")
        public String hardwareVersion;
        @SerializedName("currentSolution")
        public String currentSolution;


    }
}
