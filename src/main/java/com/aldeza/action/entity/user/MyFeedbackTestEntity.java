/*
 * Display row for feedback, pairing an issue's description and creation time with a reply's
 * content and reply time.
 */
package com.aldeza.action.entity.user;

import com.aldeza.action.util.StringUtil;

public class MyFeedbackTestEntity {

    public String description;       //描述内容
    public String iCreateTime;       //创建时间
    public String recontent;        //回复内容
    public String rCreateTime;      //回复创建时间

    /**
     * Replaces any blank argument, as StringUtil.isBlank judges it, with an empty string, so
     * objects built through this constructor never hold null in any of the four fields.
     */
    public MyFeedbackTestEntity(String description, String iCreateTime, String recontent, String rCreateTime) {
        if (StringUtil.isBlank(description)){
            this.description = "";
        }else {
            this.description = description;
        }
        if (StringUtil.isBlank(iCreateTime)){
            this.iCreateTime = "";
        }else {
            this.iCreateTime = iCreateTime;
        }
        if (StringUtil.isBlank(recontent)){
            this.recontent = "";
        }else {
            this.recontent = recontent;
        }
        if (StringUtil.isBlank(rCreateTime)){
            this.rCreateTime = "";
        }else {
            this.rCreateTime = rCreateTime;
        }
    }

    /**
     * Assigns both values as given, with no blank check, and leaves recontent and rCreateTime
     * null.
     */
    public MyFeedbackTestEntity(String description, String iCreateTime) {
        this.description = description;
        this.iCreateTime = iCreateTime;
    }
}
