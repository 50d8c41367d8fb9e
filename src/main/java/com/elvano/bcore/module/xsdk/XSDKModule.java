/*
 * Reads the app id and key for the "xsdk" module from the JSON config given to attachBaseContext,
 * hands them to XSDKHandler during init, and forwards named calls to that handler.
 * attachBaseContext must run before init, because init reads the fields it fills. A parse failure
 * clears isInitSuccess, which makes init skip the handler and makes callFunction return null.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKModule extends BCoreModule {

	/**
	 * Starts true and is cleared only when the config fails to parse, so it reflects parsing and
	 * not the handler's own setup.
	 */
	private boolean isInitSuccess = true;
	private String appId;
	private String appKey;

	private XSDKModule() {
	}

	private static class InstanceImpl {
		private static final XSDKModule mInstance = new XSDKModule();
	}

	public static XSDKModule getInstance() {
		return InstanceImpl.mInstance;
	}


	@Override
	public String getModuleName() {
		return "xsdk";
	}

	@Override
	public String getModuleVersion() {
		return "1.1.3";
	}

	@Override
	public void attachBaseContext(Application application, Context baseContext, String config) {
		// The config carries the app key, so it is not written to the log
		BCoreLog.d("XSDKModule:attachBaseContext");
		try {
			JSONObject jsonObject = new JSONObject(config);
			JSONArray sdk_list = jsonObject.getJSONArray("sdk_list");
			// Only the first sdk_list entry is read; the expected shape is
			// {"sdk_list":[{"extr":{"appid":...,"appkey":...}}]}, and a missing key or wrong type
			// lands in the catch below.
			JSONObject extra = sdk_list.getJSONObject(0).getJSONObject("extr");


			appId = extra.getString("appid");
			appKey = extra.getString("appkey");
		} catch (JSONException  e) {
			isInitSuccess = false;
			BCoreLog.d("XSDKModule:attachBaseContext|获取参数失败");
			e.printStackTrace();
		}
	}

	@Override
	public void init(Activity activity, Map<String, String> values, OnModuleListener onModuleListener) {
		BCoreLog.d("XSDKModule:init");

		super.init(activity, values, onModuleListener);

		if (isInitSuccess) {
			XSDKHandler.getInstance().init(appId, appKey);
		}
	}

	@Override
	public Object callFunction(String funName, Map<String, Object> params) {
		BCoreLog.d("XSDKModule:callFunction|方法名为：" + funName);

		if (!isInitSuccess) {
			return null;
		}
		return ClassUtils.invoke(XSDKHandler.getInstance(), "xsdk", funName, params);
	}
}
