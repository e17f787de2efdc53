/*
 * Gson mapping of the user-profile response, with the account fields inside data on top of the
 * fields inherited from ResponseEntity.
 */
package com.aldeza.action.entity.user;

import com.aldeza.action.entity.base.ResponseEntity;
import com.google.gson.annotations.SerializedName;

public class UserInfoEntity extends ResponseEntity {

    /**
     * Null when the response has no data key, so callers must check it before reading any profile
     * field.
     */
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {

        @SerializedName("id")
        public String id;
        @SerializedName("userName")
        public String userName;
        @SerializedName("realName")
        public String realName;
        /**
         * sex is a bare int code, while height and weight below arrive as Strings and need parsing
         * before any numeric use.
         */
        @SerializedName("sex")
        public int sex;
        @SerializedName("cellPhone")
        public String cellPhone;
        @SerializedName("birthDay")
        public String birthDay;
        @SerializedName("height")
        public String height;
        @SerializedName("weight")
        public String weight;
        @SerializedName("email")
        public String email;
        @SerializedName("createDate")
        public String createDate;
        @SerializedName("lastLoginDate")
        public String lastLoginDate;
        @SerializedName("nick")
        public String nick;
        @SerializedName("photo")
        public String photo;
        /**
         * Gson leaves this primitive false when the key is absent.
         */
        @SerializedName("isOwnPassword")
        public boolean isOwnPassword;
    }
}
