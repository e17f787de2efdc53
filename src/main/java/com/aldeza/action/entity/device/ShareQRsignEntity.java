/*
 * Gson model for a share response whose data holds a share sign string, a type and a uuid.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

public class ShareQRsignEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataBean data;


    public static class DataBean {

        /**
         * JSON key and field share the same mixed-case name, so both must change together.
         */
        @SerializedName("shareQRsign")
        public String shareQRsign;
        @SerializedName("type")
        public String type;
        @SerializedName("uuid")
        public String uuid;
    }
}
