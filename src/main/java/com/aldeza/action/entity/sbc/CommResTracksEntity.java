/*
 * Gson-mapped request from the web page for one album's tracks: id, source, resCommType and type
 * rebuild an Album, page and pageSize pick the slice, and the result goes back through funName.
 */
package com.aldeza.action.entity.sbc;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 随便听listen的album下面的track实体类
 */

public class CommResTracksEntity {

    @SerializedName("funName")
    public String funName;
    @SerializedName("id")
    public String id;
    @SerializedName("resCommType")
    public String resCommType;
    @SerializedName("type")
    public String type;
    @SerializedName("page")
    public int page;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("source")
    public String source;
}
