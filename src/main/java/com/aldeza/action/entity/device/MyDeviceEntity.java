/*
 * Gson model for the user's device list: each entry has ids, names, MAC, model, vendor, image, a
 * pick flag and a nested state record.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyDeviceEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public List<DataBean> data;


    /**
     * Serializable so an entry can be written with Java serialization; the nested StateBean must
     * be Serializable too, or writing a DataBean fails with NotSerializableException.
     */
    public static class DataBean implements Serializable {

        @SerializedName("did")
        public String did;
        /**
         * A missing pick key leaves false.
         */
        @SerializedName("pick")
        public boolean pick;
        @SerializedName("dname")
        public String dname;
        @SerializedName("mac")
        public String mac;
        @SerializedName("model")
        public String model;
        @SerializedName("vendor")
        public String vendor;
        @SerializedName("pname")
        public String pname;
        /**
         * Kept as a string, unlike pick, so checks on it compare text.
         */
        @SerializedName("bind")
        public String bind;
        @SerializedName("state")
        public StateBean state;
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("imageUrl")
        public String imageUrl;


        /**
         * Repeats the device id and adds the state and two time values, all as strings.
         */
        public static class StateBean implements Serializable {

            @SerializedName("did")
            public String did;
            @SerializedName("state")
            public String state;
            @SerializedName("latidoTime")
            public String latidoTime;
            @SerializedName("updatetime")
            public String updatetime;


        }
    }
}
