/* Stand-in for the maker's framework (com.elvano.android.framework): its log, to android.util.Log. */
package com.elvano.android.framework.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "framework";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
