/*
 * Issues and keeps a random UUID as the device id. The first getId call creates and saves it, and
 * later calls read it back from SharedPreferences.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.internal.Tools;

import java.util.UUID;

/**
 * The device's id: a random id made on first use and kept in the SDK's saved strings.
 */
public class YZIDManager {

    private static final String TAG = "YZIDManager";
    private static final String SP_NAME = "analysis_sp_name";
    private static final String KEY_ID = "yzid";

    private static class InstanceImpl {
        private static final YZIDManager mInstance = new YZIDManager();
    }

    private YZIDManager() {
    }

    public static YZIDManager getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Calling getId here creates the id early. The log line appears only when AnalysisLog is
     * enabled.
     */
    public void init(Context context, boolean isForeign) {
        AnalysisLog.d(TAG, "yzid: " + getId(context));
    }

    /**
     * synchronized, so two threads racing on first use can't each create and save a different id.
     */
    public synchronized String getId(Context context) {
        String id = Tools.getSaveString(context, SP_NAME, KEY_ID);
        if (TextUtils.isEmpty(id)) {
            // A fresh install or cleared app data gives a new id, since the preference file is the
            // only place it is kept.
            id = UUID.randomUUID().toString();
            Tools.createSaveString(context, SP_NAME, KEY_ID, id);
        }
        return id;
    }
}
