/*
 * Gson model for the users linked to a device, each entry carrying device id, user id, names,
 * photo, creation time and a bind flag, inside the code and descript envelope inherited from
 * ResponseCodeEntity.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BindDeviceMemberEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public List<DataBean> data;


    public static class DataBean {

        @SerializedName("did")
        public String did;
        @SerializedName("createTime")
        public String createTime;
        @SerializedName("realName")
        public String realName;
        @SerializedName("uid")
        public String uid;
        @SerializedName("nick")
        public String nick;
        /**
         * Held as a string, so checks on it must compare text rather than a boolean or number.
         */
        @SerializedName("isBind")
        public String isBind;
        @SerializedName("photo")
        public String photo;
    }
}
