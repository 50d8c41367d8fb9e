/*
 * DeviceInfo.getNewNetWorkConfig delivers its JSON ping result here, on the main thread.
 */
package com.elvano.analysis.callback;

/**
 * Receives what was measured reaching the host (the ping info).
 */
public interface OnNewNetConfigCallback {
    void onResult(String result);
}
