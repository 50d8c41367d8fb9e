/*
 * Base type for the plugins that FreeDataModule loads. Each lifecycle hook here only logs its own
 * name, so a plugin overrides just the calls it needs. getFuncPrefix is the one method every
 * plugin must supply.
 */
package com.elvano.bcore.module.freedata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

public abstract class FreeDataBase {

    /**
     * FreeDataModule stores the plugin under this prefix and sends it every function name that
     * starts with it. Two plugins with the same prefix replace each other in that map.
     */
    public abstract String getFuncPrefix();

    /**
     * extr holds the plugin's "extr" entry from the sdk_list config, or an empty string when that
     * entry can't be read.
     */
    public void attachBaseContext(Application application, Context base, String extr) {
        BCoreLog.d("attachBaseContext");
    }

    public void appOnCreate(Context base) {
        BCoreLog.d("appOnCreate");
    }

    public void appOnConfigurationChanged(Configuration newConfig) {
        BCoreLog.d("appOnConfigurationChanged");
    }

    public void appOnLowMemory() {
        BCoreLog.d("appOnLowMemory");
    }

    public void resetActivity(Activity activity) {
        BCoreLog.d("resetActivity");
    }

    /**
     * values is the same map that FreeDataModule.init receives, and it is handed to every plugin.
     */
    public void init(Activity activity, Map<String, String> values) {
        BCoreLog.d("init");
    }

    public void onStart() {
        BCoreLog.d("onStart");
    }

    public void onResume() {
        BCoreLog.d("onResume");
    }

    public void onPause() {
        BCoreLog.d("onPause");
    }

    public void onStop() {
        BCoreLog.d("onStop");
    }

    public void onRestart() {
        BCoreLog.d("onRestart");
    }

    public void onNewIntent(Intent intent) {
        BCoreLog.d("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BCoreLog.d("onActivityResult");
    }

    public void onSaveInstanceState(Bundle outState) {
        BCoreLog.d("onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        BCoreLog.d("onConfigurationChanged");
    }

    public void onDestroy() {
        BCoreLog.d("onDestroy");
    }
}
