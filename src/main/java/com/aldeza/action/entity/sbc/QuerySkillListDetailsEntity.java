/*
 * Gson-mapped request from the web page for one skill's details by skillId and skillVersion,
 * answered through the page function named in funName.
 */
package com.aldeza.action.entity.sbc;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: h5传来的查询技能详情的参数
 */

public class QuerySkillListDetailsEntity {

    @SerializedName("funName")
    public String funName;
    @SerializedName("skillId")
    public String skillId;
    @SerializedName("skillVersion")
    public String skillVersion;
}
