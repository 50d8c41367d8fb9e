/*
 * Opens the H5 view the way the game does, through the module call with ticket, server, role and
 * key fields, and drives it as the page's JavaScript would through the JSWebObject exposed as
 * H5SDK. Answers to the page are read as the last javascript: URL loaded into the web view.
 * Answers to the game are read as lines the module listener logs, and dialogs, windows and started
 * activities through Robolectric's shadows. setUp clears the Config listener flags, and only tests
 * that first invoke a function name with null arguments hear from the view. tearDown removes any
 * open view so the next open is not refused.
 */
package com.elvano.h5sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.VideoView;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;

import com.elvano.h5sdklib.PlayerActivity.MyPlayer;
import com.elvano.h5sdklib.WebActivity.DialogView;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.WebActivity.PermissionActivity;
import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.utils.Config;
import com.mellerel.openapi.MelleRel;

import jp.co.prinodor.gemtrader2.R;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The H5 view, run as the game opens it and as the page's JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class H5ViewTest {
    /**
     * The page address every open passes; a successful open loads exactly this, and it stays the
     * last load when no answer is sent.
     */
    private static final String URL = "http://127.0.0.1/h5/index.html";
    /**
     * Share parameters with title, text, imageUrl and url, written with single quotes; a set with
     * only a title is the bad-parameter case.
     */
    private static final String SHARE = "{'title':'T','text':'X','imageUrl':'http://i/p.png','url':'http://u'}";

    private AppActivity activity;

    @Before
    public void setUp() {
        // The flags are static, so a listener registered in one test would otherwise still answer
        // in the next.
        Config.isPayCallBackAvail = Config.isProtocolCallBackAvail = Config.isCloseListenerAvail = false;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        DialogView view = H5SDK.getInstance().view;
        if (view != null) {
            view.remove();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a map from alternating keys and values, so map("a", 1) gives {a=1}; keys must be
     * strings and the argument count even.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Opens the view with a full set of user fields and the given extend, which may be null, and
     * returns the web view by id, or null when nothing opened.
     */
    private WebView open(Object extend) {
        MelleRel.invoke("h5sdk", "openH5View", map("h5url", URL, "ticket", "tk", "server_id", "7",
                "server_name", "S7", "role_id", "r1", "role_name", "Ann", "level", "30", "vip_grade", "2",
                "opid", "2335", "mobAppKey", "mk1", "mobAppSecret", "ms1", "extend", extend));
        idle();
        return activity.findViewById(R.id.h5sdk_webAc_wv);
    }

    private static JSWebObject page(WebView webView) {
        return (JSWebObject) shadowOf(webView).getJavascriptInterface("H5SDK");
    }

    /**
     * Idles first, since answers are loaded through the main looper, then returns the last loaded
     * URL; with no answer this is still the page URL.
     */
    private static String answer(WebView webView) {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the game's module listener received for h5sdk's funcName (its results, in order). */
    private static List<String> heard(String funcName) {
        List<String> out = new ArrayList<>();
        // Reads the lines the game's listener logs under its tag, keeping what follows "onModule:
        // h5sdk.<funcName> -> " in each.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouZuEntryAgent")) {
            String prefix = "onModule: h5sdk." + funcName + " -> ";
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg.substring(prefix.length()));
            }
        }
        return out;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void opensOverGameAndEachWayOfClosingAnswersListener() throws Exception {
        // Null arguments register the game's close listener; its results are counted at the end of
        // the test.
        MelleRel.invoke("h5sdk", "H5ViewDidClose", null);
        // An empty h5url opens nothing, and the count of three at the end shows it reports no
        // close either.
        MelleRel.invoke("h5sdk", "openH5View", map("h5url", "", "extend", "{}"));
        idle();
        assertNull(activity.findViewById(R.id.h5sdk_webAc_wv));

        WebView webView = open("{}");
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // Besides loading the URL, the view refuses mixed content and sits in the activity's own
        // decor view, over the game.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(webView.getRootView() == activity.getWindow().getDecorView());
        page(webView).closeH5View();
        idle();
        assertNull(activity.findViewById(R.id.h5sdk_webAc_wv));

        webView = open("{}");
        // The back key is handed straight to the OnKeyListener the view set, read from View's
        // private mListenerInfo, so the back handling runs without key dispatch.
        Object listenerInfo = ReflectionHelpers.getField(webView, "mListenerInfo");
        ((View.OnKeyListener) ReflectionHelpers.getField(listenerInfo, "mOnKeyListener")).onKey(webView, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(activity.findViewById(R.id.h5sdk_webAc_wv));
        open("{}");
        click(R.id.h5sdk_webAc_closeBt);
        assertNull(activity.findViewById(R.id.h5sdk_webAc_wv));
        // Three ways of closing, the page's closeH5View, the back key and the close button, are
        // each heard once; the first answer carries code 1.
        assertEquals(3, heard("H5ViewDidClose").size());
        assertEquals(1, new JSONObject(heard("H5ViewDidClose").get(0)).getInt("code"));
    }

    @Test
    public void pageStoresValuesAndReadsUserInfoAndVersion() throws Exception {
        WebView webView = open("{\"showToolbar\":\"0\"}");
        JSWebObject js = page(webView);
        js.saveMem("v1", "k");
        js.getMem("k", "onMem");
        // The page receives each value quoted; a removed key answers an empty string, for memory
        // and disk alike.
        assertEquals("javascript:onMem('v1')", answer(webView));
        js.removeMem("k");
        js.getMem("k", "onMem");
        assertEquals("javascript:onMem('')", answer(webView));
        js.saveDisk("d1", "k");
        js.getDisk("k", "onDisk");
        assertEquals("javascript:onDisk('d1')", answer(webView));
        js.removeDisk("k");
        js.getDisk("k", "onDisk");
        assertEquals("javascript:onDisk('')", answer(webView));

        js.getUserInfo("onUser");
        String url = answer(webView);
        assertTrue(url.startsWith("javascript:onUser('"));
        // 19 is the length of javascript:onUser(' (11 + 6 + 2), and the trailing two characters
        // are dropped, leaving Base64 of a JSON object.
        JSONObject user = new JSONObject(new String(Base64.decode(url.substring(19, url.length() - 2), Base64.DEFAULT)));
        assertEquals("tk", user.getString("ticket"));
        // gameId 1139 was not passed to open, unlike the other fields checked here.
        assertEquals("1139", user.getString("gameId"));
        assertEquals("7", user.getString("serverId"));
        assertEquals("Ann", user.getString("roleName"));
        assertEquals("2", user.getString("vipGrade"));
        assertEquals("2335", user.getString("opId"));
        // extend comes back as the raw string given to open.
        assertEquals("{\"showToolbar\":\"0\"}", user.getString("extend"));

        // clientVersion returns 12 and also answers onVer with it unquoted, as a number.
        assertEquals(12, js.clientVersion("onVer"));
        assertEquals("javascript:onVer(12)", answer(webView));
        js.log("page says hi");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("page says hi");
        }
        assertTrue(logged);
    }

    @Test
    public void pageGetsQuoteAndBackslashBackAsAJsStringLiteral() {
        WebView webView = open("{}");
        page(webView).saveMem("Mika's 3rd\\run", "k");
        page(webView).getMem("k", "onQ");
        // The single quote becomes \' and the backslash \\, so the value stays one JavaScript
        // string literal inside the quoted call.
        assertEquals("javascript:onQ('Mika\\'s 3rd\\\\run')", answer(webView));
    }

    @Test
    public void payAndCommonProtocolsReachGameAndItsAnswersReachPage() throws Exception {
        MelleRel.invoke("h5sdk", "callNativeAPIForPay", null);
        MelleRel.invoke("h5sdk", "callNativeAPIForCommon", null);
        WebView webView = open("{}");
        JSWebObject js = page(webView);

        // The product id reaches the game's pay listener as the data field; the game answers
        // through callH5APIForOderID, and the page gets its orderId.
        js.payProtocol("prod_60", "onOrder");
        idle();
        assertEquals("prod_60", new JSONObject(heard("callNativeAPIForPay").get(0)).getString("data"));
        MelleRel.invoke("h5sdk", "callH5APIForOderID", map("orderId", "ord-9"));
        assertEquals("javascript:onOrder('ord-9')", answer(webView));

        js.commonProtocol("{\"act\":\"gift\"}", "onCommon");
        idle();
        assertEquals("{\"act\":\"gift\"}", new JSONObject(heard("callNativeAPIForCommon").get(0)).getString("data"));
        // The game's answer map reaches the page as Base64 JSON: 21 is the length of
        // javascript:onCommon(' (11 + 8 + 2), the number 1 arrives as the string "1" and the empty
        // none entry is dropped.
        MelleRel.invoke("h5sdk", "callH5APIForCommon", map("ok", 1, "none", ""));
        String url = answer(webView);
        assertTrue(url.startsWith("javascript:onCommon('"));
        assertEquals("{\"ok\":\"1\"}", new String(Base64.decode(url.substring(21, url.length() - 2), Base64.DEFAULT)));
    }

    @Test
    public void alertShowsMessageAndAnswersPressedButton() {
        WebView webView = open("{}");
        page(webView).alert("Gift sent", "onAlert");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gift sent", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page gets the text of the pressed button, and the dialog closes.
        assertEquals("javascript:onAlert('" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "')",
                answer(webView));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareGoesThroughShareSdkWithPageForSeveralAndFailsOnBadParameter() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView webView = open("{}");
        // The mobAppKey passed to open is handed to the share library.
        assertEquals("mk1", ShareSDK.appKey);
        JSWebObject js = page(webView);
        js.share("[2]", SHARE, "onShare");
        // A single platform answers at once; the result is JSON escaped inside the quoted call,
        // with type, success 1 and a desc.
        assertEquals("javascript:onShare('{\\\"type\\\":\\\"2\\\",\\\"success\\\":\\\"1\\\",\\\"desc\\\":\\\"分享成功\\\"}')",
                answer(webView));

        // Opened once in landscape and closed, then in portrait: the panel takes the portrait size.
        RuntimeEnvironment.setQualifiers("+land");
        js.share("[3,5]", SHARE, "onShare");
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The last added window is the share panel; its view tagged close dismisses it, answered
        // as success 2.
        windows.get(windows.size() - 1).findViewWithTag("close").performClick();
        assertTrue(answer(webView).contains("\\\"success\\\":\\\"2\\\""));
        RuntimeEnvironment.setQualifiers("+port");
        js.share("[3,5]", SHARE, "onShare");
        idle();
        windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ViewGroup sharePage = (ViewGroup) windows.get(windows.size() - 1);
        // The panel's first child is taller than wide, so this second opening took the portrait
        // size.
        assertTrue(sharePage.getChildAt(0).getLayoutParams().width < sharePage.getChildAt(0).getLayoutParams().height);
        // The panel's third child is the platform grid, with one entry per listed platform: [3,5]
        // gives two.
        GridView grid = (GridView) ((ViewGroup) sharePage.getChildAt(0)).getChildAt(2);
        assertEquals(2, grid.getAdapter().getCount());
        ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0).performClick();
        assertTrue(answer(webView).contains("\\\"type\\\":\\\"5\\\",\\\"success\\\":\\\"1\\\""));
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().contains(sharePage));

        // Share parameters with only a title answer success 0.
        js.share("[3]", "{'title':'T'}", "onShare");
        assertTrue(answer(webView).contains("\\\"success\\\":\\\"0\\\""));
    }

    @Test
    public void wechatShareWithoutStorageAsksPermissionThenShares() {
        WebView webView = open("{}");
        // Platform 1 without storage permission asks for it first: PermissionActivity is started
        // for result with REQUEST 5917, and the page gets no answer yet.
        page(webView).share("[1]", SHARE, "onShare");
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(5917, request.getIntExtra("REQUEST", 0));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and delivering the result carries out the held share, answered as type 1 with
        // success 1, and the permission activity finishes.
        permission.onRequestPermissionsResult(5917, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answer(webView).contains("\\\"type\\\":\\\"1\\\",\\\"success\\\":\\\"1\\\""));
        assertTrue(permission.isFinishing());
    }

    @Test
    public void videoBrowserMenuAndControlBarAct() {
        // showToolbar 0 lets the control bar follow scrolling.
        WebView webView = open("{\"showToolbar\":\"0\"}");
        JSWebObject js = page(webView);
        View bar = activity.findViewById(R.id.h5sdk_webAc_lLay_control);

        // Scrolled to 300 the bar hides and back at 100 it shows; after hiddenMenu it stays hidden
        // even at the top until showMenu, and hiddenAll hides it again.
        webView.scrollTo(0, 300);
        assertEquals(View.GONE, bar.getVisibility());
        webView.scrollTo(0, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        js.hiddenMenu();
        idle();
        webView.scrollTo(0, 0);
        assertEquals(View.GONE, bar.getVisibility());
        js.showMenu();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        js.hiddenAll();
        idle();
        assertEquals(View.GONE, bar.getVisibility());

        // Two history entries give back and forward somewhere to go; each button makes exactly one
        // call on the web view.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/h5/next.html");
        click(R.id.h5sdk_webAc_backBt);
        click(R.id.h5sdk_webAc_forwardBt);
        click(R.id.h5sdk_webAc_refreshBt);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // playVideo starts MyPlayer with the address under URL, which puts a VideoView first in
        // its content view and starts it.
        js.playVideo("http://127.0.0.1/v/a.mp4");
        idle();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v/a.mp4", video.getStringExtra("URL"));
        MyPlayer player = Robolectric.buildActivity(MyPlayer.class, video).setup().get();
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/v/a.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        // openSystemBrowser hands the address to an ACTION_VIEW intent and closes the H5 view.
        js.openSystemBrowser("http://127.0.0.1/news");
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        assertNull(activity.findViewById(R.id.h5sdk_webAc_wv));
    }

    @Test
    public void fixedToolbarIgnoresScrollAndSecondOpenIsRefused() {
        // showToolbar 1 pins the bar, so scrolling leaves it shown.
        WebView webView = open("{\"showToolbar\":\"1\"}");
        View bar = activity.findViewById(R.id.h5sdk_webAc_lLay_control);
        webView.scrollTo(0, 300);
        assertEquals(View.VISIBLE, bar.getVisibility());

        DialogView first = H5SDK.getInstance().view;
        // A second open while a view is up is refused: the same view stays, still attached to the
        // decor view.
        open("{}");
        assertTrue(first == H5SDK.getInstance().view);
        assertTrue(first.getParent() == activity.getWindow().getDecorView());
    }

    @Test
    public void pageWithoutExtendStillOpensAndAnswersWithoutCallbacksReachNobody() {
        // A null extend still opens the view.
        WebView webView = open(null);
        assertNotNull(webView);
        // No listener was registered in this test, so the pay call reaches no one.
        page(webView).payProtocol("prod_60", "onOrder");
        idle();
        assertTrue(heard("callNativeAPIForPay").isEmpty());
        // An empty orderId sends the page nothing, so the last load is still the page URL.
        MelleRel.invoke("h5sdk", "callH5APIForOderID", map("orderId", ""));
        assertEquals(URL, answer(webView));
        // Closing is likewise not heard without a registered close listener.
        page(webView).closeH5View();
        idle();
        assertTrue(heard("H5ViewDidClose").isEmpty());
    }
}
