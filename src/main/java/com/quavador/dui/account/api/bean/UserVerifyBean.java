/*
 * Body with only the phone; no format check is made before sending.
 */
package com.quavador.dui.account.api.bean;

/**
 * 获取验证码请求体。
 */
public class UserVerifyBean {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
