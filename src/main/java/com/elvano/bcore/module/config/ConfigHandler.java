/*
 * Holds the SDK configuration as one shared string map, which setConfigInfo replaces as a whole
 * and callers read by key, treating empty values like missing ones.
 */
package com.elvano.bcore.module.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The key-values of the SDK configuration file, which MelleRel loads at init.
 */
public class ConfigHandler {

    private final Map<String, String> mValues = new HashMap<String, String>();

    private ConfigHandler() {
    }

    private static class InstanceImpl {
        private static final ConfigHandler mInstance = new ConfigHandler();
    }

    public static ConfigHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    public void setConfigInfo(Map<String, String> values) {
        // Clearing first means keys missing from the new map do not carry over from an earlier
        // load.
        mValues.clear();
        mValues.putAll(values);
    }

    /**
     * defaultValue when the key is absent or empty.
     */
    public String getConfigInfo(String key, String defaultValue) {
        String value = mValues.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * The "config" module's getValue: the value of args' "key", "" when absent.
     */
    public String getValue(Map<String, Object> args) {
        // A missing args map or key becomes a null lookup, which HashMap answers with null, so the
        // result is "". A non-string key such as 5 is looked up as "5".
        Object key = args == null ? null : args.get("key");
        return getConfigInfo(key == null ? null : String.valueOf(key), "");
    }
}
