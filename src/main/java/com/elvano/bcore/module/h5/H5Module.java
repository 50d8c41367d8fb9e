/*
 * Bridges the module system to the H5 SDK. Function calls go to H5SDKHandler by reflection once
 * the module is initialised. Activity lifecycle events go straight to the H5SDK singleton, which
 * ignores them when no page is open.
 */
package com.elvano.bcore.module.h5;

import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;
import com.elvano.h5sdklib.WebActivity.H5SDK;

import java.util.Map;

/**
 * Singleton module registered as "h5sdk" that forwards calls to H5SDKHandler through
 * ClassUtils.invoke, and hands the activity's resume, pause and results on to the open H5 view.
 */
public class H5Module extends BCoreModule {

    private H5Module() {
    }

    private static class InstanceImpl {
        private static final H5Module mInstance = new H5Module();
    }

    public static final H5Module getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public Object callFunction(String funName, Map<String, Object> params) {
        BCoreLog.d("H5Module:callFunction|" + funName);
        // Calls made before init are logged and answered with null, so they never reach the
        // handler.
        if (isInit()) {
            return ClassUtils.invoke(H5SDKHandler.getInstance(), "h5sdk", funName, params);
        } else {
            BCoreLog.w("h5sdk module uninit, please init");
            return null;
        }
    }

    @Override
    public void onResume() {
        // Lifecycle forwarding skips the init check; H5SDK itself drops the event when no view is
        // open.
        H5SDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        H5SDK.getInstance().onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        H5SDK.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public String getModuleName() {
        return "h5sdk";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.1";
    }
}
