/*
 * Loads the SDK's modules from a JSON asset and acts as their single dispatcher. init copies the
 * file's "config" object into ConfigHandler, instantiates each "modules" entry by class name and
 * keeps the modules in a static map keyed by name, in file order. invoke routes one named function
 * call to one module, and the lifecycle methods fan each activity or application event out to
 * every module in that same order. init must run first: until then the map is empty, invoke
 * answers null and the lifecycle methods do nothing.
 */
package com.mellerel.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.ClassUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry: loads the modules named in the configuration file and routes the game's calls
 * and the activity's lifecycle to them.
 */
public class MelleRel {
    /**
     * This name is opened from the APK's assets through getAssets, not from a file on disk.
     */
    public static final String CONFIG_FILE = "bcore_config.json";

    /**
     * A LinkedHashMap makes every loop see the modules in the order the file lists them. A
     * repeated name replaces the earlier module but keeps its original slot.
     */
    private static final Map<String, BCoreModule> sModules = new LinkedHashMap<String, BCoreModule>();

    /**
     * Reads the configuration file into ConfigHandler, then creates, attaches and initialises each
     * listed module with the game's listener. False when the configuration file can't be read.
     */
    public static boolean init(Activity activity, OnModuleListener listener) {
        // The map is cleared first so a repeated init starts empty; modules from an earlier call
        // receive no further lifecycle calls.
        sModules.clear();
        Map<String, String> values = new HashMap<String, String>();
        JSONArray modules;
        try {
            JSONObject config = new JSONObject(readAsset(activity, CONFIG_FILE));
            JSONObject configValues = config.getJSONObject("config");
            Iterator<String> keys = configValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each top-level entry of "config" becomes one string. A missing "config" object
                // or "modules" array throws JSONException, and init returns false before any
                // module is created.
                values.put(key, configValues.getString(key));
            }
            modules = config.getJSONArray("modules");
        } catch (IOException | JSONException e) {
            BCoreLog.e("read config file failed: " + e);
            return false;
        }
        // This is set before any module is created, so the configuration is already in place when
        // attachBaseContext, appOnCreate and init run.
        ConfigHandler.getInstance().setConfigInfo(values);

        for (int i = 0; i < modules.length(); i++) {
            // optJSONObject gives null for an array element that isn't an object. Such entries,
            // like classes ClassUtils can't instantiate, are skipped without failing init, which
            // still returns true.
            JSONObject entry = modules.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            BCoreModule module = ClassUtils.getInstance(entry.optString("class"), BCoreModule.class);
            if (module == null) {
                BCoreLog.e("module not found: " + entry.optString("class"));
                continue;
            }
            JSONObject moduleConfig = entry.optJSONObject("config");
            // The entry's "name" takes priority over the module's own name and becomes the key
            // invoke looks up; for example, {"name":"osdk","class":...} is reached as
            // invoke("osdk", ...).
            sModules.put(entry.optString("name", module.getModuleName()), module);
            BCoreLog.d("module loaded: " + module.getModuleName() + " " + module.getModuleVersion());
            // A module without a "config" object receives the text "{}", never null.
            module.attachBaseContext(activity.getApplication(), activity, moduleConfig == null ? "{}" : moduleConfig.toString());
        }
        // The work is done in three passes rather than one: every module is attached before any
        // appOnCreate, and every appOnCreate runs before any init.
        for (BCoreModule module : sModules.values()) {
            module.appOnCreate(activity.getApplicationContext());
        }
        for (BCoreModule module : sModules.values()) {
            // All modules receive the same values map and the one listener through which they
            // report results.
            module.init(activity, values, listener);
        }
        return true;
    }

    /**
     * Reads the whole asset as UTF-8. The stream is closed even when reading fails, and the
     * IOException is caught in init.
     */
    private static String readAsset(Activity activity, String name) throws IOException {
        InputStream in = activity.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Calls the module's callFunction; null when there is no such module.
     */
    @SuppressWarnings("unchecked")
    public static Object invoke(String moduleName, String funcName, Map<String, ?> args) {
        // The unchecked cast below changes only the static type, so the caller's map object itself
        // reaches the module. A null args is passed straight through.
        BCoreModule module = sModules.get(moduleName);
        if (module == null) {
            BCoreLog.w("no such module: " + moduleName + ", func: " + funcName);
            return null;
        }
        return module.callFunction(funcName, (Map<String, Object>) args);
    }

    /**
     * A non-null result is converted with String.valueOf, so Integer 3 becomes "3". A missing
     * module and a null result both give null, so callers can't tell the two apart.
     */
    public static String invokeString(String moduleName, String funcName, Map<String, ?> args) {
        Object result = invoke(moduleName, funcName, args);
        return result == null ? null : String.valueOf(result);
    }

    public static void onStart() {
        for (BCoreModule module : sModules.values()) {
            module.onStart();
        }
    }

    public static void onResume() {
        for (BCoreModule module : sModules.values()) {
            module.onResume();
        }
    }

    public static void onPause() {
        for (BCoreModule module : sModules.values()) {
            module.onPause();
        }
    }

    public static void onStop() {
        for (BCoreModule module : sModules.values()) {
            module.onStop();
        }
    }

    public static void onRestart() {
        for (BCoreModule module : sModules.values()) {
            module.onRestart();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (BCoreModule module : sModules.values()) {
            module.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BCoreModule module : sModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (BCoreModule module : sModules.values()) {
            module.onSaveInstanceState(outState);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (BCoreModule module : sModules.values()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    /**
     * These are the application-level counterparts, routed to the modules' app* hooks rather than
     * the activity ones. AppActivity calls them from its own onConfigurationChanged and
     * onLowMemory.
     */
    public static void appOnConfigurationChanged(Configuration newConfig) {
        for (BCoreModule module : sModules.values()) {
            module.appOnConfigurationChanged(newConfig);
        }
    }

    public static void appOnLowMemory() {
        for (BCoreModule module : sModules.values()) {
            module.appOnLowMemory();
        }
    }

    /**
     * Modules are called in load order like the other hooks. The map isn't cleared here, so the
     * modules stay reachable through invoke afterwards.
     */
    public static void onDestroy() {
        for (BCoreModule module : sModules.values()) {
            module.onDestroy();
        }
    }
}
