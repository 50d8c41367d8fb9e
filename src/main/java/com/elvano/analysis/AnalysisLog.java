/*
 * Gates the SDK's analytics logging on one static flag. Each method passes its message to
 * android.util.Log only while allowLog is true, and is silent otherwise.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The analytics log. It writes only while allowLog is set: by initAdLog for a debuggable app, or
 * by AnalysisSDK.setLogEnabled.
 */
public class AnalysisLog {

    /**
     * Shared static flag read by every method without locking. False means nothing is written.
     */
    public static boolean allowLog = false;

    public static void initAdLog(Context context) {
        // A null context leaves the flag as it is instead of throwing.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            allowLog = true;
        }
    }

    public static void d(String tag, String msg) {
        if (allowLog) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (allowLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (allowLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (allowLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
