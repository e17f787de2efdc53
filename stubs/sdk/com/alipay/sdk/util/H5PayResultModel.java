// Stand-in for the Alipay payment SDK (com.alipay.sdk): not served by any Maven repository here; it never pays, every payment answers "unpaid".
package com.alipay.sdk.util;

/**
 * resultCode "9000" would be success; this stand-in only ever produces "6001" (user cancelled).
 */
public class H5PayResultModel {

    private String resultCode;
    private String returnUrl;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
