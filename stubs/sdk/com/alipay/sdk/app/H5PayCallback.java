// Stand-in for the Alipay payment SDK (com.alipay.sdk): not served by any Maven repository here; it never pays, every payment answers "unpaid".
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
