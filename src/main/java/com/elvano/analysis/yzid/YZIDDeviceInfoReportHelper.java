/*
 * Sends the device-info event at most once per install. A flag is saved only after AnalysisSDK
 * accepts the event.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.Tools;

/**
 * Records the device-info event once for this install.
 */
public class YZIDDeviceInfoReportHelper {

    /**
     * The same preference file as YZIDManager's id, so clearing app data resets both.
     */
    private static final String SP_NAME = "analysis_sp_name";
    private static final String KEY_REPORTED = "device_info_reported";

    private static class InstanceImpl {
        private static final YZIDDeviceInfoReportHelper mInstance = new YZIDDeviceInfoReportHelper();
    }

    private YZIDDeviceInfoReportHelper() {
    }

    public static YZIDDeviceInfoReportHelper getInstance() {
        return InstanceImpl.mInstance;
    }

    public void start(Context context) {
        // Any non-empty saved value counts as already reported.
        if (!TextUtils.isEmpty(Tools.getSaveString(context, SP_NAME, KEY_REPORTED))) {
            return;
        }
        String info = AnalysisSDK.getInstance().getDeviceInfo(context);
        // The flag is saved only when reportEvent returns true, so a refused event is tried again
        // on the next start.
        if (AnalysisSDK.getInstance().reportEvent("device_info", "yzid", info)) {
            Tools.createSaveString(context, SP_NAME, KEY_REPORTED, "1");
        }
    }
}
