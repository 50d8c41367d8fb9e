/*
 * Serves as the one shared module named "tools". It forwards function calls by name to the
 * ToolsHandler singleton, but only once the base module reports it is initialised; otherwise it
 * logs a warning and returns null.
 */
package com.elvano.bcore.module.tools;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

public class ToolsModule extends BCoreModule {

    private ToolsModule() {
    }

    /**
     * Holder class: the JVM creates mInstance on first access to getInstance, so all callers share
     * one instance without any locking.
     */
    private static class InstanceImpl {
        private static final ToolsModule mInstance = new ToolsModule();
    }

    public static final ToolsModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public Object callFunction(String funName, Map<String, Object> params) {
        BCoreLog.d("callFunction");
        if (isInit()) {
            return ClassUtils.invoke(ToolsHandler.getInstance(), "tools", funName, params);
        } else {
            BCoreLog.w("tool module uninit, please init");
            return null;
        }
    }

    @Override
    public String getModuleName() {
        return "tools";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.1";
    }
}
