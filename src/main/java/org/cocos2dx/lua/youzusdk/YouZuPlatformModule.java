/*
 * Each call is a MelleRel.invoke whose return value is dropped, so nothing here waits for an
 * answer. Role calls go through roleArgs, which adds the configured ids and the current osdk user
 * to the game's own keys.
 */
package org.cocos2dx.lua.youzusdk;

import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.openapi.MelleRel;

import org.cocos2dx.lua.AppPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * AppPlatform's calls into the platform SDK: sign-in and billing go to the "osdk" module, roles to
 * the "xsdk" module. Results come back through YouZuEntryAgent's module listener.
 */
public class YouZuPlatformModule {

	public static void login() {
		MelleRel.invoke("osdk", "login", new HashMap<String, Object>());
	}

	public static void logout() {
		MelleRel.invoke("osdk", "logout", new HashMap<String, Object>());
	}

	public static void pay(Map<String, String> params) {
		// params is copied into a new map so the SDK receives a Map<String, Object> and can't
		// change the caller's map.
		MelleRel.invoke("osdk", "pay", new HashMap<String, Object>(params));
	}

	public static void consume(Map<String, String> params) {
		MelleRel.invoke("osdk", "consume", new HashMap<String, Object>(params));
	}

	public static void getClientIPInfo() {
		MelleRel.invoke("osdk", "getClientIPInfo", new HashMap<String, Object>());
	}

	public static void openLoginPage() {
		MelleRel.invoke("osdk", "openLoginPage", new HashMap<String, Object>());
	}

	public static void openHomePage() {
		MelleRel.invoke("osdk", "openHomePage", new HashMap<String, Object>());
	}

	public static void checkGuestAccount() {
		MelleRel.invoke("osdk", "checkGuestAccount", new HashMap<String, Object>());
	}

	/**
	 * No module is called here; AppPlatform shows its own exit dialog instead.
	 */
	public static void exit() {
		AppPlatform.showLocalExitDialog();
	}

	public static void enterGame(Map<String, String> params) {
		MelleRel.invoke("xsdk", "enterGame", roleArgs(params));
	}

	/** Like enterGame, with the creation time (seconds) that xsdk's createRole requires. */
	public static void createRole(Map<String, String> params) {
		Map<String, Object> args = roleArgs(params);
		// The value is seconds since the epoch as a decimal string; for example, 1700000000123 ms
		// gives "1700000000".
		args.put("roleCreateTime", String.valueOf(System.currentTimeMillis() / 1000));
		MelleRel.invoke("xsdk", "createRole", args);
	}

	/**
	 * AppPlatform's role keys plus the game and channel ids from the configuration and the
	 * signed-in osdk user ("" before sign-in, which xsdk refuses).
	 */
	private static Map<String, Object> roleArgs(Map<String, String> params) {
		// The map is copied first so the added keys don't land in the caller's map. The added keys
		// overwrite any keys of the same name from params.
		Map<String, Object> args = new HashMap<String, Object>(params);
		args.put("yz_game_id", ConfigHandler.getInstance().getConfigInfo("yz_game_id", ""));
		args.put("opid", ConfigHandler.getInstance().getConfigInfo("opid", ""));
		// The user id is asked of osdk at each call, so it reflects the current sign-in. A null
		// answer, from a missing module or no user, becomes "".
		String userId = MelleRel.invokeString("osdk", "getUserId", new HashMap<String, Object>());
		args.put("osdk_user_id", userId == null ? "" : userId);
		return args;
	}
}
