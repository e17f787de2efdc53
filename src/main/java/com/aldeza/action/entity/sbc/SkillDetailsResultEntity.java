/*
 * Gson mapping of the skill-details reply; the activity's querySkillListDetails parses it and
 * flattens errcode, errmsg and the DataBean fields into one JSON object for the page.
 */
package com.aldeza.action.entity.sbc;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 思必驰返回的技能详情内容
 */

public class SkillDetailsResultEntity {

    @SerializedName("errcode")
    public String errcode;
    @SerializedName("errmsg")
    public String errmsg;
    @SerializedName("data")
    public List<DataBean> data;

    /**
     * One skill entry; every field is a String, so the activity copies each one into the flattened
     * JSON without conversion.
     */
    public static class DataBean {

        @SerializedName("skillName")
        public String skillName;
        @SerializedName("image")
        public String image;
        @SerializedName("skillId")
        public String skillId;
        @SerializedName("utterances")
        public String utterances;
        @SerializedName("versionDesc")
        public String versionDesc;
        @SerializedName("skillDesc")
        public String skillDesc;
        @SerializedName("changeLog")
        public String changeLog;
        @SerializedName("defaultLogo")
        public String defaultLogo;
        @SerializedName("version")
        public String version;
    }
}
