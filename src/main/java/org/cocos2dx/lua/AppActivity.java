/*
 * Launches the game and ties the SDK layers to the activity's lifecycle. onCreate starts
 * AppPlatform and the connectivity receiver after the engine's own setup; every other callback
 * runs the superclass first and then AppPlatform. Configuration changes and low memory also go
 * straight to MelleRel's application-level hooks. Teardown reverses setup order.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mellerel.openapi.MelleRel;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher. It starts AppPlatform and the network receiver and hands every lifecycle
 * call on to AppPlatform.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the engine's setup is finished before AppPlatform
		// starts.
		AppPlatform.init(this);
		ConnectionChangeReceiver.registerReceiver(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppPlatform.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppPlatform.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppPlatform.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppPlatform.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppPlatform.onStop();
	}

	@Override
	protected void onDestroy() {
		// AppPlatform and the receiver shut down before super.onDestroy, the reverse of onCreate,
		// while the activity is still whole.
		AppPlatform.onDestroy();
		ConnectionChangeReceiver.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppPlatform.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppPlatform.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppPlatform.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppPlatform.onConfigurationChanged(newConfig);
		// Besides AppPlatform's activity-level handling, MelleRel's modules receive the
		// application-level hook directly.
		MelleRel.appOnConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low memory is passed only to MelleRel's modules; AppPlatform is not told.
		MelleRel.appOnLowMemory();
	}
}
