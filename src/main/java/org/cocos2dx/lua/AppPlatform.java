/*
 * Static bridge between the Lua game code and the Android activity and SDK classes. init stores
 * the activity that most methods need and bail out without, sets up Util and YouZuEntryAgent, and
 * builds the GMT+8 calendar that notification scheduling uses. Lua requests such as login, pay,
 * role events and share are parsed from pipe-separated strings into maps and handed to
 * YouZuPlatformModule, often on the UI thread. The on...ForSDK methods forward results to Lua
 * global functions on the GL thread, and these calls are dropped until initSDK sets
 * isGameLogicReady, so init and then initSDK must run before any callback can reach Lua. Activity
 * lifecycle events are relayed to YouZuEntryAgent.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.mellerel.openapi.MelleRel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.prinodor.gemtrader2.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.util.Util;
import org.cocos2dx.lua.youzusdk.YouZuEntryAgent;
import org.cocos2dx.lua.youzusdk.YouZuPlatformModule;

public class AppPlatform {
	private static final String SDK_TAG = "<-NOSDK->";
	private static final String NOTIFY_PREFS = "local_notify";
	private static final String NOTIFY_TAGS = "tags";
	public static final boolean bShowLog = false;
	public static final String SPLIT = " | ";
	/**
	 * Calendar fixed to GMT+8 and reused by addNotification. It stays null until init runs, so
	 * addNotification depends on init having run first.
	 */
	private static Calendar sCalendar = null;
	private static AppActivity sAppActivity = null;
	/**
	 * onDestroy cancels this dialog if it is set.
	 */
	public static ProgressDialog mAutoLoginWaitingDlg;
	/**
	 * Only initSDK sets this flag, and nothing in this class clears it.
	 */
	private static boolean isGameLogicReady = false;//控制标志，游戏逻辑准备好之后，才能调用lua函数
	/**
	 * onInitSDK reads this to choose between reporting "success" and "failed".
	 */
	public static boolean isSdkReady = false;

	public static String getSDKPlatform() {
		return "yz";
	}

	private static String sDeviceToken;

	/**
	 * Lua gets the marker string instead of null while no token is stored.
	 */
	public static String getDeviceToken() {
		return sDeviceToken != null ? sDeviceToken : "<-NULL->";
	}

	public static AppActivity getAppActivity()
	{
		return sAppActivity;
	}
	public static String getSupportsOfSDK() {
		return "push:notify";//推送或者本地通知
	}

	/**
	 * Must run before everything else. With a null activity no state is set, so every later method
	 * that checks the activity keeps logging and returning.
	 */
	public static void init(final AppActivity activity) {
		if (activity == null) {
			Log.e(SDK_TAG, "AppPlatform.init: appActivity = null");
			return;
		}
		sAppActivity = activity;
		Util.init(sAppActivity);
		YouZuEntryAgent.init(sAppActivity);//友族SDK
		// Notification hours and minutes are read in this zone, not the device zone.
		sCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
	}
	public static String queryAdIsReady(String placementId, String sdkType) {
		String result = "";
		if (sAppActivity == null) {
			Log.w(SDK_TAG, "AppPlatform.queryAdIsReady: sAppActivity = null");
		} else {
			boolean isReady = false;
			result = String.valueOf(isReady);
		}
		return result;
	}
	public static void showAd(String placementId, String sdkType) {
		if (sAppActivity == null) {
			Log.w(SDK_TAG, "AppPlatform.showAd: sAppActivity = null");
		}
	}
	//添加通用messageBox
	public static void showAlertDialog(final String title, final String message) {
		if (sAppActivity == null) {
			Log.w(SDK_TAG, "AppPlatform.showAlertDialog: sAppActivity = null");
			return;
		} else {
			// Dialogs must be built and shown on the UI thread, so the work is posted there with
			// title and message captured as finals.
			sAppActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(sAppActivity).create();
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					alertDialog.show();
				}
			});
		}
	}

	public static void runOnUIThread(Runnable r)
	{
		if (sAppActivity == null) {
			Log.w(SDK_TAG, "AppPlatform.runOnUIThread: sAppActivity = null");
			return;
		} else {
			sAppActivity.runOnUiThread(r);
		}
	}
	/**
	 * The activity check is left to runOnUIThread. Unlike the GL variant, the Lua function runs on
	 * the UI thread.
	 */
	public static void runOnUIThreadCallLuaGlobalFunction(final String funcName, final String value) {

		if (!isGameLogicReady) { // 如果游戏逻辑还没有运行，不能调用lua接口
			Log.w(SDK_TAG, "AppPlatform.runOnUIThreadCallLuaGlobalFunction: game logic is not ready");
			return;
		}
		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, value);
			}
		});
	}
	/**
	 * Nearly every SDK result reaches Lua through here, posted to the cocos GL thread. If the
	 * activity is missing or initSDK has not run, the call is only logged, so results that arrive
	 * earlier are lost.
	 */
	public static void runOnGLThreadCallLuaGlobalFunction(final String funcName, final String value) {
		if (sAppActivity == null) {
			Log.w(SDK_TAG, "AppPlatform.runOnGLThreadCallLuaGlobalFunction: sAppActivity = null");
			return;
		} else if (!isGameLogicReady) { // 如果游戏逻辑还没有运行，不能调用lua接口
			Log.w(SDK_TAG, "AppPlatform.runOnGLThreadCallLuaGlobalFunction: game logic is not ready");
			return;
		}
		sAppActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, value);
			}
		});
	}

	/**
	 * The flag is set before onInitSDK so that its G_CallbackFromSDK_OnInit call passes the
	 * readiness check and is not dropped.
	 */
	public static void initSDK() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.initSDK: sAppActivity = null");
			return;
		}
		isGameLogicReady = true; // 更新标志
		onInitSDK();
	}

	/**
	 * Reports the current isSdkReady value. A later call after setSdkReady(true) posts "success"
	 * again.
	 */
	public static void onInitSDK() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onInitSDK: sAppActivity = null");
			return;
		}
		if (getSdkReady()) {
			runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnInit", "success");
		} else {
			runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnInit", "failed");
		}
	}

	public static void setSdkReady(boolean ready){
		isSdkReady = ready;
	}

	public static boolean getSdkReady(){
		return  isSdkReady;
	}

	/**
	 * Cancels the waiting dialog and tells the entry agent before Lua is notified with an empty
	 * string.
	 */
	public static void onDestroy() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onDestroy: sAppActivity = null");
			return;
		}
		if (null != mAutoLoginWaitingDlg) { // 关闭登陆waiting dialog
			mAutoLoginWaitingDlg.cancel();
		}
		YouZuEntryAgent.onDestroy();

		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnDestroy", "");
	}

	/**
	 * msg is price|productId|productName|productDesc|currencyName|userId and must be non-null.
	 * Missing trailing fields keep the literal defaults. Example: "600|gem_01|Gems" gives price
	 * 600, productId gem_01, productName Gems, and defaults for the rest with userId "1".
	 */
	public static void chargeForSDK(String msg) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.chargeForSDK: sAppActivity = null");
			return;
		}

		// split takes a regex, so the pipe is escaped. Trailing empty fields are dropped, so
		// "600|a||" gives two elements and the last four values fall back to defaults.
		String[] sourceStrArray = msg.split("\\|");
		if (sourceStrArray != null) {
			String price = "1";
			String productId = "productId";
			String productName = "productName";
			String productDesc = "productDesc";
			String currencyName = "currencyName";
			String userId = "1";


			if (sourceStrArray.length > 0) {
				price = sourceStrArray[0];
			}
			if (sourceStrArray.length > 1) {
				productId = sourceStrArray[1];
			}
			if (sourceStrArray.length > 2) {
				productName = sourceStrArray[2];
			}
			if (sourceStrArray.length > 3) {
				productDesc = sourceStrArray[3];
			}
			if (sourceStrArray.length > 4) {
				currencyName = sourceStrArray[4];
			}
			if (sourceStrArray.length > 5) {
				userId = sourceStrArray[5];
			}

			// productName is sent twice, also as orderTitle. currencyName goes out as pointName,
			// userId as payExtra, and pointRate is a fixed literal.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("price", price);
			params.put("productId", productId);
			params.put("productName", productName);
			params.put("productDesc", productDesc);
			params.put("pointRate", "pointRate");
			params.put("pointName", currencyName);
			params.put("orderTitle", productName);
			params.put("payExtra", userId);

			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					YouZuPlatformModule.pay(params);
				}
			});
		}
	}

	public static void onChargeResultForSDK(String result) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onChargeResultForSDK: sAppActivity = null");
			return;
		}
		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnChargeResult", result);
	}

	/**
	 * The whole msg is passed unparsed under "orders". A null msg is ignored without a log.
	 */
	public static void consumeForSDK(String msg) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.chargeForSDK: sAppActivity = null");
			return;
		}
		if (msg != null) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("orders", msg);
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					YouZuPlatformModule.consume(params);
				}
			});
		}
	}

	public static void onShareResultForSDK(String result) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onChargeResultForSDK: sAppActivity = null");
			return;
		}
		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnShareResult", result);
	}

	/** 登录 */
	public static void loginForSDK() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (null == sAppActivity) {
					Log.w(SDK_TAG, "AppPlatform.loginForSDK: sAppActivity = null");
				} else {
					Log.w(SDK_TAG, "AppPlatform.loginForSDK");
					YouZuPlatformModule.login();
				}
			}
		});
	}

	/**
	 * Null results are dropped. The activity check happens in runOnGLThreadCallLuaGlobalFunction.
	 */
	public static void onLoginResultForSDK(String result) {
		if (null == result) {
			return;
		}
		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnLogin", result);
	}

	/** 注销 */
	public static void logoutForSDK() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.logoutForSDK: sAppActivity = null");
			return;
		}
		YouZuPlatformModule.logout();
	}

	public static void onLogoutResultForSDK(String result) {
		if (null == result) {
			return;
		}
		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnLogout", result);
	}

	/**
	 * This and the following lifecycle relays only forward to YouZuEntryAgent after init has
	 * stored the activity.
	 */
	public static void onResume() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onResume: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onResume();
	}

	public static void onPause() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.onPause: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onPause();
	}
	public static void onStart() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.onStart: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onStart();
	}
	public static void onStop() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.onStop: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onStop();
	}
	public static void onRestart() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.onRestart: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onRestart();
	}
	public static void onNewIntent(Intent intent) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onNewIntent: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onNewIntent(intent);
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onActivityResult: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onActivityResult(requestCode, resultCode, data);

	}
	public static void onSaveInstanceState(Bundle outState)
	{
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onSaveInstanceState: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onSaveInstanceState(outState);
	}

	public static void onConfigurationChanged(Configuration newConfig)
	{
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onConfigurationChanged: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onConfigurationChanged(newConfig);
	}

	/**
	 * The agent always sees the result first. Only requestCode 1 is reported to Lua: "success" if
	 * the first permission was granted, "fail" if it was denied.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onRequestPermissionsResult: sAppActivity = null");
			return;
		}
		YouZuEntryAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
			case 1:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onRequestPermissionsCallBack("success");
				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					onRequestPermissionsCallBack("fail");
				}else if(ActivityCompat.shouldShowRequestPermissionRationale(sAppActivity,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					onRequestPermissionsCallBack("fail");
				}
				break;
			}
			default:
				break;
		}

	}

	public static void onRequestPermissionsCallBack(String result)
	{
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.onRequestPermissionsCallBack: sAppActivity = null");
			return;
		}
		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_onRequestPermissionsCallBack", result);
	}

	/**
	 * Exit confirmation is left to the platform module. showLocalExitDialog is the in-app
	 * alternative.
	 */
	public static void showExitDialog() {

		YouZuPlatformModule.exit();
	}

	/**
	 * The positive button finishes the activity and then ends the process with System.exit(0). The
	 * negative button has no listener, so it only dismisses the dialog.
	 */
	public static void showLocalExitDialog() {
		sAppActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (null == sAppActivity) {
					Log.w(SDK_TAG, "AppPlatform.showLocalExitDialog: sAppActivity = null");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(sAppActivity);
					builder.setTitle("ヒント");
					builder.setMessage(R.string.exit_title);
					builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sAppActivity.finish();
							System.exit(0);
						}
					});
					builder.setNegativeButton(R.string.btn_cancel, null);
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}

	/**
	 * ACTION_VIEW lets the system choose which app opens the URL. The activity is started from the
	 * UI thread.
	 */
	public static void openUrl(final String url) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.openURL: sAppActivity = null");
			return;
		}
		sAppActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				sAppActivity.startActivity(i);
			}
		});
	}

	/**
	 * Returns null when no activity is stored, otherwise whatever Util produces for the name.
	 */
	public static String copyPicToLocal(String tempPicName) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.copyPicToLocal: sAppActivity = null");
			return null;
		}
		return Util.CopyGameScreenPic(tempPicName, sAppActivity);
	}

	public static void delAllNotification(){
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.delAllNotification: sAppActivity = null");
			return;
		}
		// getNotificationTags returns a copy, so delNotification can rewrite the stored set while
		// this loop runs.
		for (String tag : getNotificationTags()) {
			delNotification(tag);
		}
	}

	/** The tags of the alarms addNotification scheduled, kept in SharedPreferences to outlive a restart. */
	private static Set<String> getNotificationTags() {
		// The set from getStringSet must not be modified, so it is copied. Callers edit the copy
		// and store it back.
		return new HashSet<String>(sAppActivity.getSharedPreferences(NOTIFY_PREFS, Context.MODE_PRIVATE)
				.getStringSet(NOTIFY_TAGS, new HashSet<String>()));
	}

	private static void setNotificationTags(Set<String> tags) {
		// apply writes to disk in the background, but the next read in this process already sees
		// the new set from the in-memory preferences.
		sAppActivity.getSharedPreferences(NOTIFY_PREFS, Context.MODE_PRIVATE).edit().putStringSet(NOTIFY_TAGS, tags).apply();
	}

	public static void delNotification(String tag) {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.delNotification: sAppActivity = null");
			return;
		}
		AlarmManager am = (AlarmManager) sAppActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.gemtrader.bsywy2.localnotify");
		intent.putExtra("id", tag);
		// tag must parse as an int. It is the PendingIntent request code and the action is the
		// one addNotification uses, so this matches the alarm with this tag.
		PendingIntent pi = PendingIntent.getBroadcast(sAppActivity, Integer.parseInt(tag), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		// The tag is removed only after the alarm is cancelled. Removing an absent tag leaves the
		// stored set as it was.
		Set<String> tags = getNotificationTags();
		tags.remove(tag);
		setNotificationTags(tags);
	}

	/**
	 * date is "HH:mm" and tag must parse as an int. The first trigger is the next occurrence of
	 * that time in GMT+8. Example: at 21:00, "22:15" fires today, while "08:30" has passed and
	 * moves to tomorrow 08:30.
	 */
	public static void addNotification(String title, String content, String action, String date, String tag){
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.addNotification: sAppActivity = null");
			return;
		}
		long cur = System.currentTimeMillis();
		// The calendar is reset to now before hour and minute are overwritten, so the date part is
		// today.
		sCalendar.setTimeInMillis(cur);

		// Needs at least two colon-separated integers. "8:5" works as 08:05, and any further parts
		// are ignored.
		String[] timeStr = date.split(":");
		sCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr[0]));
		sCalendar.set(Calendar.MINUTE, Integer.parseInt(timeStr[1]));
		sCalendar.set(Calendar.SECOND, 0);
		sCalendar.set(Calendar.MILLISECOND, 0);
		long calCur = sCalendar.getTimeInMillis();
		// A time equal to now also counts as passed.
		if (calCur <= cur){
			// 时间已过，改为明天同一时间
			sCalendar.add(Calendar.DAY_OF_YEAR, 1);
			calCur = sCalendar.getTimeInMillis();
		}

		Intent intent = new Intent("com.gemtrader.bsywy2.localnotify");
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("action", action);
		intent.putExtra("date", date);
		intent.putExtra("tag", tag);

		// Because the tag is the request code, a second call with the same tag replaces the
		// earlier alarm instead of adding one.
		PendingIntent pi = PendingIntent.getBroadcast(sAppActivity, Integer.parseInt(tag), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) sAppActivity.getSystemService(Context.ALARM_SERVICE);
		// Repeats every INTERVAL_DAY from the first trigger. Repeating alarms are delivered
		// inexactly on newer Android versions.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calCur, AlarmManager.INTERVAL_DAY, pi);
		// The tag is recorded so delAllNotification can find and cancel it later.
		Set<String> tags = getNotificationTags();
		tags.add(tag);
		setNotificationTags(tags);
	}

	public static void queryExtraInfo(){
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.queryExtraInfo: sAppActivity = null");
			return;
		}
		YouZuPlatformModule.getClientIPInfo();
	}

	/**
	 * Forwards the platform module's client info result to Lua unchanged.
	 */
	public static void onQueryExtraInfo(String msg){
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppActivity.queryExtraInfo: sAppActivity = null");
			return;
		}
		runOnGLThreadCallLuaGlobalFunction("G_CallbackFromSDK_OnQueryExtraInfo", msg);
	}

	public static void openLoginPage(){
		YouZuPlatformModule.openLoginPage();
	}

	public static void openHomePage(){
		YouZuPlatformModule.openHomePage();
	}

	/**
	 * msg is roleId|roleName|level|vipLevel|serverId|serverName and must be non-null, with the
	 * same defaults and trailing-field rule as chargeForSDK. The map goes to the module on the
	 * caller's thread, and there is no activity check.
	 */
	public static void enterGame(String msg) {
		String[] sourceStrArray = msg.split("\\|");
		if (sourceStrArray != null) {
			String roleId = "0";
			String roleName = "roleName";
			String roleLv = "0";
			String vipLv = "0";
			String serverId = "1";
			String serverName = "gt1_server1";

			if (sourceStrArray.length > 0) {
				roleId = sourceStrArray[0];
			}
			if (sourceStrArray.length > 1) {
				roleName = sourceStrArray[1];
			}
			if (sourceStrArray.length > 2) {
				roleLv = sourceStrArray[2];
			}
			if (sourceStrArray.length > 3) {
				vipLv = sourceStrArray[3];
			}
			if (sourceStrArray.length > 4) {
				serverId = sourceStrArray[4];
			}
			if (sourceStrArray.length > 5) {
				serverName = sourceStrArray[5];
			}

			String opSid = getOpId();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("role_id", roleId);
			params.put("role_name", roleName);
			params.put("level", roleLv);
			params.put("vip_grade", vipLv);
			params.put("server_id", serverId);
			params.put("server_name", serverName);
			params.put("opSid", opSid);

			YouZuPlatformModule.enterGame(params);
		}
	}

	/**
	 * Takes the same input format and builds the same map as enterGame, but sends it to
	 * createRole.
	 */
	public static void createRole(String msg) {
		String[] sourceStrArray = msg.split("\\|");
		if (sourceStrArray != null) {
			String roleId = "0";
			String roleName = "roleName";
			String roleLv = "0";
			String vipLv = "0";
			String serverId = "1";
			String serverName = "gt1_server1";

			if (sourceStrArray.length > 0) {
				roleId = sourceStrArray[0];
			}
			if (sourceStrArray.length > 1) {
				roleName = sourceStrArray[1];
			}
			if (sourceStrArray.length > 2) {
				roleLv = sourceStrArray[2];
			}
			if (sourceStrArray.length > 3) {
				vipLv = sourceStrArray[3];
			}
			if (sourceStrArray.length > 4) {
				serverId = sourceStrArray[4];
			}
			if (sourceStrArray.length > 5) {
				serverName = sourceStrArray[5];
			}

			String opSid = getOpId();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("role_id", roleId);
			params.put("role_name", roleName);
			params.put("level", roleLv);
			params.put("vip_grade", vipLv);
			params.put("server_id", serverId);
			params.put("server_name", serverName);
			params.put("opSid", opSid);

			YouZuPlatformModule.createRole(params);
		}
	}

	/**
	 * Fixed value that enterGame and createRole send as opSid.
	 */
	public static String getOpId(){
		return "2335";
	}
	public static void sendPicForPlatformShare(String type, String imageType, String text, String png, String url, String title) {
		// 平台类型必须是数字，否则抛出 NumberFormatException
		Integer.parseInt(type);

		// text is sent as "content", png as "images", and type is kept as a string under
		// "platform".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("content", text);
		map.put("images", png);
		map.put("platform", type);
		MelleRel.invoke("mobsharesdk", "mobShare", map);
	}

	public static String getPhoneParameter() {
		return Util.getSystemParameter();
	}

	public static String checkGrantExternalRW(){
		// Lua receives the boolean as the string "true" or "false".
		return Util.checkGrantExternalRW() ? "true" : "false";
	}

	public static void copyTextToClipboard(final String text){
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.showAlertDialog: sAppActivity = null");
			return;
		} else {
			Log.w(SDK_TAG,"copyTextToClipboard:"+text);
			sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager myClipboard;
					myClipboard = (ClipboardManager) sAppActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					// Stored as a plain-text clip labelled "text", set on the UI thread.
					ClipData myClip = ClipData.newPlainText("text", text);
					myClipboard.setPrimaryClip(myClip);
				}
			});
		}
	}

	public static void checkGuestAccount() {
		if (null == sAppActivity) {
			Log.w(SDK_TAG, "AppPlatform.showAlertDialog: sAppActivity = null");
			return;
		} else {
			YouZuPlatformModule.checkGuestAccount();
		}
	}
}
