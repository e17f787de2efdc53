/*
 * Gson model for a JSON object of string fields, each filled from the key named in its
 * @SerializedName; keys absent from the JSON leave the field null.
 */
package com.aldeza.action.entity;

import com.google.gson.annotations.SerializedName;

public class H5toNativeEntity {


    /**
     * did : 890198
     * EquipmentType : nonstickPot1
     * FirmwareVer : 1.0.1
     * CurrencyUrl :
     * Html5V : 1.0.0
     */
    @SerializedName("did")
    public String did;
    @SerializedName("EquipmentType")
    public String EquipmentType;
    @SerializedName("FirmwareVer")
    public String FirmwareVer;
    @SerializedName("CurrencyUrl")
    public String CurrencyUrl;
    @SerializedName("Html5V")
    public String Html5V;
    //睡眠辅助的类型Url
    @SerializedName("SleepAidUrl")
    public String SleepAidUrl;
    @SerializedName("SleepUrl")
    public String SleepUrl;
    //睡眠展示的类型Url
    @SerializedName("SleepPresentationUrl")
    public String SleepPresentationUrl;
    /**
     * The extra parentheses around the name have no effect; the key is HomeUrl.
     */
    @SerializedName(("HomeUrl"))
    public String HomeUrl;

}
