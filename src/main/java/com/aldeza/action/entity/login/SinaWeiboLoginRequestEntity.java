/*
 * Token and uid for a Sina Weibo login request, mapped by Gson to keys named exactly like the
 * fields.
 */
package com.aldeza.action.entity.login;

import com.google.gson.annotations.SerializedName;

public class SinaWeiboLoginRequestEntity {

    @SerializedName("access_token")
    public String access_token;
    @SerializedName("uid")
    public String uid;

}
