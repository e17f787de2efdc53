/*
 * Holds the account gateway prefix and the authorization-code address built from it; both start at
 * the env 4 values, the dca.server property may override them at class load, and setEnv may
 * replace them later.
 */
package com.quavador.dui.account;

/**
 * 账号系统的地址，与 DcaConstants 一样按环境切换。The gateway sits on the same host as
 * DcaConstants.API_PREFIX in each environment. Defaults equal env 4.
 */
public class AccountConstants {

    public static int sEnv = 4;

    /**
     * 获取授权码的路径（OAuthManager 对它发 GET，期望 302）
     */
    private static final String GET_CODE_PATH = "/oauth/authorize";

    /**
     * Any env outside 0–4 only updates sEnv. The account Retrofit reads API_GW_PREFIX once, when it
     * is first built, so call this before DcaSdk.getAccountApiClient.
     */
    public static void setEnv(int env) {
        // Values 0 to 4 replace the prefix even when dca.server set it, because each branch
        // assigns it unconditionally.
        sEnv = env;
        if (env == 0 || env == 1) {
            API_GW_PREFIX = "http://m.dev.duiopen.com";
        } else if (env == 2) {
            API_GW_PREFIX = "http://m.t.duiopen.com";
        } else if (env == 3) {
            API_GW_PREFIX = "https://m.beta.duiopen.com";
        } else if (env == 4) {
            API_GW_PREFIX = "https://m.duiopen.com";
        }
        // Rebuilt on every call, so it always matches the current prefix.
        GET_CODE_API = API_GW_PREFIX + GET_CODE_PATH;
    }

    public static String API_GW_PREFIX = "https://m.duiopen.com";

    public static String GET_CODE_API = API_GW_PREFIX + GET_CODE_PATH;

    // -Ddca.server=http://host:port points the account gateway at that server too.
    static {
        // Runs after the field initializers above, so a set property wins over their defaults.
        String server = System.getProperty("dca.server");
        if (server != null && !server.isEmpty()) {
            API_GW_PREFIX = server;
            GET_CODE_API = server + GET_CODE_PATH;
        }
    }
}
