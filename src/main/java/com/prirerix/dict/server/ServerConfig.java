package com.prirerix.dict.server;

import com.prirerix.pudding.setting.Setting;

public class ServerConfig {

    private static final String DEBUG_BASE = "http://www.dict-server.example/idiom/debug/";
    private static final String RELEASE_BASE = "http://www.dict-server.example/idiom/release/";
    /** System property with the base URL of the server's replacement (stubs/server). */
    private static final String LOCAL_BASE = "byzm.server";

    /**
     * The debug base is used only when debug mode is on and the server address setting is 1; every
     * other case uses release. The system property LOCAL_BASE, when set, takes the place of both.
     */
    public static final String getBaseUrl() {
        String local = System.getProperty(LOCAL_BASE);
        if (local != null && !local.isEmpty()) {
            return local;
        }
        if (isDebug()) {
            int n = getAddress();
            if(n == 1) {
                return DEBUG_BASE;
            }
        }
        return RELEASE_BASE;
    }

    static boolean isDebug() {
        return Setting.instance().isDebug();
    }

    static int getAddress() {
        return Setting.instance().getServerAddress();
    }

}
