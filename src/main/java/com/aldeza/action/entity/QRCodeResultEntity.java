/*
 * Gson model for a scanned-code lookup. It adds a data object on top of whatever
 * ResponseCodeEntity maps, carrying the product's details and a list of network entries.
 */
package com.aldeza.action.entity;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QRCodeResultEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        /**
         * buid : 10224
         * phoneNum : 1
         * webSite : 1
         * vendor : 1
         * name : 小米
         * status : 0
         * parentID : 10223
         * modelName : 1
         * categoryName : 智能设备
         * imageUrl :
         * networkList : [{"introduceMessage":"嗒嗒嗒嗒嗒嗒","uuid":"2005651618121","id":2005651618121,"image":"","networkDesc":"无线路由","produceIndex":111,"status":true,"nextMessage":"嘀嘀嘀嘀嘀嘀","networkType":0,"typeId":554}]
         * description : null
         * categoryID : 1402
         * createTime : 1500193240000
         * pid : 1230
         */

        @SerializedName("buid")
        public int buid;
        @SerializedName("phoneNum")
        public String phoneNum;
        @SerializedName("webSite")
        public String webSite;
        @SerializedName("vendor")
        public String vendor;
        @SerializedName("name")
        public String name;
        @SerializedName("status")
        public int status;
        @SerializedName("parentID")
        public int parentID;
        @SerializedName("modelName")
        public String modelName;
        @SerializedName("categoryName")
        public String categoryName;
        @SerializedName("imageUrl")
        public String imageUrl;
        /**
         * Typed as Object, so Gson fills it with whatever JSON value arrives: null, a string, a
         * number, a map or a list.
         */
        @SerializedName("description")
        public Object description;
        @SerializedName("categoryID")
        public int categoryID;
        /**
         * A long, because values such as 1500193240000 exceed the int range.
         */
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("pid")
        public int pid;
        /**
         * uuid is not in the sample above and stays null when the reply lacks it.
         */
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("networkList")
        public List<NetworkListBean> networkList;

        public static class NetworkListBean {

            /**
             * introduceMessage : 嗒嗒嗒嗒嗒嗒
             * uuid : 2005651618121
             * id : 2005651618121
             * image :
             * networkDesc : 无线路由
             * produceIndex : 111.0
             * status : true
             * nextMessage : 嘀嘀嘀嘀嘀嘀
             * networkType : 0
             * typeId : 554
             */

            @SerializedName("introduceMessage")
            public String introduceMessage;
            @SerializedName("uuid")
            public String uuid;
            /**
             * A long, since ids like 2005651618121 exceed the int maximum of 2147483647.
             */
            @SerializedName("id")
            public long id;
            @SerializedName("image")
            public String image;
            @SerializedName("networkDesc")
            public String networkDesc;
            /**
             * Held as an int although replies may carry 111.0. Gson accepts a whole-valued decimal
             * for an int field but fails on a fraction such as 111.5.
             */
            @SerializedName("produceIndex")
            public int produceIndex;
            /**
             * status is a boolean here but an int in DataBean, so each key must keep its own JSON
             * type.
             */
            @SerializedName("status")
            public boolean status;
            @SerializedName("nextMessage")
            public String nextMessage;
            @SerializedName("networkType")
            public int networkType;
            @SerializedName("typeId")
            public int typeId;

        }
    }
}
