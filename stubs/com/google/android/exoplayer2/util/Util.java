package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for ExoPlayer's Util: the user agent text and a null-safe equals.
 */
public final class Util {

    private Util() {
    }

    /** "name/versionName (Linux;Android release)". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** True when both are null or a.equals(b). */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
