/*
 * Gson model for a nested reply: the top level holds code and descript, and data holds idparame (a
 * uuid), rspdata and type.
 */
package com.aldeza.action.entity;

import com.google.gson.annotations.SerializedName;

public class NewQRCodeResultList {

    /**
     * code : 200
     * data : {"idparame":{"uuid":"2005654c2ca79"},"rspdata":{"code":"0","data":{},"msg":"Success"},"type":"append"}
     * descript : Success
     */

    @SerializedName("code")
    public String code;
    @SerializedName("data")
    public dataEntuty data;
    @SerializedName("descript")
    public String descript;

    /**
     * The wire key idparame maps to the field idparameEntity, and inside rspdata the key msg maps
     * to the field descript.
     */
    public static class dataEntuty {
        /**
         * uuid : 2005654c2ca79
         */

        @SerializedName("idparame")
        public IdparameEntity idparameEntity;
        /**
         * code : 0
         * data : {}
         * msg : Success
         */

        @SerializedName("rspdata")
        public RspdataEntity rspdata;
        @SerializedName("type")
        public String type;

        //    idparame:{"uuid":"2005654c2ca79"}
        public static class IdparameEntity {
            @SerializedName("uuid")
            public String uuid;
        }

        public static class RspdataEntity {
            @SerializedName("code")
            public String code;
            @SerializedName("msg")
            public String descript;

            //            data:{}
            public static class dataEntuty1 {
            }

            /**
             * dataEntuty1 declares no fields, so whatever object arrives under data is parsed and
             * then dropped; only whether it was null or not remains.
             */
            @SerializedName("data")
            public dataEntuty1 data;
        }

    }
}
