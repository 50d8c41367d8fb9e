/*
 * Abstract base for pluggable modules. The host calls the application hooks, then init with the
 * current activity and a listener, then the activity lifecycle hooks, and reaches module features
 * through callFunction. init stores the activity and listener and sets the flag that isInit
 * reports. resetActivity swaps the activity when the host's activity changes.
 */
package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * Base of every module that MelleRel loads. The lifecycle hooks do nothing by default, so a module
 * overrides just the ones it needs.
 */
public abstract class BCoreModule {

    private Activity mActivity;
    private boolean mInit = false;
    protected OnModuleListener mModuleListener;

    /**
     * Dispatches a call by name with loosely typed arguments. Each module decides what the names
     * and return value mean.
     */
    public abstract Object callFunction(String funcName, Map<String, Object> args);

    public abstract String getModuleName();

    public abstract String getModuleVersion();

    public void attachBaseContext(Application application, Context context, String json) {
    }

    public void appOnCreate(Context context) {
    }

    public void appOnConfigurationChanged(Configuration newConfig) {
    }

    public void appOnLowMemory() {
    }

    /**
     * A subclass that overrides init must call super, or getActivity, getModuleListener and isInit
     * keep their defaults.
     */
    public void init(Activity activity, Map<String, String> values, OnModuleListener listener) {
        mActivity = activity;
        mModuleListener = listener;
        mInit = true;
    }

    /**
     * Replaces the stored activity without touching the init flag or the listener.
     */
    public void resetActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public OnModuleListener getModuleListener() {
        return mModuleListener;
    }

    public boolean isInit() {
        return mInit;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }
}
