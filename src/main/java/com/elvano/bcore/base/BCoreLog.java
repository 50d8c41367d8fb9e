/*
 * Always-on logging under the single tag "BCore", with no enable flag.
 */
package com.elvano.bcore.base;

import android.util.Log;

/**
 * The SDK's log, written under one tag.
 */
public class BCoreLog {
    private static final String TAG = "BCore";

    public static void d(String msg) {
        // String.valueOf lets a null message log as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
