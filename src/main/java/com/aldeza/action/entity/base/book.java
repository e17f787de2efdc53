/*
 * Gson model for a response keyed by ret instead of code, carrying a list of type id and name
 * pairs.
 */
package com.aldeza.action.entity.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stands alone: it does not extend BaseEntity and has no success check, so any success test must
 * read ret itself.
 */
public class book {

    @SerializedName("data")
    public List<DataBean> data;
    /**
     * A primitive int, so an absent ret stays 0.
     */
    @SerializedName("ret")
    public int ret;
    @SerializedName("msg")
    public String msg;

    public static class DataBean {
        @SerializedName("type_id")
        public int typeId;
        @SerializedName("type_name")
        public String typeName;
    }
}
