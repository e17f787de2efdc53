/*
 * Mutable holder for a smart-home token request: an access token and a refresh token, the access
 * token's expiry, and product, skill and skill-version identifiers. Each value is read and written
 * through a plain getter and setter with no checks.
 */
package com.quavador.dca.smartHome.bean;

public class SmartHomeTokenRequest {

    /**
     * Stays 0 until setAccessTokenExpiresIn is called, because there is no constructor or
     * initializer that assigns it, and this class does not fix the unit of the value.
     */
    private int accessTokenExpiresIn;
    private String productId;
    private String skillId;
    private String skillVersion;
    private String smartHomeAccessToken;
    private String smartHomeRefreshToken;

    public int getAccessTokenExpiresIn() {
        return accessTokenExpiresIn;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkillId() {
        return skillId;
    }

    public String getSkillVersion() {
        return skillVersion;
    }

    public String getSmartHomeAccessToken() {
        return smartHomeAccessToken;
    }

    public String getSmartHomeRefreshToken() {
        return smartHomeRefreshToken;
    }

    public void setAccessTokenExpiresIn(int accessTokenExpiresIn) {
        this.accessTokenExpiresIn = accessTokenExpiresIn;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public void setSkillVersion(String skillVersion) {
        this.skillVersion = skillVersion;
    }

    public void setSmartHomeAccessToken(String smartHomeAccessToken) {
        this.smartHomeAccessToken = smartHomeAccessToken;
    }

    public void setSmartHomeRefreshToken(String smartHomeRefreshToken) {
        this.smartHomeRefreshToken = smartHomeRefreshToken;
    }


}
