/*
 * Drives MelleRel, which routes invoke calls by module name and function name to modules and
 * reports asynchronous answers through an OnModuleListener. setUp builds a fresh Activity and
 * calls MelleRel.init before every test. The listener appends each (module, function, result)
 * triple to results, so tests read the newest answer from the end of that list. The modules are
 * reached through getInstance singletons that outlive a test, so urlsFollowTheConfiguration puts
 * the URL state back and reruns init in a finally block.
 */
package com.mellerel.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.freedata.FreeDataBase;
import com.elvano.bcore.module.freedata.FreeDataModule;
import com.elvano.bcore.module.tools.ToolsModule;
import com.elvano.bcore.utils.ClassUtils;
import com.elvano.gserver.GSConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MelleRelTest {

    /**
     * Expected module names in the order the config file lists them; the loop below compares by
     * index, so this array must follow the file's order.
     */
    private static final String[] MODULES = {"config", "osdk", "xsdk", "fdsdk", "tools", "h5sdk", "stat", "mobsharesdk"};

    private final List<String[]> results = new ArrayList<>();
    /**
     * Records every answer any module reports, in arrival order.
     */
    private final OnModuleListener listener = (module, func, result) -> results.add(new String[] {module, func, result});
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MelleRel.init(activity, listener);
    }

    /**
     * Pairs alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key, and a repeated key keeps its later value.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void configAnswersConfiguredValuesAndEmptyForAbsentKey() {
        assertEquals("1139", MelleRel.invokeString("config", "getValue", args("key", "yz_game_id")));
        // Through getValue an absent key answers the empty string.
        assertEquals("", MelleRel.invokeString("config", "getValue", args("key", "no_such_key")));
        // ConfigHandler itself answers the caller's default instead.
        assertEquals("dflt", ConfigHandler.getInstance().getConfigInfo("no_such_key", "dflt"));
    }

    @Test
    public void everyListedModuleIsCreatedAttachedAndInitialised() throws Exception {
        // Reads the same asset MelleRel.init loaded, so the test follows whatever modules the file
        // lists.
        JSONObject config = new JSONObject(new String(activity.getAssets().open(MelleRel.CONFIG_FILE).readAllBytes(), "UTF-8"));
        for (int i = 0; i < config.getJSONArray("modules").length(); i++) {
            JSONObject entry = config.getJSONArray("modules").getJSONObject(i);
            // assertSame below relies on getInstance returning the very instance init configured.
            BCoreModule module = ClassUtils.getInstance(entry.getString("class"), BCoreModule.class);
            assertEquals(MODULES[i], module.getModuleName());
            assertTrue(module.isInit());
            assertSame(activity, module.getActivity());
            assertSame(listener, module.getModuleListener());
        }
        // xsdk parsed its own JSON.
        assertEquals("gemtrader2-local-key", GSConfig.getInstance().getAppKey());
    }

    @Test
    public void invokeReachesHandlerAndUnknownNamesAnswerNull() throws Exception {
        // getDeviceInfo answers synchronously with a JSON string; the JSONObject constructor
        // throws if it is not valid JSON.
        assertNotNull(new JSONObject((String) MelleRel.invoke("stat", "getDeviceInfo", args())));
        // An unknown function, an unknown module and an unknown function on another module all
        // answer null rather than throw.
        assertNull(MelleRel.invoke("stat", "noSuchFunction", args()));
        assertNull(MelleRel.invoke("noSuchModule", "getDeviceInfo", args()));
        assertNull(MelleRel.invoke("tools", "noSuchFunction", args()));

        Field init = BCoreModule.class.getDeclaredField("mInit");
        init.setAccessible(true);
        // With ToolsModule's private mInit cleared, invoke answers null even for getClass, a name
        // every Java object has, so a module not marked as initialised refuses all calls.
        init.set(ToolsModule.getInstance(), false);
        assertNull(MelleRel.invoke("tools", "getClass", args()));
    }

    /**
     * A FreeDataBase plugin for fdsdk: functions whose names start with getFuncPrefix's value are
     * routed to the method of that name, and lifecycle calls such as onResume are forwarded.
     */
    public static class Plugin extends FreeDataBase {
        /**
         * Static so the test can read it without a reference to the instance fdsdk builds from the
         * class name.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public String getFuncPrefix() {
            return "fdTest";
        }

        public String fdTestHello(Map<String, Object> args) {
            calls.add("hello " + args.get("who"));
            return "hi";
        }

        @Override
        public void onResume() {
            calls.add("onResume");
        }
    }

    @Test
    public void fdsdkRoutesByPrefixAndAnswersMinus7Otherwise() throws Exception {
        // The sdk_list entry names Plugin's class as jar_name, which is how fdsdk finds the
        // plugin.
        FreeDataModule.getInstance().attachBaseContext(activity.getApplication(), activity,
                "{\"sdk_list\":[{\"sdk_id\":\"t\",\"jar_name\":\"" + Plugin.class.getName() + "\"}]}");
        // Cleared here because the static list outlives earlier tests.
        Plugin.calls.clear();
        assertEquals("hi", MelleRel.invoke("fdsdk", "fdTestHello", args("who", "game")));
        MelleRel.onResume();
        assertEquals(Arrays.asList("hello game", "onResume"), Plugin.calls);

        // A name without the fdTest prefix answers null to the caller and reports code -7 through
        // the listener.
        assertNull(MelleRel.invoke("fdsdk", "other", args()));
        String[] last = results.get(results.size() - 1);
        assertEquals("fdsdk", last[0]);
        assertEquals(-7, new JSONObject(last[2]).getInt("code"));
    }

    /**
     * Sets sp_url_type and pay_mode, drops the cached mURLS and forces mUrlType to URL_TYPE_JH, so
     * getUrls rebuilds from these two values alone.
     */
    private String[] urlsFor(String urlType, String payMode) throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("sp_url_type", urlType);
        values.put("pay_mode", payMode);
        ConfigHandler.getInstance().setConfigInfo(values);
        Field urls = BCoreUrls.class.getDeclaredField("mURLS");
        urls.setAccessible(true);
        urls.set(BCoreUrls.getInstance(), null);
        BCoreUrls.getInstance().mUrlType = BCoreUrls.URL_TYPE_JH;
        return BCoreUrls.getInstance().getUrls();
    }

    @Test
    public void urlsFollowTheConfiguration() throws Exception {
        try {
            // The finally block empties both keys, resets the type, reruns init to reload the
            // config file and clears the cache once more, so later tests see the file's
            // configuration even when an assertion here fails.
            checkUrls();
        } finally {
            urlsFor("", "");
            BCoreUrls.getInstance().mUrlType = BCoreUrls.URL_TYPE_DEFAULT;
            MelleRel.init(activity, listener);
            Field urls = BCoreUrls.class.getDeclaredField("mURLS");
            urls.setAccessible(true);
            urls.set(BCoreUrls.getInstance(), null);
        }
    }

    private void checkUrls() throws Exception {
        // Type 2 with pay_mode 1 gives two hosts, marks the setup foreign and sets
        // BCoreHttp.mTimeout to 10000.
        String[] foreign = urlsFor("2", "1");
        assertEquals(2, foreign.length);
        assertTrue(BCoreUrls.getInstance().isForeign());
        assertEquals(10000, BCoreHttp.mTimeout);
        // Verify URLs use the second host and order URLs the first, each as https plus host plus
        // path.
        assertEquals("https://" + foreign[1] + "/Api/ClientVerify", BCoreUrls.getInstance().getLoginVerifyUrls()[1]);
        assertEquals("https://" + foreign[0] + "/Api/GetOrderId", BCoreUrls.getInstance().getOrderIDUrls()[0]);

        // Type 3 gives the same two hosts in reverse order, and with pay_mode 2 only the second
        // foreign host remains.
        String[] tw = urlsFor("3", "1");
        assertArrayEquals(new String[] {foreign[1], foreign[0]}, tw);
        assertArrayEquals(new String[] {foreign[1]}, urlsFor("3", "2"));

        // Type 1 gives hosts outside the foreign list and a 5000 timeout.
        String[] china = urlsFor("1", "1");
        assertEquals(2, china.length);
        assertTrue(!Arrays.asList(foreign).contains(china[0]));
        assertTrue(!BCoreUrls.getInstance().isForeign());
        assertEquals(5000, BCoreHttp.mTimeout);
        // An unknown type answers the same list as type 1, and pay_mode 2 again keeps a single
        // host.
        assertArrayEquals(china, urlsFor("unknown", "1"));
        assertArrayEquals(new String[] {china[0]}, urlsFor("1", "2"));
    }

    @Test
    public void mobShareSharesAndReportsToTheListener() throws Exception {
        MelleRel.invoke("mobsharesdk", "mobShare", args("title", "t", "content", "c", "images", "/sdcard/p.png", "platform", "3"));
        // The share answer is posted to the main looper, so it reaches results only after idling.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String[] last = results.get(results.size() - 1);
        assertEquals(Arrays.asList("mobsharesdk", "mobShare"), Arrays.asList(last[0], last[1]));
        JSONObject json = new JSONObject(last[2]);
        assertEquals(1, json.getInt("code"));
        assertEquals("3", json.getString("platform"));

        // With only platform 9 the answer has code 0 and is already in results when invoke
        // returns, since no idling happens before the check.
        MelleRel.invoke("mobsharesdk", "mobShare", args("platform", "9"));
        assertEquals(0, new JSONObject(results.get(results.size() - 1)[2]).getInt("code"));
    }
}
