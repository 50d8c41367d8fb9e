/*
 * Connects the game to MelleRel. init loads the SDK modules with a listener that routes each
 * module result to the matching AppPlatform callback, and records whether loading succeeded. The
 * remaining methods pass the activity's lifecycle events straight to MelleRel. init must come
 * first, because until then MelleRel has no modules to forward to.
 */
package org.cocos2dx.lua.youzusdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.elvano.bcore.base.OnModuleListener;
import com.mellerel.openapi.MelleRel;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppPlatform;

/**
 * Starts the platform SDK (MelleRel) and hands the modules' results to AppPlatform and the
 * activity's lifecycle to MelleRel.
 */
public class YouZuEntryAgent {
	private static final String TAG = "YouZuEntryAgent";

	public static void init(AppActivity activity) {
		// MelleRel hands this one listener to every module's init, and each module reports through
		// it with its own name and the function that produced the result.
		boolean ready = MelleRel.init(activity, new OnModuleListener() {
			@Override
			public void onModule(String moduleName, String funcName, String result) {
				Log.d(TAG, "onModule: " + moduleName + "." + funcName + " -> " + result);
				// Routing is by module name first. For "mobsharesdk", every function's result
				// counts as a share result. For "osdk", only login, logout, pay and
				// getClientIPInfo are passed on and other functions are only logged. Results from
				// any other module, such as "xsdk", are logged only.
				if ("mobsharesdk".equals(moduleName)) {
					AppPlatform.onShareResultForSDK(result);
				} else if ("osdk".equals(moduleName)) {
					if ("login".equals(funcName)) {
						AppPlatform.onLoginResultForSDK(result);
					} else if ("logout".equals(funcName)) {
						AppPlatform.onLogoutResultForSDK(result);
					} else if ("pay".equals(funcName)) {
						AppPlatform.onChargeResultForSDK(result);
					} else if ("getClientIPInfo".equals(funcName)) {
						AppPlatform.onQueryExtraInfo(result);
					}
				}
			}
		});
		// This is false only when the configuration asset can't be read or parsed; modules that
		// failed to load individually still leave it true.
		AppPlatform.setSdkReady(ready);
	}

	public static void onStart() {
		MelleRel.onStart();
	}

	public static void onRestart() {
		MelleRel.onRestart();
	}

	public static void onResume() {
		MelleRel.onResume();
	}

	public static void onPause() {
		MelleRel.onPause();
	}

	public static void onStop() {
		MelleRel.onStop();
	}

	public static void onDestroy() {
		MelleRel.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		MelleRel.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		MelleRel.onActivityResult(requestCode, resultCode, data);
	}

	public static void onSaveInstanceState(Bundle outState) {
		MelleRel.onSaveInstanceState(outState);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		MelleRel.onConfigurationChanged(newConfig);
	}

	/** MelleRel's modules take no permission results; AppPlatform answers Lua itself. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
