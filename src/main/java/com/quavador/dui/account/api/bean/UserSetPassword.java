/*
 * Same three fields as UserForgetPassword, for setting a password; the code is the one requested
 * for this phone through UserVerifyBean.
 */
package com.quavador.dui.account.api.bean;

/**
 * 设置密码请求体：手机号、验证码、密码。A phone without an account gets one.
 */
public class UserSetPassword {

    private String phone;
    private String code;
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
