/* Stand-in for the cocos2d-x engine's activity (the engine is not here): a plain Activity whose GL
 * thread is the main thread. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	/** Runs the runnable on the main thread, in place of the engine's GL thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
