package com.prirerix.pudding.seamless;

import android.content.Context;

public class Verifier {

    public static boolean isValid(Context context, boolean testExpire) {
        return true;
    }

    /**
     * Setting uses this value as the AES key for stored activation codes.
     */
    public static String getPassword(Context context) {
        return "AES_PASSWORD_PLACEHOLDER";
    }

}
