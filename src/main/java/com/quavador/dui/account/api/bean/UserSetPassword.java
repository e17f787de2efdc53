package com.quavador.dui.account.api.bean;

/**
 * 设置密码请求体。
 */
public class UserSetPassword {

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
