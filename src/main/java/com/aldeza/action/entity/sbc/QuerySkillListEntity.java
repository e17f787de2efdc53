/*
 * Gson-mapped request from the web page for a product's skill list; productId and productVersion
 * are the query keys, and funName names the page function that receives the raw reply.
 */
package com.aldeza.action.entity.sbc;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: h5传来的查询技能列表的参数
 */

public class QuerySkillListEntity {

    @SerializedName("funName")
    public String funName;
    @SerializedName("productId")
    public String productId;
    @SerializedName("productVersion")
    public String productVersion;
    @SerializedName("page")
    public int page;
    @SerializedName("pageSize")
    public int pageSize;
}
