/*
 * Gson model for a three-string reply carrying a uuid, a type and shareQRsign; absent keys leave
 * the fields null.
 */
package com.aldeza.action.entity;

import com.google.gson.annotations.SerializedName;

public class QRCodeResultList {

    /**
     * uuid : 2005654c2ca79
     * type : append
     * shareQRsign : 2003654c2c661
     */

    @SerializedName("uuid")
    public String uuid;
    @SerializedName("type")
    public String type;
    @SerializedName("shareQRsign")
    public String shareQRsign;

}
