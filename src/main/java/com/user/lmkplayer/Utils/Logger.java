/*
 * Sends each message to Android's log at debug level under the given tag.
 */
package com.user.lmkplayer.Utils;

import android.util.Log;

/**
 * Debug log wrapper.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
