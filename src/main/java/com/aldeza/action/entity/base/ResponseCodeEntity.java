/*
 * Response envelope with a code and a description text; the device entities extend it and add
 * their own data field.
 */
package com.aldeza.action.entity.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseCodeEntity extends BaseEntity {
    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("descript")
    @Expose
    public String descript;

    /**
     * Only the string "0" succeeds; a null code becomes "null" and returns false.
     */
    public boolean isSuccess() {
        return "0".equals("" + code);
    }
}
