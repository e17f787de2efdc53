/*
 * Gson model for a device upgrade status report: the device id, an int progress and an int state.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

public class UpgradeStateEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataBean data;


    public static class DataBean {

        @SerializedName("did")
        public String did;
        /**
         * Primitive ints, so absent keys read as 0.
         */
        @SerializedName("progress")
        public int progress;
        @SerializedName("state")
        public int state;


    }
}
