/*
 * Response envelope mapped by Gson: a code, a message and the data payload kept as raw text, plus
 * a success check on the code.
 */
package com.aldeza.action.entity.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponseEntity extends BaseEntity {
    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("msg")
    @Expose
    public String msg;

    /**
     * This field is a String, so the JSON "data" value must be a primitive; a JSON object or array
     * here fails deserialization.
     */
    @SerializedName("data")
    @Expose
    public String dataStr;

    /**
     * Concatenating with "" turns a null code into "null", so a missing code reads as failure
     * instead of throwing.
     */
    public boolean isSuccess() {
        return "0".equals("" + code);
    }
}
