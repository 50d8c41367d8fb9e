/*
 * Turns battery broadcasts into a percentage held in one static field, which Tools.getBattery
 * reads.
 */
package com.elvano.analysis.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last battery level (percent) that Tools.getBattery returns; -1 until one arrives.
 */
public class BatteryReceiver extends BroadcastReceiver {

    /**
     * volatile, so a value written by the receiver is seen by readers on other threads.
     */
    static volatile int level = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division to percent: raw 37 with scale 50 gives 74. A missing or negative level,
        // or a zero scale, keeps the previous value.
        if (raw >= 0 && scale > 0) {
            level = raw * 100 / scale;
        }
    }
}
