/*
 * Request body of three strings (phone, code and the new password), used as given; no format rule
 * for the phone or the password is checked here.
 */
package com.quavador.dui.account.api.bean;

/**
 * 忘记密码请求体：手机号、验证码、新密码。
 */
public class UserForgetPassword {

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
