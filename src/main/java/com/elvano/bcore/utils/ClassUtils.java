/*
 * Reflection helpers the modules rely on. getInstance builds or fetches an object from a class
 * name, and invoke calls a public one-Map-argument method by name. Both log failures and return
 * null rather than throwing, so callers must treat null as no result.
 */
package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {

    /**
     * Loads className and gives its static getInstance() where it has one, else a new instance
     * from its no-argument constructor. null when the class can't be made or isn't a type.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            Object instance;
            try {
                // getMethod finds only public methods, so a public static getInstance is used when
                // present; invoke(null) calls it without an instance.
                Method method = clazz.getMethod("getInstance");
                instance = method.invoke(null);
            } catch (NoSuchMethodException e) {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                // setAccessible lets a private no-argument constructor be used.
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            }
            // An object of the wrong type gives null rather than a ClassCastException.
            return type.isInstance(instance) ? type.cast(instance) : null;
        } catch (Exception e) {
            BCoreLog.e("create instance failed: " + className + " " + e);
            return null;
        }
    }

    /**
     * Calls target's public method funcName(Map) and gives its result; null when it has none.
     */
    public static Object invoke(Object target, String moduleName, String funcName, Map<String, Object> args) {
        if (target == null || funcName == null) {
            BCoreLog.w(moduleName + " has no target for " + funcName);
            return null;
        }
        try {
            // The parameter must be declared as Map exactly, so a method taking HashMap or taking
            // two arguments is not found.
            Method method = target.getClass().getMethod(funcName, Map.class);
            // A void method gives null here, the same as a failure.
            return method.invoke(target, args);
        } catch (NoSuchMethodException e) {
            BCoreLog.w(moduleName + " has no such method: " + funcName);
        } catch (IllegalAccessException e) {
            BCoreLog.e(moduleName + " " + funcName + " failed: " + e);
        } catch (InvocationTargetException e) {
            // Logging the cause shows the target method's own exception rather than the reflection
            // wrapper.
            BCoreLog.e(moduleName + " " + funcName + " failed: " + e.getCause());
        }
        return null;
    }
}
