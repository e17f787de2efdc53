// Stand-in for the Alipay payment SDK (com.alipay.sdk): not served by any Maven repository here; it never pays, every payment answers "unpaid".
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * No order is ever read from a pay url and no url is intercepted; h5Pay answers "6001" (user
 * cancelled) with no return url.
 */
public class PayTask {

    private static final String RESULT_USER_CANCEL = "6001";

    public PayTask(Activity activity) {
    }

    public String fetchOrderInfoFromH5PayUrl(String url) {
        return null;
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        H5PayResultModel result = new H5PayResultModel();
        result.setResultCode(RESULT_USER_CANCEL);
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }
}
