/*
 * DeviceInfo.getNetWorkConfig passes the raw GET body here, "" on failure.
 */
package com.elvano.analysis.callback;

/**
 * Receives the service configuration fetched from the api.
 */
public interface OnNetConfigCallback {
    void onResult(String result);
}
