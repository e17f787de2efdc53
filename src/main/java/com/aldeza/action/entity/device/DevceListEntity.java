/*
 * Gson model for a device catalogue grouped in two levels: the envelope holds a list of vendor
 * groups, and each group holds its own list of device models. A reader walks data, then each
 * group's dataListBeanList, to reach single models; either list is null when its key is absent
 * from the JSON.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DevceListEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public List<DataBean> data;


    public static class DataBean {

        @SerializedName("vendor")
        public String vendor;
        /**
         * The JSON key is dataList while the field name differs, so the annotation alone ties them
         * together.
         */
        @SerializedName("dataList")
        public List<DataListBean> dataListBeanList;


        public static class DataListBean {

            @SerializedName("buid")
            public int buid;
            @SerializedName("vendor")
            public String vendor;
            @SerializedName("webSite")
            public String webSite;
            @SerializedName("modelName")
            public String modelName;
            /**
             * Typed as Object, so Gson yields a String, Double, Boolean, List, Map or null
             * depending on the JSON value.
             */
            @SerializedName("description")
            public Object description;
            @SerializedName("categoryID")
            public int categoryID;
            @SerializedName("phoneNum")
            public String phoneNum;
            @SerializedName("parentID")
            public int parentID;
            @SerializedName("imageUrl")
            public String imageUrl;
            /**
             * A long, unlike the int ids here, so values beyond the int range still fit.
             */
            @SerializedName("createTime")
            public long createTime;
            @SerializedName("pid")
            public int pid;
            @SerializedName("categoryName")
            public Object categoryName;
            @SerializedName("uuid")
            public String uuid;
            /**
             * A missing status key leaves the default false.
             */
            @SerializedName("status")
            public boolean status;
            @SerializedName("name")
            public String name;
        }
    }
}
