/*
 * Single-method callback. ReportHandler.httpRequest always invokes it on the main thread.
 */
package com.elvano.analysis.callback;

/**
 * Receives the response body, or "" when the request failed.
 */
public interface OnHttpRequestCallback {
    void onResult(String result);
}
