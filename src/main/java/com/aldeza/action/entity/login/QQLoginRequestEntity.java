/*
 * Token, app id and open id for a QQ login request, mapped by Gson to keys equal to the field
 * names.
 */
package com.aldeza.action.entity.login;

import com.google.gson.annotations.SerializedName;

public class QQLoginRequestEntity {

    @SerializedName("access_token")
    public String access_token;
    @SerializedName("appid")
    public String appid;
    @SerializedName("openid")
    public String openid;
}
