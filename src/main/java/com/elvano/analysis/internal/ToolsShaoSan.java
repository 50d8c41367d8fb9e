/*
 * The single source of the device id, delegating to YZIDManager so every report carries the same
 * persisted value.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.analysis.yzid.YZIDManager;

/**
 * The device id the reports carry: the id YZIDManager made for this device.
 */
public class ToolsShaoSan {

    public static String getDeviceId(Context context) {
        return YZIDManager.getInstance().getId(context);
    }
}
