/*
 * Gson model for an app package release record: URL, MD5, package, software and hardware versions,
 * upload and listing times and states, deploy state and URL, plus a test user list. Each field
 * maps a snake_case JSON key to a camelCase name.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

public class UpdateAppVersionEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataBean data;


    public static class DataBean {

        @SerializedName("uuid")
        public String uuid;
        @SerializedName("package_url")
        public String packageUrl;
        /**
         * A single string, not a list, so splitting it into users is left to the reader.
         */
        @SerializedName("productTestUserList")
        public String productTestUserList;
        @SerializedName("package_md5")
        public String packageMd5;
        /**
         * Times are plain strings; no date parsing happens here.
         */
        @SerializedName("upload_time")
        public String uploadTime;
        @SerializedName("package_ver")
        public String packageVer;
        @SerializedName("putaway_time")
        public String putawayTime;
        @SerializedName("putaway_state")
        public String putawayState;
        @SerializedName("software_ver")
        public String softwareVer;
        @SerializedName("fpid")
        public String fpid;
        @SerializedName("deploy_state")
        public String deployState;
        @SerializedName("deploy_url")
        public String deployUrl;
        @SerializedName("hardware_ver")
        public String hardwareVer;
        @SerializedName("package_desc")
        public String packageDesc;


    }
}
