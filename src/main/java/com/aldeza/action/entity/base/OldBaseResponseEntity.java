/*
 * Older response envelope keyed on resultCode, remarks and serviceName, with the same string-based
 * success test as the newer envelopes.
 */
package com.aldeza.action.entity.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OldBaseResponseEntity extends BaseEntity {
    @SerializedName("resultCode")
    @Expose
    public String resultCode;

    @SerializedName("remarks")
    @Expose
    public String remarks;

    @SerializedName("serviceName")
    @Expose
    public String serviceName;

    /**
     * True only when resultCode is exactly "0"; "00", " 0", an empty string or null all count as
     * failure.
     */
    public boolean isSuccess() {
        return "0".equals("" + resultCode);
    }
}
