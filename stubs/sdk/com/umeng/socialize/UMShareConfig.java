// Stand-in for the Umeng share/login SDK (com.umeng.socialize): not served by any Maven repository here; answers as a signed-in platform would.
package com.umeng.socialize;

public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }
}
