package com.prirerix.dict.server;

import com.prirerix.pudding.setting.Setting;

public class ServerConfig {

    private static final String DEBUG_BASE = "http://www.dict-server.example/idiom/debug/";
    private static final String RELEASE_BASE = "http://www.dict-server.example/idiom/release/";

    /**
     * The debug base is used only when debug mode is on and the server address setting is 1; every
     * other case uses release.
     */
    public static final String getBaseUrl() {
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
