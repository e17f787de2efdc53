package com.quavador.dui.account.api;

import com.quavador.dui.account.api.bean.HttpResultUser;
import com.quavador.dui.account.api.bean.User;
import com.quavador.dui.account.api.bean.UserForgetPassword;
import com.quavador.dui.account.api.bean.UserLoginBean;
import com.quavador.dui.account.api.bean.UserSetPassword;
import com.quavador.dui.account.api.bean.UserVerifyBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * 账号系统 账户相关接口
 */
public interface AccountApi {

    /**
     * 登录
     */
    @POST("/internal/external/mobileApp2login")
    Call<HttpResultUser<User>> login(@Body UserLoginBean bean);

    /**
     * 验证码
     */
    @POST("/internal/external/mobileApp/verifyCode")
    Call<HttpResultUser<Object>> verifyCode(@Body UserVerifyBean verifyBean);

    /**
     * 修改/设置用户密码
     */
    @PUT("/internal/external/mobileApp/password/set")
    Call<HttpResultUser<Object>> setPassword(@Body UserSetPassword bean);

    /**
     * 忘记密码
     */
    @POST("/internal/external/mobileApp/forgot/password")
    Call<HttpResultUser<User>> forgotPassword(@Body UserForgetPassword bean);

}
