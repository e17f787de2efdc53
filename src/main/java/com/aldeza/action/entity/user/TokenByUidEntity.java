/*
 * Gson maps the response's data object to DataBean, whose token and uid form the shop pair
 * obtained in exchange for the user token.
 */
package com.aldeza.action.entity.user;

import com.aldeza.action.entity.base.ResponseEntity;
import com.google.gson.annotations.SerializedName;

/**
 * 用户token换取商城token和uid
 */
public class TokenByUidEntity extends ResponseEntity {

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {

        @SerializedName("token")
        public String token;
        @SerializedName("uid")
        public String uid;
    }
}
