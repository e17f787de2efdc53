/*
 * Holds userId and both tokens as plain strings, unchecked. AccountManager.saveTokens keeps its
 * stored userId and refresh token when these are empty, but always takes accessToken, so a null
 * accessToken here clears the stored one.
 */
package com.quavador.dui.account.api.bean;

/**
 * 云端账号：userId 和它的 access/refresh token（登录、关联账号、刷新 token 都返回它）。
 */
public class User {

    private String userId;
    private String accessToken;
    private String refreshToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
