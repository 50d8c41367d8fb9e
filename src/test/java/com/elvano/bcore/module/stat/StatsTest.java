/*
 * Tests the "stat" module end to end through MelleRel.invoke on an AppActivity built by
 * Robolectric, so the modules load from the real configuration asset. Results are checked in two
 * places: the module's SQLite file analysis.db, read directly, and the bodies ReportEndpoint
 * received. stored merges both sources because the module's timer moves events from the database
 * to the endpoint on its own schedule. Asynchronous answers are polled with await, which idles the
 * main looper between checks. httpDNSParse answers are read from the log line YouZuEntryAgent
 * writes for each module result.
 */
package com.elvano.bcore.module.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.mellerel.openapi.MelleRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ReportEndpoint;
import standin.StandInServer;

/** The "stat" module's functions, called as the game calls them on a launched AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        // The server is started and the received bodies cleared before the activity is built, so
        // nothing from an earlier test is counted and the server is up when the modules load.
        StandInServer.start();
        ReportEndpoint.received.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Reporting is reopened here because one test closes it with open(false), and
        // StatsExternal keeps that state through its single instance.
        StatsExternal.getInstance().open(true);
    }

    /**
     * Keys and values alternate: args("a", 1, "b", 2) gives {a=1, b=2}. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Events with this label still stored, then those already at the report endpoint, once each. */
    private List<JSONObject> stored(String label) throws Exception {
        // Events are keyed by creation time plus extra, so one seen both in the database and at
        // the endpoint counts once. The database rows are put first and so are kept and listed
        // first.
        Map<String, JSONObject> found = new LinkedHashMap<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("analysis.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT event_id, description, stack, extra, create_time FROM events WHERE event_label = ?",
                     new String[] {label})) {
            while (c.moveToNext()) {
                // Column 4 is create_time and column 3 is extra, following the SELECT's order. The
                // JSON uses the endpoint's field names, such as "desc", so both sources read
                // alike.
                found.put(c.getLong(4) + c.getString(3), new JSONObject().put("event_id", c.getString(0))
                        .put("desc", c.getString(1)).put("stack", c.getString(2)).put("extra", c.getString(3)));
            }
        }
        for (JSONObject event : sent(label)) {
            // Endpoint events carry the creation time as "time"; putIfAbsent keeps the database
            // version of an event found in both places.
            found.putIfAbsent(event.getLong("time") + event.getString("extra"), event);
        }
        return new ArrayList<>(found.values());
    }

    private static List<JSONObject> sent(String label) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // The list is copied before reading, since the endpoint may append to it while it is being
        // read.
        for (String body : new ArrayList<>(ReportEndpoint.received)) {
            // Each body is one upload holding an "events" array; only events whose event_label
            // matches exactly are kept.
            JSONArray events = new JSONObject(body).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (label.equals(events.getJSONObject(i).getString("event_label"))) {
                    list.add(events.getJSONObject(i));
                }
            }
        }
        return list;
    }

    /** Runs the main looper until probe gives a non-null, non-empty answer (at most 20 s). */
    private static <T> T await(Supplier<T> probe) throws Exception {
        // The loop runs at most 1000 rounds with a 20 ms sleep, about 20 s. Idling first runs any
        // posted callbacks before each check, and an empty list counts as no answer, just like
        // null.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !(value instanceof List && ((List<?>) value).isEmpty())) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came");
    }

    private List<JSONObject> awaitStored(String label) throws Exception {
        return await(() -> {
            try {
                return stored(label);
            } catch (Exception e) {
                // The exception is wrapped because Supplier can't throw checked exceptions. The
                // RuntimeException ends await at once instead of retrying.
                throw new RuntimeException(e);
            }
        });
    }

    private static String dnsAnswer() throws Exception {
        // This takes the first matching log line, so each test expects a single httpDNSParse
        // answer. The text after the prefix is the result exactly as passed to the listener.
        return await(() -> ShadowLog.getLogsForTag("YouZuEntryAgent").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onModule: stat.httpDNSParse -> ")).findFirst()
                .map(m -> m.substring("onModule: stat.httpDNSParse -> ".length())).orElse(null));
    }

    @Test
    public void reportStoresTheEventAndTheTimerSendsIt() throws Exception {
        // The unknown "other" key checks that extra arguments are tolerated; only the known fields
        // are asserted below.
        MelleRel.invoke("stat", "report", args("event_id", "login", "event_label", "Login", "desc", "first",
                "stack", "at main", "extra", "{\"k\":1}", "other", "dropped"));
        // The store is read without waiting, so report must have stored the event before invoke
        // returned. stored also finds the event if the timer has already sent it.
        List<JSONObject> events = stored("Login");
        assertEquals(1, events.size());
        assertEquals("login", events.get(0).getString("event_id"));
        assertEquals("first", events.get(0).getString("desc"));
        assertEquals("at main", events.get(0).getString("stack"));
        assertEquals("{\"k\":1}", events.get(0).getString("extra"));

        // The timer posts it to the report endpoint and drops it from the store.
        await(() -> {
            try {
                return sent("Login");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Each upload must carry a non-empty device_id; the first body received is checked.
        assertFalse(new JSONObject(ReportEndpoint.received.get(0)).getString("device_id").isEmpty());
        // This polls until no 'login' row remains. The probe answers null rather than
        // Boolean.FALSE, because await would accept FALSE as an answer and stop.
        await(() -> {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("analysis.db").getPath(),
                        null, SQLiteDatabase.OPEN_READONLY);
                     Cursor c = db.rawQuery("SELECT count(*) FROM events WHERE event_id = 'login'", null)) {
                    c.moveToFirst();
                    return c.getInt(0) == 0 ? Boolean.TRUE : null;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void reportWithoutIdOrLabelOrWhileClosedStoresNothing() throws Exception {
        MelleRel.invoke("stat", "report", args("event_label", "NoId"));
        MelleRel.invoke("stat", "report", args("event_id", "nolabel", "event_label", ""));
        // Closing reporting is undone by tearDown's open(true), so later tests are unaffected.
        StatsExternal.getInstance().open(false);
        MelleRel.invoke("stat", "report", args("event_id", "closed", "event_label", "Closed"));
        // These are checked at once, with no waiting, since none of the three calls may store
        // anything.
        assertTrue(stored("NoId").isEmpty());
        assertTrue(stored("").isEmpty());
        assertTrue(stored("Closed").isEmpty());
    }

    @Test
    public void reportCustomDataStoresTheFormattedEventWithTheConfiguredGameId() throws Exception {
        // Unparsable extra stops before the background work; an extra without eventname stops in it.
        MelleRel.invoke("stat", "reportCustomData", args("event_id", "custom", "event_label", "Bad", "extra", "not json"));
        MelleRel.invoke("stat", "reportCustomData", args("event_id", "custom", "event_label", "NoName", "extra", "{}"));
        MelleRel.invoke("stat", "reportCustomData", args("event_id", "custom", "event_label", "LevelUp", "desc", "d",
                "extra", new JSONObject().put("eventname", "level_up").put("game_id", "999").put("role_id", "r1")
                        .put("client_ip", "10.0.0.8")));
        // Unlike report, this must be waited for, because the formatting happens in the
        // background.
        List<JSONObject> events = awaitStored("LevelUp");
        assertEquals(1, events.size());
        assertTrue(stored("Bad").isEmpty());
        assertTrue(stored("NoName").isEmpty());
        String extra = events.get(0).getString("extra");
        // The configured game id 1139 appears rather than the 999 passed in extra, so the module
        // takes game_id from the configuration, not from the caller.
        assertTrue(extra, extra.startsWith("plat_1139_level_up\tlevel_up|1139|"));
        // A limit of -1 keeps trailing empty fields, so the count stays 60 even when the last
        // fields are blank.
        String[] fields = extra.split("\t")[1].split("\\|", -1);
        assertEquals(60, fields.length);
        // The fields sit at fixed positions: index 11 holds the package name, 24 the client_ip
        // from extra, and 37 the role_id.
        assertEquals(activity.getPackageName(), fields[11]);
        assertEquals("10.0.0.8", fields[24]);
        assertEquals("r1", fields[37]);
    }

    @Test
    public void reportNetworkInfoStoresWhatItMeasuredWithTheNetworkData() throws Exception {
        // Unparsable extra reports nothing.
        MelleRel.invoke("stat", "reportNetworkInfo", args("event_id", "net", "event_label", "Bad", "extra", "[1"));
        MelleRel.invoke("stat", "reportNetworkInfo", args("event_id", "net", "event_label", "Net",
                "extra", "{\"host\":\"127.0.0.1\",\"op_id\":\"2335\",\"error\":\"timeout\"}"));
        List<JSONObject> events = awaitStored("Net");
        assertEquals(1, events.size());
        assertTrue(stored("Bad").isEmpty());
        JSONObject extra = new JSONObject(events.get(0).getString("extra"));
        // game_id again comes from the configuration, while op_id and error are copied from extra
        // as given.
        assertEquals("1139", extra.getString("game_id"));
        assertEquals("2335", extra.getString("op_id"));
        assertEquals("timeout", extra.getString("error"));
        assertFalse(extra.getString("device_id").isEmpty());
        assertTrue(extra.has("net_type"));
        // ping_info is itself a JSON string inside extra, hence the second parse. The host is
        // already an address, so ip equals host.
        JSONObject ping = new JSONObject(extra.getString("ping_info"));
        assertEquals("127.0.0.1", ping.getString("host"));
        assertEquals("127.0.0.1", ping.getString("ip"));
        assertTrue(ping.has("reachable"));
    }

    @Test
    public void httpDnsParseAnswersTheHostsAddresses() throws Exception {
        // This answer arrives only through the module listener, which is why dnsAnswer reads the
        // log rather than invoke's return value.
        MelleRel.invoke("stat", "httpDNSParse", args("host", "localhost"));
        JSONObject answer = new JSONObject(dnsAnswer());
        assertEquals(1, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("localhost", data.getString("host"));
        assertEquals("127.0.0.1", data.getJSONArray("ipv4").getString(0));
        assertNotNull(data.getJSONArray("ipv6"));
    }

    @Test
    public void httpDnsParseWithoutArgumentsAnswersCode2() throws Exception {
        MelleRel.invoke("stat", "httpDNSParse", null);
        JSONObject answer = new JSONObject(dnsAnswer());
        // get is used rather than getInt: without arguments the code comes back as the string "2",
        // and comparing it with the string is what this asserts.
        assertEquals("2", answer.get("code"));
    }

    @Test
    public void getDeviceInfoAnswersTheDevicesFacts() throws Exception {
        // Unlike the other functions, this answer is invoke's return value, turned to text by
        // invokeString.
        JSONObject info = new JSONObject(MelleRel.invokeString("stat", "getDeviceInfo", args()));
        assertEquals(activity.getPackageName(), info.getString("package_name"));
        assertEquals("1.1.3", info.getString("version"));
        assertFalse(info.getString("device_id").isEmpty());
        // A second call must give the same device_id, so the id is stable across calls.
        assertEquals(info.getString("device_id"),
                new JSONObject(MelleRel.invokeString("stat", "getDeviceInfo", args())).getString("device_id"));
    }
}
