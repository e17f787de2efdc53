/*
 * Minimal Gson response envelope holding only a code and msg; the third-party login entity builds
 * on it.
 */
package com.aldeza.action.entity.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseEntity extends BaseEntity {
    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("msg")
    @Expose
    public String msg;

    /**
     * A code of "0" returns true; null, empty or any other code returns false.
     */
    public boolean isSuccess() {
        return "0".equals("" + code);
    }
}
