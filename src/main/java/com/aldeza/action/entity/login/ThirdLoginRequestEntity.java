/*
 * A response despite its name: it inherits code and msg from ResponseEntity and adds a bind flag
 * and a token.
 */
package com.aldeza.action.entity.login;

import com.aldeza.action.entity.base.ResponseEntity;
import com.google.gson.annotations.SerializedName;

public class ThirdLoginRequestEntity extends ResponseEntity {

    @SerializedName("data")
    public DataBean data;



    public static class DataBean {

        /**
         * An int, so an absent value reads as 0.
         */
        @SerializedName("isBind")
        public int isBind;
        @SerializedName("token")
        public String token;


    }
}
