/* Stand-in for the "osdk" sign-in and billing service (an outside SDK that can't be had here),
 * loaded by MelleRel like the other modules. Sign-in answers a local account kept on this device;
 * pay always answers unpaid; client info answers this machine's own address; consume,
 * openLoginPage, openHomePage and checkGuestAccount answer a plain {"code":1}. Each call is
 * answered through the module listener as ("osdk", funcName, JSON with "code", 1 meaning
 * success), and recorded with every lifecycle call in `calls`. */
package com.elvano.osdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OSdkModule extends BCoreModule {

	/** Every call received, in order, as {name, arguments as JSON or ""}. */
	public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

	/** The signed-in user, null when nobody is signed in. */
	private String mUserId;

	private OSdkModule() {
	}

	private static class InstanceImpl {
		private static final OSdkModule mInstance = new OSdkModule();
	}

	public static OSdkModule getInstance() {
		return InstanceImpl.mInstance;
	}

	@Override
	public String getModuleName() {
		return "osdk";
	}

	@Override
	public String getModuleVersion() {
		return "1.0.0";
	}

	@Override
	public Object callFunction(String funcName, Map<String, Object> params) {
		record(funcName, params == null ? "" : new JSONObject(params).toString());
		return ClassUtils.invoke(this, "osdk", funcName, params);
	}

	/** Signs in the account of this device, made once and kept. */
	public void login(Map<String, Object> params) {
		SharedPreferences sp = getActivity().getSharedPreferences("osdk", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = "local-" + UUID.randomUUID().toString();
			sp.edit().putString("user_id", userId).commit();
		}
		mUserId = userId;
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("osdk_user_id", userId);
		answer("login", 1, "login success", result);
	}

	public void logout(Map<String, Object> params) {
		mUserId = null;
		answer("logout", 1, "logout success", null);
	}

	public String getUserId(Map<String, Object> params) {
		return mUserId;
	}

	/** Answers the order it was given, unpaid. */
	public void pay(Map<String, Object> params) {
		answer("pay", 0, "unpaid", params);
	}

	public void getClientIPInfo(Map<String, Object> params) {
		String ip = "127.0.0.1";
		try {
			search:
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						ip = address.getHostAddress();
						break search;
					}
				}
			}
		} catch (SocketException e) {
			BCoreLog.w("OSdkModule:getClientIPInfo|" + e);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ip", ip);
		answer("getClientIPInfo", 1, "success", result);
	}

	public void consume(Map<String, Object> params) {
		answer("consume", 1, "success", null);
	}

	public void openLoginPage(Map<String, Object> params) {
		answer("openLoginPage", 1, "success", null);
	}

	public void openHomePage(Map<String, Object> params) {
		answer("openHomePage", 1, "success", null);
	}

	public void checkGuestAccount(Map<String, Object> params) {
		answer("checkGuestAccount", 1, "success", null);
	}

	private void answer(String funcName, int code, String msg, Map<String, Object> extra) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (extra != null) {
			result.putAll(extra);
		}
		result.put("code", code);
		result.put("msg", msg);
		getModuleListener().onModule("osdk", funcName, new JSONObject(result).toString());
	}

	private static void record(String name, String args) {
		BCoreLog.d("OSdkModule:" + name + " " + args);
		calls.add(new String[]{name, args});
	}

	@Override
	public void onStart() {
		record("onStart", "");
	}

	@Override
	public void onRestart() {
		record("onRestart", "");
	}

	@Override
	public void onResume() {
		record("onResume", "");
	}

	@Override
	public void onPause() {
		record("onPause", "");
	}

	@Override
	public void onStop() {
		record("onStop", "");
	}

	@Override
	public void onDestroy() {
		record("onDestroy", "");
	}

	@Override
	public void onNewIntent(Intent intent) {
		record("onNewIntent", "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		record("onActivityResult", "");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		record("onSaveInstanceState", "");
	}

	@Override
	public void appOnLowMemory() {
		record("appOnLowMemory", "");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		record("onConfigurationChanged", "");
	}
}
