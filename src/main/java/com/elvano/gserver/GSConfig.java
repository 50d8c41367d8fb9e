/*
 * Holds the app id and key in one lazily created singleton. The setters fill them, and checkConfig
 * reports whether both are present.
 */
package com.elvano.gserver;

import android.text.TextUtils;

/**
 * The app id and key the role service signs requests with; set by GServerSDK.init.
 */
public class GSConfig {

    private static GSConfig instance;

    private String appId;
    private String appKey;

    private GSConfig() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized GSConfig getInstance() {
        if (instance == null) {
            instance = new GSConfig();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * True when both the app id and the app key are set.
     */
    public boolean checkConfig() {
        // TextUtils.isEmpty treats null and "" alike, so an unset or empty field gives false.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }
}
