package com.prirerix.pudding.utils;

import android.content.Intent;

/**
 * Intents that the app fills in itself.
 */
public class IntentUtils {

    /**
     * A new empty Intent on each call; callers fill it in.
     */
    public static Intent create() {
        return new Intent();
    }
}
