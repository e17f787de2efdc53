/*
 * Gson-mapped request from the web page for a page of albums; the activity queries by resType,
 * page and pageSize, then replies through the page function named in funName.
 */
package com.aldeza.action.entity.sbc;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 随便听listen的album实体类
 */

public class CommResAlbumsEntity {

    @SerializedName("funName")
    public String funName;
    @SerializedName("resType")
    public String resType;
    @SerializedName("page")
    public int page;
    @SerializedName("pageSize")
    public int pageSize;
}
