/*
 * Launches AppActivity under Robolectric and calls AppPlatform's static methods the way the Lua
 * game does, then checks what arrived in Cocos2dxLuaJavaBridge.calls, OSdkModule.calls, the role
 * database and Robolectric's shadows. launch resets the static isGameLogicReady flag and the
 * recorded calls, starts StandInServer, builds the activity, lets the main looper run and only
 * then clears OSdkModule.calls, so start-up calls never show in osdkCalls. Most tests call initSDK
 * first, because before it Lua gets no callbacks. Answers posted to the main thread are drained by
 * idle, and answers from other threads are polled for by waitFor.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.osdk.OSdkModule;
import com.mellerel.openapi.MelleRel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import jp.co.prinodor.gemtrader2.R;
import standin.RoleService;
import standin.StandInServer;

/** The game's start and its Lua bridge, each test calling AppPlatform as the Lua game does. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Kept so networkChangeLifecycleAndDestroy can drive the lifecycle past setup.
	 */
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void launch() throws Exception {
		// AppPlatform keeps its state in statics, which outlive one test.
		Field ready = AppPlatform.class.getDeclaredField("isGameLogicReady");
		ready.setAccessible(true);
		// The field is static, hence the null target; left true from an earlier test, the game
		// logic would count as ready from the start.
		ready.setBoolean(null, false);
		Cocos2dxLuaJavaBridge.calls.clear();
		StandInServer.start();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		idle();
		// Cleared after idle so only calls made by the test body are recorded.
		OSdkModule.calls.clear();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including Lua calls posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The values Lua received for funcName, in order. */
	private static List<String> lua(String funcName) {
		// Drains the main looper first so posted calls are counted before the list is read.
		idle();
		List<String> values = new ArrayList<String>();
		// Holding the list's monitor while iterating keeps appends made under the same monitor
		// from changing it mid-loop.
		synchronized (Cocos2dxLuaJavaBridge.calls) {
			for (String[] call : Cocos2dxLuaJavaBridge.calls) {
				// call[0] is the Lua function name and call[1] the value passed to it.
				if (call[0].equals(funcName)) values.add(call[1]);
			}
		}
		return values;
	}

	private static JSONObject lastJson(String funcName) throws Exception {
		List<String> values = lua(funcName);
		// Fails with the function name when nothing arrived, rather than with an index error.
		assertFalse(funcName + " not called", values.isEmpty());
		return new JSONObject(values.get(values.size() - 1));
	}

	private static List<String> osdkCalls() {
		List<String> names = new ArrayList<String>();
		synchronized (OSdkModule.calls) {
			for (String[] call : OSdkModule.calls) names.add(call[0]);
		}
		return names;
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times at 25 ms, about 10 seconds in all, idling each round so
		// main-thread answers to background work are delivered; the final assert reports what if
		// time runs out.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private static String login() throws Exception {
		AppPlatform.loginForSDK();
		// The user id comes from the newest OnLogin answer, so repeated logins each report their
		// own.
		return lastJson("G_CallbackFromSDK_OnLogin").getString("osdk_user_id");
	}

	@Test
	public void startLoadsModulesAndInitSdkAnswersSuccess() {
		assertEquals("1139", MelleRel.invokeString("config", "getValue", Collections.singletonMap("key", "yz_game_id")));
		AppPlatform.loginForSDK();
		// Before initSDK a login must leave no Lua call of any kind.
		assertTrue("no Lua call before initSDK", lua("G_CallbackFromSDK_OnLogin").isEmpty() && Cocos2dxLuaJavaBridge.calls.isEmpty());
		AppPlatform.initSDK();
		assertEquals(Collections.singletonList("success"), lua("G_CallbackFromSDK_OnInit"));
	}

	@Test
	public void initSdkAnswersFailedWhenTheSdkIsNotReady() {
		// With the SDK marked not ready, initSDK answers failed instead of success.
		AppPlatform.setSdkReady(false);
		AppPlatform.initSDK();
		assertEquals(Collections.singletonList("failed"), lua("G_CallbackFromSDK_OnInit"));
	}

	@Test
	public void loginAndLogoutAnswerLua() throws Exception {
		AppPlatform.initSDK();
		String userId = login();
		assertEquals(1, lastJson("G_CallbackFromSDK_OnLogin").getInt("code"));
		// A second login must return the same user id as the first.
		assertEquals("the device's account is kept", userId, login());
		AppPlatform.logoutForSDK();
		assertEquals(1, lastJson("G_CallbackFromSDK_OnLogout").getInt("code"));
	}

	@Test
	public void chargeAnswersUnpaidWithTheParsedOrderAndConsumeReachesTheSdk() throws Exception {
		AppPlatform.initSDK();
		// The order text is price|productId|productName: "6|gem_60|Gems" gives price 6, productId
		// gem_60, and Gems for both productName and orderTitle.
		AppPlatform.chargeForSDK("6|gem_60|Gems");
		JSONObject result = lastJson("G_CallbackFromSDK_OnChargeResult");
		assertEquals(0, result.getInt("code"));
		assertEquals("unpaid", result.getString("msg"));
		assertEquals("6", result.getString("price"));
		assertEquals("gem_60", result.getString("productId"));
		assertEquals("Gems", result.getString("productName"));
		assertEquals("Gems", result.getString("orderTitle"));
		// These three are fixed values the answer carries whatever the input.
		assertEquals("productDesc", result.getString("productDesc"));
		assertEquals("currencyName", result.getString("pointName"));
		assertEquals("1", result.getString("payExtra"));

		// The comma-separated ids reach the SDK unchanged as the orders field of the last
		// OSdkModule call.
		AppPlatform.consumeForSDK("order-1,order-2");
		idle();
		String[] consume = OSdkModule.calls.get(OSdkModule.calls.size() - 1);
		assertEquals("consume", consume[0]);
		assertEquals("order-1,order-2", new JSONObject(consume[1]).getString("orders"));
	}

	@Test
	public void createRoleAndEnterGameReachTheRoleService() throws Exception {
		AppPlatform.initSDK();
		final GSDBUtil db = GSDBUtil.getInstance(activity);
		AppPlatform.logoutForSDK();
		// Counts the rows waiting for upload while logged out, so the next step can show that
		// nothing was added.
		int pending = db.queryUpdateData("1139", "2335").size();
		// Fields in order are role id, name, level, VIP and server id, as the assertions below
		// read them; the sixth is not checked.
		AppPlatform.createRole("1002|Nobody|1|0|7|S7");
		assertEquals("xsdk refuses roles before sign-in", pending, db.queryUpdateData("1139", "2335").size());

		String userId = login();
		// Taken before createRole, so every time written afterwards compares as not earlier.
		long before = System.currentTimeMillis() / 1000;
		AppPlatform.createRole("1001|Hero|12|3|7|S7");
		List<GSDBRole> roles = db.queryAllData("1139", "2335", userId, false);
		assertEquals(1, roles.size());
		GSDBRole role = roles.get(0);
		assertEquals("1001", role.getRoleId());
		assertEquals("Hero", role.getRoleName());
		assertEquals(12, role.getRoleLevel());
		assertEquals(3, role.getRoleVip());
		assertEquals("7", role.getServerId());
		assertTrue(role.getCreateTime() >= before);
		// The key RoleService indexes roles by: game id, user id, server id and role id joined
		// with '|'.
		final String key = "1139|" + userId + "|7|1001";
		// The upload runs off the test thread; the local row's isUpdated turns true once it was
		// sent.
		waitFor("role sent to the role service", () -> db.queryAllData("1139", "2335", userId, false).get(0).isUpdated());
		assertEquals("Hero", RoleService.roles.get(key).getString("roleName"));
		// Zeroing loginTime in the service means the later wait can only pass through a fresh
		// upload from enterGame.
		RoleService.roles.get(key).put("loginTime", 0L);

		AppPlatform.enterGame("1001|Hero|13|3|7|S7");
		assertTrue(db.queryAllData("1139", "2335", userId, false).get(0).getLoginTime() >= before);
		// enterGame updates the local loginTime at once but sends it to the service in the
		// background.
		waitFor("login time sent", () -> RoleService.roles.get(key).getLongValue("loginTime") >= before);
	}

	@Test
	public void dailyNotificationIsScheduledShownAndRemoved() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		// Arguments are title, text, action, an HH:mm time read in GMT+8, and the id later used to
		// remove it.
		AppPlatform.addNotification("Daily gems", "Come back for gems", "open", "21:00", "7");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The next 21:00 in GMT+8 always lies within one day of now; the extra 1000 ms leaves room
		// for time spent between the two clock reads.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY + 1000);
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));

		// Firing the alarm must post a notification carrying the given title and text.
		alarms.fireAlarm(alarm);
		idle();
		List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Daily gems", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back for gems", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		// Removing by id cancels the alarm that addNotification scheduled under that id.
		AppPlatform.delNotification("7");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void delAllNotificationCancelsEveryScheduledAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		AppPlatform.addNotification("Morning", "Gems", "open", "09:00", "41");
		AppPlatform.addNotification("Evening", "Gems", "open", "21:30", "42");
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Cancels the alarms of both ids 41 and 42, not just the latest.
		AppPlatform.delAllNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void notificationTimeAlreadyPassedStartsTomorrow() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		hhmm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// A time one minute ago goes to tomorrow: at 10:00:30 GMT+8 the text is 09:59, the trigger
		// is tomorrow 09:59:00 and the delay is a day minus 90 s, inside the window below.
		AppPlatform.addNotification("t", "c", "a", hhmm.format(now - 60000), "8");
		// The two-minute slack covers the seconds HH:mm drops plus the minute subtracted.
		long delay = alarms.peekNextScheduledAlarm().triggerAtTime - now;
		assertTrue(delay > AlarmManager.INTERVAL_DAY - 2 * 60000 && delay <= AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void dialogsShow() {
		// A plain alert shows the given title and message.
		AppPlatform.showAlertDialog("Notice", "Maintenance at 5");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Notice", shadowOf(alert).getTitle());
		assertEquals("Maintenance at 5", shadowOf(alert).getMessage());

		// The local exit dialog uses exit_title as its message and btn_sure and btn_cancel as its
		// buttons.
		AppPlatform.showLocalExitDialog();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(R.string.exit_title), shadowOf(exit).getMessage());
		assertEquals(activity.getString(R.string.btn_sure), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(activity.getString(R.string.btn_cancel), exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// showExitDialog builds a new dialog rather than reusing the last one, with the same
		// message.
		AppPlatform.showExitDialog();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(exit, again);
		assertEquals(activity.getString(R.string.exit_title), shadowOf(again).getMessage());
	}

	@Test
	public void urlClipboardAndScreenshotCopy() throws Exception {
		// openUrl starts an ACTION_VIEW activity whose data is the URL unchanged.
		AppPlatform.openUrl("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());

		AppPlatform.copyTextToClipboard("INVITE-42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "shot.png"))) {
			out.write(png);
		}
		// copyPicToLocal reads the named file from getFilesDir, copies it byte for byte, registers
		// the copy with the media scanner and returns its path.
		String path = AppPlatform.copyPicToLocal("shot.png");
		assertNotNull(path);
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		// A name with no file behind it answers null.
		assertNull(AppPlatform.copyPicToLocal("missing.png"));
	}

	@Test
	public void phoneParametersAndStoragePermission() {
		AppPlatform.initSDK();
		String params = AppPlatform.getPhoneParameter();
		// Brand, model, release and SDK level joined with AppPlatform.SPLIT.
		assertEquals(Build.BRAND + AppPlatform.SPLIT + Build.MODEL + AppPlatform.SPLIT + Build.VERSION.RELEASE
				+ AppPlatform.SPLIT + Build.VERSION.SDK_INT, params);

		// Without the permission the answer is the string false, and WRITE_EXTERNAL_STORAGE is
		// requested with request code 1.
		assertEquals("false", AppPlatform.checkGrantExternalRW());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// Granting every entry sends success to Lua.
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(Collections.singletonList("success"), lua("G_CallbackFromSDK_onRequestPermissionsCallBack"));

		// Once the permission is held the answer becomes the string true.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("true", AppPlatform.checkGrantExternalRW());
	}

	@Test
	public void permissionAnswersOnlyCodeOneAndAnAnswerToLua() {
		AppPlatform.initSDK();
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Request code 2 is ignored, and so is code 1 with an empty result array.
		activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(1, storage, new int[0]);
		assertTrue(lua("G_CallbackFromSDK_onRequestPermissionsCallBack").isEmpty());
		// A denied result on code 1 sends fail.
		activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(Collections.singletonList("fail"), lua("G_CallbackFromSDK_onRequestPermissionsCallBack"));
	}

	@Test
	public void extraInfoAndShareAnswerLua() throws Exception {
		AppPlatform.initSDK();
		// queryExtraInfo answers code 1 with a non-empty ip.
		AppPlatform.queryExtraInfo();
		JSONObject info = lastJson("G_CallbackFromSDK_OnQueryExtraInfo");
		assertEquals(1, info.getInt("code"));
		assertFalse(info.getString("ip").isEmpty());

		// The share answer comes from another thread, so the test polls for it.
		AppPlatform.sendPicForPlatformShare("1", "1", "Look at my gems", "/sdcard/shot.png", "", "GemTrader");
		waitFor("share answered", () -> !lua("G_CallbackFromSDK_OnShareResult").isEmpty());
	}

	@Test
	public void networkChangeLifecycleAndDestroy() {
		AppPlatform.initSDK();
		// A connectivity broadcast sends an empty string to G_Change_Network_Callback.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Collections.singletonList(""), lua("G_Change_Network_Callback"));

		activity.onLowMemory();
		// Each lifecycle step is forwarded to OSdkModule in this order, and destroy also sends an
		// empty string to OnDestroy.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("appOnLowMemory", "onPause", "onStop", "onRestart", "onStart", "onResume", "onPause",
				"onStop", "onDestroy"), osdkCalls());
		assertEquals(Collections.singletonList(""), lua("G_CallbackFromSDK_OnDestroy"));

		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After destroy the receiver is gone, so the second broadcast adds no call and the count
		// stays at one.
		assertEquals("receiver gone with the activity", 1, lua("G_Change_Network_Callback").size());
	}
}
