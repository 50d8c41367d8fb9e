/*
 * Wires the analytics SDK into the module system. init first runs the base module setup, then
 * starts AnalysisSDK with the foreign flag from BCoreUrls. After that, each function name is
 * dispatched by reflection to StatsExternal.
 */
package com.elvano.bcore.module.stat;

import android.app.Activity;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

/**
 * Singleton module registered as "stat": starts the analytics SDK (foreign or not as the
 * configured hosts are) and forwards calls to StatsExternal through ClassUtils.invoke.
 */
public class StatsModule extends BCoreModule {

    private StatsModule() {
    }

    private static class InstanceImpl {
        private static final StatsModule mInstance = new StatsModule();
    }

    public static StatsModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void init(Activity activity, Map<String, String> values, OnModuleListener onModuleListener) {
        BCoreLog.d("StatsModule:init");
        // The base init runs first, so whatever state BCoreModule keeps is in place before the
        // analytics SDK starts.
        super.init(activity, values, onModuleListener);
        // The second argument is BCoreUrls' foreign flag, read once here at init.
        AnalysisSDK.getInstance().init(activity, BCoreUrls.getInstance().isForeign());
    }

    @Override
    public Object callFunction(String funName, Map<String, Object> params) {
        BCoreLog.d("StatsModule:callFunction " + funName);
        // Before init every call returns null and never reaches StatsExternal.
        if (isInit()) {
            // An unknown function name, or a StatsExternal method that throws, also yields null
            // after ClassUtils logs it.
            return ClassUtils.invoke(StatsExternal.getInstance(), "stat", funName, params);
        } else {
            BCoreLog.w("stat module uninit, please init");
            return null;
        }
    }

    @Override
    public String getModuleName() {
        return "stat";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
