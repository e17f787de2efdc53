/*
 * Request body of phone and password; neither is checked or trimmed here, so the server receives
 * them as set.
 */
package com.quavador.dui.account.api.bean;

/**
 * 登录请求体。
 */
public class UserLoginBean {

    private String phone;
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
