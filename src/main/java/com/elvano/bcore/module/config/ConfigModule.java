/*
 * Exposes the configuration to the game as module "config" by dispatching each function name by
 * reflection onto the shared ConfigHandler.
 */
package com.elvano.bcore.module.config;

import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

/**
 * Module "config": answers the configuration's values through ConfigHandler.
 */
public class ConfigModule extends BCoreModule {

    private ConfigModule() {
    }

    private static class InstanceImpl {
        private static final ConfigModule mInstance = new ConfigModule();
    }

    public static ConfigModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> args) {
        // This module has no init check. Any public ConfigHandler method that takes one Map, such
        // as getValue, is reachable by name, and an unknown name yields null.
        return ClassUtils.invoke(ConfigHandler.getInstance(), "config", funcName, args);
    }

    @Override
    public String getModuleName() {
        return "config";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
