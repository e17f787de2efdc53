/*
 * Holds the base URLs that the SDK's Retrofit clients are built on, and switches them between five
 * numbered environments. A non-empty dca.server system property, read once at class load, points
 * all four at one server until setEnv is called.
 */
package com.quavador.dca;

public class DcaConstants {
    /**
     * Starts at 4 because the field initializers below already hold the environment 4 values.
     * setEnv stores any int here, even one it has no branch for.
     */
    public static int sEnv = 4;

    public static void setEnv(int env) {
        sEnv = env;
        // Only 0 to 4 change the prefixes. Any other value updates sEnv but keeps the current
        // URLs, including a dca.server override, while a known value replaces that override.
        if (env == 0) {
            API_PREFIX = "http://m.dev.duiopen.com";
            H5_API_PREFIX = "http://172.16.20.75:9007";
            BA_API_PREFIX = "http://ba.dui.ai";
            APP_SERVER_BASE_URL = "http://pdca.beta.duiopen.com:80";
        } else if (env == 1) {
            API_PREFIX = "http://m.dev.duiopen.com";
            H5_API_PREFIX = "http://m.dev.duiopen.com";
            BA_API_PREFIX = "http://dev.talkinggenie.com";
            APP_SERVER_BASE_URL = "http://pdca.dev.duiopen.com:80";
        } else if (env == 2) {
            API_PREFIX = "http://m.t.duiopen.com";
            H5_API_PREFIX = "http://m.t.duiopen.com";
            BA_API_PREFIX = "http://test.talkinggenie.com";
            APP_SERVER_BASE_URL = "http://pdca.beta.duiopen.com:80";
        } else if (env == 3) {
            API_PREFIX = "https://m.beta.duiopen.com";
            H5_API_PREFIX = "https://m.beta.duiopen.com";
            BA_API_PREFIX = "https://beta.talkinggenie.com";
            APP_SERVER_BASE_URL = "http://pdca.beta.duiopen.com:80";
        } else if (env == 4) {
            API_PREFIX = "https://m.duiopen.com";
            H5_API_PREFIX = "https://m.duiopen.com";
            BA_API_PREFIX = "https://www.talkinggenie.com";
            APP_SERVER_BASE_URL = "https://pdca.duiopen.com";
        }
    }

    public static String API_PREFIX = "https://m.duiopen.com";

    public static String BA_API_PREFIX = "https://www.talkinggenie.com";

    public static String H5_API_PREFIX = "https://m.duiopen.com";

    public static String APP_SERVER_BASE_URL = "https://pdca.duiopen.com";

    // -Ddca.server=http://host:port sends all four prefixes to that one server (e.g. a local one).
    static {
        String server = System.getProperty("dca.server");
        if (server != null && !server.isEmpty()) {
            API_PREFIX = BA_API_PREFIX = H5_API_PREFIX = APP_SERVER_BASE_URL = server;
        }
    }

}
