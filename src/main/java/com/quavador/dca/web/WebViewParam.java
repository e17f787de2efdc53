/*
 * Immutable, Serializable bundle of what a WebViewFragment needs: product and device ids, page
 * type, title visibility, product version and alias key. Instances come only from Builder, whose
 * chained setters record values that build copies into a new param. The param travels to fragments
 * through Bundle.putSerializable under "webViewParam". Builder fields left unset stay null, and
 * hideTitle defaults to false. WebViewFragment then substitutes "-1" for a missing version and ""
 * for a missing alias key.
 */
package com.quavador.dca.web;

import java.io.Serializable;

public class WebViewParam implements Serializable {

    private String productId;
    private String deviceId;
    private WebType webType;
    private boolean isHideTitle;
    private String productVersion;
    private String aliasKey;

    public String getAliasKey() {
        return aliasKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public WebType getWebType() {
        return webType;
    }

    public boolean isHideTitle() {
        return isHideTitle;
    }

    /**
     * The output leaves out aliasKey and isHideTitle.
     */
    @Override
    public String toString() {
        return "WebViewParam{" +
                ", productId='" + productId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", webType=" + webType +
                ", productVersion=" + productVersion +
                '}';
    }

    /**
     * Private so that every instance comes from Builder.build. The values are copied at build
     * time, so later changes to the same builder do not affect a param that is already built.
     */
    private WebViewParam(Builder builder) {
        productId = builder.productId;
        deviceId = builder.deviceId;
        webType = builder.webType;
        productVersion = builder.productVersion;
        aliasKey = builder.aliasKey;
        isHideTitle = builder.hideTitle;
    }

    public static class Builder {

        private String productId;
        private String deviceId;
        private WebType webType;
        private String productVersion;
        private boolean hideTitle = false;
        private String aliasKey;

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder productVersion(String productVersion) {
            this.productVersion = productVersion;
            return this;
        }

        public Builder webType(WebType webType) {
            this.webType = webType;
            return this;
        }

        public Builder hideTitle(boolean hidetitle) {
            this.hideTitle = hidetitle;
            return this;
        }

        public Builder aliasKey(String aliasKey) {
            this.aliasKey = aliasKey;
            return this;
        }

        /**
         * Performs no validation. A param built without a webType, for example, makes
         * loadUrlForType load an empty URL.
         */
        public WebViewParam build() {
            return new WebViewParam(this);
        }

    }

}
