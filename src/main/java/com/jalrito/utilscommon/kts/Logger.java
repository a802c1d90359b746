package com.jalrito.utilscommon.kts;

import android.util.Log;

public class Logger {

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
