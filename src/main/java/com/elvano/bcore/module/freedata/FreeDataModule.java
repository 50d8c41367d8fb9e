/*
 * Loads plugin classes listed in a JSON config and forwards application and activity lifecycle
 * calls to each of them. It also routes named function calls to the plugin whose prefix matches
 * the name. attachBaseContext must run first, since only it fills mPlugins, and the other methods
 * do nothing while the map is empty. Plugins are visited in HashMap order, not config order. init
 * stores the listener that callFunction uses to report names no plugin claims.
 */
package com.elvano.bcore.module.freedata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONArray;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FreeDataModule extends BCoreModule {

    private static final class InstanceImpl {
        private static final FreeDataModule mInstance = new FreeDataModule();
    }

    public static final FreeDataModule getInstance() {
        return InstanceImpl.mInstance;
    }

    private FreeDataModule() {
    }

    /**
     * Plugins keyed by their getFuncPrefix value, filled only in attachBaseContext.
     */
    private Map<String, FreeDataBase> mPlugins = new HashMap<>();

    @Override
    public void attachBaseContext(Application application, Context context, String json) {

        BCoreLog.d("attachBaseContext");
        // The config must contain a non-empty "sdk_list" array. Otherwise no plugin is loaded and
        // every later call falls into the empty-map path.
        JSONArray array = JsonUtils.parseObject(json).getJSONArray("sdk_list");
        if (array == null || array.size() <= 0) {
            BCoreLog.e("freedata module init failed, please check config file");
            return;
        }

        Iterator<Object> iterator = array.iterator();

        while (iterator.hasNext()) {
            JSONObject object = JsonUtils.parseObject(StringUtil.toString(iterator.next()));
            BCoreLog.d("sdkid=" + object.getString("sdk_id"));
            // "jar_name" gives the class to instantiate. A null result means the entry is skipped
            // with no further logging.
            FreeDataBase plugin = ClassUtils.getInstance(object.getString("jar_name"), FreeDataBase.class);
            if (plugin != null) {
                // The plugin is stored before attachBaseContext runs on it. If a later entry has
                // the same prefix, the earlier plugin has already been attached but is dropped
                // from the map, so it gets no later callbacks.
                mPlugins.put(plugin.getFuncPrefix(), plugin);
                String extr = "";
                // If reading "extr" throws, the plugin still gets attached, with an empty extr.
                try {
                    extr = object.getString("extr");
                } catch (Exception e) {
                }
                plugin.attachBaseContext(application, context, extr);
            }
        }
    }

    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("appOnCreate");
        // The same early return on an empty map guards each forwarding method below.
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.appOnCreate(context);
        }
    }

    @Override
    public void appOnConfigurationChanged(Configuration newConfig) {
        BCoreLog.d("appOnConfigurationChanged");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.appOnConfigurationChanged(newConfig);
        }
    }

    @Override
    public void appOnLowMemory() {
        BCoreLog.d("appOnLowMemory");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.appOnLowMemory();
        }
    }

    @Override
    public void resetActivity(Activity activity) {
        super.resetActivity(activity);
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.resetActivity(activity);
        }
    }

    @Override
    public void init(Activity activity, Map<String, String> values, OnModuleListener callBack) {
        super.init(activity, values, callBack);
        // Kept so callFunction can send its "no such method" reply. Before init runs it stays
        // unset, and such replies are only logged.
        mModuleListener = callBack;
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.init(activity, values);
        }
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> args) {
        Object res = null;
        // An empty map returns null without calling the listener.
        if (mPlugins.size() <= 0) {
            BCoreLog.w("freedata module init failed, please check config file");
            return res;
        }

        Iterator<String> iterator = mPlugins.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // A null or empty funcName returns null with no callback. This check runs on the first
            // key, so it applies whenever any plugin is loaded.
            if (TextUtils.isEmpty(funcName)) {
                return res;
            }
            // The first prefix found that funcName starts with wins, and ClassUtils.invoke's
            // result is returned as is. Because HashMap order is unspecified, overlapping prefixes
            // such as "a" and "ab" have no fixed winner.
            if (funcName.startsWith(key)) {
                res = ClassUtils.invoke(mPlugins.get(key), getModuleName(), funcName, args);
                return res;
            }
        }

        BCoreLog.w("there is no contains instance of this method: " + funcName);
        // No prefix matched, so the listener receives {"code":-7,"msg":"no such this
        // method-<name>"} under module name "fdsdk". The caller still gets null.
        JSONObject json = new JSONObject();
        json.put("code", -7);
        json.put("msg", "no such this method-" + funcName);
        if (mModuleListener != null) {
            mModuleListener.onModule(getModuleName(), funcName, json.toString());
        } else {
            BCoreLog.w("FreeDataModule funcName=" + funcName + " callback failed, ModuleListener is null");
        }
        return res;
    }

    @Override
    public String getModuleName() {
        return "fdsdk";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }

    @Override
    public void onStart() {
        BCoreLog.d("onStart");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onStart();
        }
    }

    @Override
    public void onResume() {
        BCoreLog.d("onResume");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onResume();
        }
    }

    @Override
    public void onPause() {
        BCoreLog.d("onPause");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onPause();
        }
    }

    @Override
    public void onStop() {
        BCoreLog.d("onStop");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onStop();
        }
    }

    @Override
    public void onRestart() {
        BCoreLog.d("onRestart");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        BCoreLog.d("onNewIntent");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BCoreLog.d("onActivityResult");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        BCoreLog.d("onSaveInstanceState");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BCoreLog.d("onConfigurationChanged");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        BCoreLog.d("onDestroy");
        if (mPlugins.size() < 1) {
            return;
        }
        for (FreeDataBase plugin : mPlugins.values()) {
            plugin.onDestroy();
        }
    }
}
