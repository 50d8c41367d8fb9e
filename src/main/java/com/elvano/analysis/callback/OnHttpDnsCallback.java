/*
 * Single-method callback that hands a result string back to the caller.
 */
package com.elvano.analysis.callback;

/**
 * Receives the host's addresses as JSON (host, ipv4, ipv6).
 */
public interface OnHttpDnsCallback {
    void onResult(String result);
}
