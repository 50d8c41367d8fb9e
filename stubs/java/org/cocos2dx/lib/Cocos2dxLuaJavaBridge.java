/* Stand-in for the cocos2d-x engine's Lua bridge (the Lua engine is not here): it logs each call
 * under the tag "LuaBridge" and records it, so a run or a test can read what Lua would receive. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	/** Every call received, in order, as {functionName, value}. */
	public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

	/**
	 * Void here; the engine's version is native and returns an int.
	 */
	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("LuaBridge", luaFunctionName + "(" + value + ")");
		calls.add(new String[]{luaFunctionName, value});
	}
}
