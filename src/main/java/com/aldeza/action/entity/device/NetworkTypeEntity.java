/*
 * Gson model for a list of network setup options, each with a type number, description, image,
 * guidance messages, an order index and ids.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkTypeEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public List<DataBean> data;


    public static class DataBean {

        @SerializedName("nextMessage")
        public String nextMessage;
        @SerializedName("status")
        public boolean status;
        /**
         * Numeric and boolean fields are primitives, so missing keys read as 0 or false rather
         * than null.
         */
        @SerializedName("networkType")
        public int networkType;
        @SerializedName("image")
        public String image;
        @SerializedName("networkDesc")
        public String networkDesc;
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("typeId")
        public int typeId;
        @SerializedName("produceIndex")
        public int produceIndex;
        @SerializedName("introduceMessage")
        public String introduceMessage;
        /**
         * A long, so ids past the int range deserialize without error.
         */
        @SerializedName("id")
        public long id;


    }
}
