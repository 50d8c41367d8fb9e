/*
 * The start command (README): launches AppActivity under Robolectric with the stand-in server up,
 * makes the calls the Lua game makes, and prints what happened. Not a test: surefire leaves the
 * standin package out unless it is named with -Dtest.
 */
package standin;

import android.os.Looper;
import android.util.Log;

import com.mellerel.openapi.MelleRel;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppPlatform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    private static int printed = 0;

    /** Runs the main thread's queue and waits a little for background HTTP answers. */
    private static void settle(String step) throws InterruptedException {
        System.out.println("> " + step);
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(printed, ShadowLog.getLogs().size())) {
            if ("LuaBridge".equals(item.tag) || ("YouZuEntryAgent".equals(item.tag) && item.msg.startsWith("onModule: xsdk")) || item.msg.startsWith("module loaded") || item.tag.startsWith("Launch")) {
                System.out.println("  [" + item.tag + "] " + item.msg);
            }
        }
        printed = ShadowLog.getLogs().size();
    }

    @Test
    public void run() throws Exception {
        String server = StandInServer.start();
        Log.i("Launch", "stand-in server at " + server);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Log.i("Launch", "AppActivity started, SDK ready: " + AppPlatform.getSdkReady());
        settle("launch");

        AppPlatform.initSDK();
        settle("initSDK()");
        AppPlatform.loginForSDK();
        settle("loginForSDK()");
        AppPlatform.queryExtraInfo();
        settle("queryExtraInfo()");
        AppPlatform.chargeForSDK("6|gem_60|Gems");
        settle("chargeForSDK(\"6|gem_60|Gems\")");
        AppPlatform.createRole("1001|Hero|1|0|7|S7");
        AppPlatform.enterGame("1001|Hero|12|3|7|S7");
        settle("createRole / enterGame(\"1001|Hero|12|3|7|S7\")");
        Map<String, Object> query = new HashMap<>();
        query.put("yz_game_id", MelleRel.invokeString("config", "getValue", java.util.Collections.singletonMap("key", "yz_game_id")));
        query.put("opid", AppPlatform.getOpId());
        query.put("osdk_user_id", "");
        MelleRel.invoke("xsdk", "queryServers", query);
        settle("xsdk queryServers (answers the module listener)");
        Log.i("Launch", "getPhoneParameter: " + AppPlatform.getPhoneParameter());
        Log.i("Launch", "checkGrantExternalRW: " + AppPlatform.checkGrantExternalRW());
        settle("getPhoneParameter() / checkGrantExternalRW()");
        AppPlatform.sendPicForPlatformShare("1", "png", "text", "/sdcard/shot.png", "", "title");
        settle("sendPicForPlatformShare(\"1\", ...)");
        AppPlatform.addNotification("GemTrader", "Your gems are ready", "", "21:00", "7");
        Log.i("Launch", "addNotification(..., \"21:00\", \"7\") scheduled");
        controller.pause().stop().destroy();
        settle("activity destroyed");
        System.out.println("Lua received " + Cocos2dxLuaJavaBridge.calls.size() + " calls.");
    }
}
