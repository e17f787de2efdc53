/*
 * Gson model for a scanned device's detail reply. data adds model, brand, type_ch, type_en, did, a
 * Bluetooth flag and mac to what ResponseCodeEntity maps.
 */
package com.aldeza.action.entity;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

public class ScannedDeviceRequestDetailEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataEntity data;

    public static class DataEntity {
        /**
         * username :
         * model : A11
         * modelNameOut : 36664
         * image :
         * brand_ch : 智智
         * flag :
         * type_ch : 小家电
         * type_en : Appliances
         */

        @SerializedName("username")
        public String username;
        @SerializedName("model")
        public String model;
        @SerializedName("modelNameOut")
        public String modelNameOut;
        @SerializedName("image")
        public String image;
        /**
         * Wire keys with underscores map to camel-case fields: brand_ch to brandCh, type_ch to
         * typeCh and type_en to typeEn.
         */
        @SerializedName("brand_ch")
        public String brandCh;
        @SerializedName("flag")
        public String flag;
        @SerializedName("type_ch")
        public String typeCh;
        @SerializedName("type_en")
        public String typeEn;

        @SerializedName("did")
        public String did;
        /**
         * An int rather than a boolean; it is 0 when the key is absent.
         */
        @SerializedName("isSupportBluetooth")
        public int isSupportBluetooth;     //  是否蓝牙配网
        @SerializedName("mac")
        public String mac;                        //    mac地址

        @Override
        public String toString() {
            // Lists only flag, username, typeCh, model, brandCh, image and typeEn, leaving out
            // modelNameOut, did, isSupportBluetooth and mac. brandCh follows model with no comma
            // between them.
            return "DataEntity{, " +
                    "flag='" + flag + '\'' +
                    ", username='" + username + '\'' +
                    ", typeCh='" + typeCh + '\'' +
                    ", model='" + model + "\'" +
                    "brandCh='" + brandCh + '\'' +
                    ", image='" + image + '\'' +
                    ", typeEn='" + typeEn + '\'' +
                    '}';
        }
    }
}
