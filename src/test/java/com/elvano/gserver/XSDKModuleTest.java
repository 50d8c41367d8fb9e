/*
 * Tests the "xsdk" module through MelleRel.invoke, with results checked both at RoleService and in
 * the local role database. setUp puts a recording listener in front of the one the game's agent
 * gave the module, so each answer is kept as a function and result pair and still reaches the
 * game. args always supplies yz_game_id 1139 and opid 2335. answer and waitFor poll with the main
 * looper idled, because results arrive asynchronously. Some tests depend on wall-clock time: the
 * 10 s server-list cache and the role update interval.
 */
package com.elvano.gserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.xsdk.XSDKModule;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSTools;
import com.mellerel.openapi.MelleRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.RoleService;
import standin.StandInServer;

/** The "xsdk" module's functions as the game calls them, against the stand-in role service and server list. */
@RunWith(RobolectricTestRunner.class)
public class XSDKModuleTest {

    /**
     * Each entry is {function name, result JSON}. answer removes entries as it consumes them, so a
     * test can wait for the next answer to the same function.
     */
    private final List<String[]> results = new ArrayList<>();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Observe the module listener the game's agent gave xsdk, and hand each result on to it.
        XSDKModule xsdk = XSDKModule.getInstance();
        OnModuleListener game = xsdk.getModuleListener();
        // init is called again on the same instance to install the wrapping listener. The wrapper
        // forwards every result to the previous listener, so the game's routing still runs.
        xsdk.init(activity, new HashMap<>(), (module, func, result) -> {
            results.add(new String[] {func, result});
            game.onModule(module, func, result);
        });
    }

    @After
    public void tearDown() {
        // This resets the switch that makes RoleService fail, which the cache-expiry test sets.
        RoleService.unavailable = false;
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        // These defaults are put first so later pairs can override or blank them, as the
        // missing-arguments test does with opid.
        map.put("yz_game_id", "1139");
        map.put("opid", "2335");
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Builds a full role record; role("u", "1", "r1", 5) gives role_name "name-r1", level "5" and
     * the fixed roleCreateTime 1700000000.
     */
    private static Map<String, Object> role(String user, String server, String role, int level) {
        return args("osdk_user_id", user, "server_id", server, "role_id", role, "role_name", "name-" + role,
                "level", String.valueOf(level), "vip_grade", "1", "roleCreateTime", "1700000000");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms, about 10 s, checking before each sleep. The
        // final assertTrue fails the test if the condition never became true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** The next answer the module listener got for func, waiting for it. */
    private JSONObject answer(String func) throws InterruptedException {
        // The oldest matching entry is taken, so two answers to one function are read in arrival
        // order. Returning right after remove keeps the loop from iterating a changed list.
        waitFor(() -> results.stream().anyMatch(r -> r[0].equals(func)));
        for (String[] r : results) {
            if (r[0].equals(func)) {
                results.remove(r);
                return JSONObject.parseObject(r[1]);
            }
        }
        throw new AssertionError();
    }

    private static JSONObject serviceRole(String user, String server, String role) {
        // RoleService keys a role by game id, user, server and role, joined with "|".
        return RoleService.roles.get("1139|" + user + "|" + server + "|" + role);
    }

    private List<GSDBRole> localRoles(String user) {
        return GSDBUtil.getInstance(activity).queryAllData("1139", "2335", user, true);
    }

    @Test
    public void queryServersAnswersPageWithColumnsThenFromCache() throws Exception {
        // Page 2 of size 2 holds servers 3 and 4 out of 5. backColums limits the extra columns to
        // server_name, so socket_port is absent.
        MelleRel.invoke("xsdk", "queryServers", args("pageSize", "2", "pageNo", "2", "backColums", "[\"server_name\"]"));
        JSONObject first = answer("queryServers");
        assertEquals(1, first.getIntValue("code"));
        assertEquals(5, first.getJSONObject("data").getIntValue("totalCount"));
        com.alibaba.fastjson.JSONArray list = first.getJSONObject("data").getJSONArray("list");
        assertEquals(2, list.size());
        assertEquals("3", list.getJSONObject(0).getString("server_id"));
        assertEquals("gt1_server3", list.getJSONObject(0).getString("server_name"));
        // op_sid joins opid and the server id, so "2335" and "3" give "2335_3".
        assertEquals("2335_3", list.getJSONObject(0).getString("op_sid"));
        assertFalse(list.getJSONObject(0).containsKey("socket_port"));

        // Within 10 s the same query is answered from the cache, before any request goes out.
        MelleRel.invoke("xsdk", "queryServers", args("pageSize", "2", "pageNo", "2", "backColums", "[\"server_name\"]"));
        // There is already one result right after invoke, while the first was consumed earlier, so
        // the cached answer arrived synchronously.
        assertEquals(1, results.size());
        assertEquals(first, answer("queryServers"));
    }

    @Test
    public void queryServersAfterCacheExpiryFallsBackOnlyWhenUnreachable() throws Exception {
        MelleRel.invoke("xsdk", "queryServers", args("opgameid", "0"));
        JSONObject fresh = answer("queryServers");
        assertEquals(5, fresh.getJSONObject("data").getJSONArray("list").size());

        // Past 10 s the cache is not answered first; it still answers when the service is unreachable.
        Thread.sleep(10_100);
        RoleService.unavailable = true;
        MelleRel.invoke("xsdk", "queryServers", args("opgameid", "0"));
        // Nothing has arrived yet: past expiry the module asks the service first, and the cached
        // page returns only after that request fails.
        assertTrue(results.isEmpty());
        assertEquals(fresh, answer("queryServers"));

        // Another page was never cached: -601.
        MelleRel.invoke("xsdk", "queryServers", args("opgameid", "0", "pageSize", "2", "pageNo", "1"));
        // An uncached page with the service down gets -601.
        assertEquals(-601, answer("queryServers").getIntValue("code"));
    }

    @Test
    public void missingArgumentsAnswerMinusOneUnderTheCalledName() throws Exception {
        // An empty opid counts as missing, just as an absent yz_game_id does. Every refusal
        // answers -1 under the name of the function called.
        MelleRel.invoke("xsdk", "queryServers", args("opid", ""));
        assertEquals(-1, answer("queryServers").getIntValue("code"));
        Map<String, Object> noGame = args();
        noGame.remove("yz_game_id");
        MelleRel.invoke("xsdk", "queryServers", noGame);
        assertEquals(-1, answer("queryServers").getIntValue("code"));
        MelleRel.invoke("xsdk", "queryLastRole", args());
        assertEquals(-1, answer("queryLastRole").getIntValue("code"));
        // Only the user is given, so the server and role ids deleteRole needs are missing.
        MelleRel.invoke("xsdk", "deleteRole", args("osdk_user_id", "u1"));
        assertEquals(-1, answer("deleteRole").getIntValue("code"));
    }

    @Test
    public void createRoleAndEnterGameStoreLocallyAndAtService() throws Exception {
        Map<String, Object> created = role("u-create", "1", "r1", 5);
        // A key present with a null value must not break createRole.
        created.put("extend", null); // an optional key without a value
        MelleRel.invoke("xsdk", "createRole", created);
        // The local role is read right after invoke, so it is written synchronously, while the
        // upload to RoleService follows later.
        List<GSDBRole> local = localRoles("u-create");
        assertEquals(1, local.size());
        assertEquals(5, local.get(0).getRoleLevel());
        // The test waits for both the service record and isUpdated, the local flag that marks the
        // role as uploaded.
        waitFor(() -> serviceRole("u-create", "1", "r1") != null && localRoles("u-create").get(0).isUpdated());
        assertEquals(5, serviceRole("u-create", "1", "r1").getIntValue("grade"));

        // This is in seconds, the unit getLoginTime uses; the stored login time must not be older
        // than the call.
        long before = System.currentTimeMillis() / 1000;
        MelleRel.invoke("xsdk", "enterGame", role("u-create", "1", "r1", 5));
        long loginTime = localRoles("u-create").get(0).getLoginTime();
        assertTrue(loginTime >= before);
        // The service must receive the same loginTime the local row holds.
        waitFor(() -> serviceRole("u-create", "1", "r1").getLongValue("loginTime") == loginTime);
    }

    @Test
    public void updateRoleWaitsOutTheInterval() throws Exception {
        // The interval is set to 300 s; the first updateRole below is still uploaded.
        MelleRel.invoke("xsdk", "setUpdateInterval", args("seconds", "300"));
        MelleRel.invoke("xsdk", "updateRole", role("u-update", "2", "r2", 7));
        waitFor(() -> serviceRole("u-update", "2", "r2") != null && localRoles("u-update").get(0).isUpdated());

        // Within the interval the change is kept locally only.
        MelleRel.invoke("xsdk", "updateRole", role("u-update", "2", "r2", 8));
        assertEquals(8, localRoles("u-update").get(0).getRoleLevel());
        // isUpdated is false, marking the local change as not yet sent.
        assertFalse(localRoles("u-update").get(0).isUpdated());
        // The looper is idled, then after a 200 ms wait idled again, giving any stray upload a
        // chance to land before checking that the service still has level 7.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, serviceRole("u-update", "2", "r2").getIntValue("grade"));

        // Once the interval has passed since the last upload, the next update sends it.
        GSTools.saveUpdateTime(activity, System.currentTimeMillis() / 1000 - 300);
        MelleRel.invoke("xsdk", "updateRole", role("u-update", "2", "r2", 9));
        waitFor(() -> serviceRole("u-update", "2", "r2").getIntValue("grade") == 9);
        // There is still one local row, so updates change the role in place rather than adding
        // rows.
        assertEquals(1, localRoles("u-update").size());
    }

    private static void serviceHas(String user, String server, String role, long loginTime) {
        // The record uses the service's field names (grade, loginTime, vipGrade), not the game's
        // keys, so queries read it as a service role.
        JSONObject r = new JSONObject();
        r.put("opId", "2335");
        r.put("serverId", server);
        r.put("roleId", role);
        r.put("roleName", "name-" + role);
        r.put("grade", 3);
        r.put("vipGrade", 0);
        r.put("createTime", 1700000000L);
        r.put("loginTime", loginTime);
        RoleService.roles.put("1139|" + user + "|" + server + "|" + role, r);
    }

    @Test
    public void queryRolesAndLastRoleAnswerTheServiceRoles() throws Exception {
        serviceHas("u-query", "1", "a", 1700000100L);
        // Role b has the later loginTime, 1700000500 against 1700000100, so queryLastRole must
        // pick it.
        serviceHas("u-query", "4", "b", 1700000500L);

        MelleRel.invoke("xsdk", "queryRoles", args("osdk_user_id", "u-query"));
        JSONObject roles = answer("queryRoles");
        assertEquals(1, roles.getIntValue("code"));
        assertEquals(2, roles.getJSONArray("data").size());
        JSONObject b = roles.getJSONArray("data").getJSONObject(1);
        assertEquals("b", b.getString("role_id"));
        // serverInfo carries the server record for server 4, whose name is gt1_server4.
        assertEquals("gt1_server4", b.getJSONObject("serverInfo").getString("server_name"));

        MelleRel.invoke("xsdk", "queryLastRole", args("osdk_user_id", "u-query"));
        JSONObject last = answer("queryLastRole");
        assertEquals(1, last.getIntValue("code"));
        assertEquals("b", last.getJSONObject("data").getString("role_id"));
        assertEquals(1700000500L, last.getJSONObject("data").getLongValue("roleLoginTime"));

        MelleRel.invoke("xsdk", "queryRoles", args("osdk_user_id", "u-nobody"));
        // A user with no roles answers code 0 rather than 1.
        assertEquals(0, answer("queryRoles").getIntValue("code"));
    }

    @Test
    public void deleteRoleRemovesAtServiceAndLocally() throws Exception {
        MelleRel.invoke("xsdk", "createRole", role("u-del", "3", "r3", 2));
        waitFor(() -> serviceRole("u-del", "3", "r3") != null && localRoles("u-del").get(0).isUpdated());

        MelleRel.invoke("xsdk", "deleteRole", role("u-del", "3", "r3", 2));
        // The service and local checks below follow without waiting, so by the time deleteRole
        // answers both removals are done.
        assertEquals(1, answer("deleteRole").getIntValue("code"));
        assertNull(serviceRole("u-del", "3", "r3"));
        assertTrue(localRoles("u-del").isEmpty());
    }

    @Test
    public void deleteRoleWithRefusedSignatureAnswersMinus613() throws Exception {
        serviceHas("u-sign", "1", "s", 1700000100L);
        // GServerSDK's single instance is re-initialised with a different key, so the request's
        // signature is refused; the module answers -613 and the role stays at the service.
        GServerSDK.getInstance().init("1139", "not-the-app-key");
        MelleRel.invoke("xsdk", "deleteRole", role("u-sign", "1", "s", 3));
        assertEquals(-613, answer("deleteRole").getIntValue("code"));
        assertTrue(serviceRole("u-sign", "1", "s") != null);
    }
}
