/*
 * Stand-in for the role service and the server list that GSHttpsUtil calls (settings gserver.url
 * and gserver.url2, both pointed at /gserver). For tests and runs only. Roles are kept in memory
 * (`roles`); the server list is read from stubs/server/servers.json (servers by game id). The four
 * role paths check the signature GSTools makes: MD5 of the sorted "key=value" body fields (all but
 * "sign" and "data") joined by '&', followed by the app key of the xsdk entry in
 * src/main/assets/bcore_config.json. Answers {"retCode", "retMsg", "data"}: 0 done, 401 nothing
 * found, 200 a field missing, 900 signature refused. While `unavailable` is set every call is
 * answered 503.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoleService implements HttpHandler {

    /** Roles by "gameId|userId|serverId|roleId"; each role also holds its opId. */
    public static final Map<String, JSONObject> roles = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

    /** Set by a test to make the service unreachable (503 for every call). */
    public static volatile boolean unavailable;

    private final JSONObject servers;
    private final String appId;
    private final String appKey;

    public RoleService() {
        try {
            servers = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), StandardCharsets.UTF_8));
            JSONObject config = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/main/assets/bcore_config.json")), StandardCharsets.UTF_8));
            JSONObject extr = null;
            for (Object module : config.getJSONArray("modules")) {
                if ("xsdk".equals(((JSONObject) module).getString("name"))) {
                    extr = ((JSONObject) module).getJSONObject("config").getJSONArray("sdk_list").getJSONObject(0).getJSONObject("extr");
                }
            }
            appId = extr.getString("appid");
            appKey = extr.getString("appkey");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (unavailable) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        synchronized (roles) {
            if (path.endsWith("/server/queryServerList")) {
                answer = serverList(p);
            } else if (path.endsWith("/server/queryAppointServer")) {
                answer = appointServers(p);
            } else if (!path.contains("/gameRole/")) {
                answer = answer(404, "no such path", null);
            } else if (!appId.equals(p.get("appId")) || !sign(p).equals(p.get("sign"))) {
                answer = answer(900, "sign error", null);
            } else if (isEmpty(p.get("gameId")) || isEmpty(p.get("opId"))) {
                answer = answer(200, "gameId and opId required", null);
            } else if (path.endsWith("/gameRole/queryGameRoleList")) {
                JSONArray list = userRoles(p);
                answer = list.isEmpty() ? answer(401, "no roles", null) : answer(0, "success", list);
            } else if (path.endsWith("/gameRole/batchUpdateGameRoles")) {
                answer = updateRoles(p);
            } else if (path.endsWith("/gameRole/deleteGameRole")) {
                answer = roles.remove(key(p.get("gameId"), p.get("userId"), p.get("serverId"), p.get("roleId"))) == null
                        ? answer(401, "no such role", null) : answer(0, "success", userRoles(p));
            } else if (path.endsWith("/gameRole/updateLoginTime")) {
                JSONObject role = roles.get(key(p.get("gameId"), p.get("userId"), p.get("serverId"), p.get("roleId")));
                if (role != null) {
                    role.put("loginTime", Long.parseLong(p.get("loginTime")));
                }
                answer = role == null ? answer(401, "no such role", null) : answer(0, "success", null);
            } else {
                answer = answer(404, "no such path", null);
            }
        }
        System.out.println("RoleService: " + path + " " + p + " -> " + answer);
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The game's servers, a page of them when pageSize and pageNo are given, with the columns asked for. */
    private JSONObject serverList(Map<String, String> p) {
        if (isEmpty(p.get("gameId")) || isEmpty(p.get("opId"))) {
            return answer(200, "gameId and opId required", null);
        }
        JSONArray all = servers.getJSONArray(p.get("gameId"));
        if (all == null || all.isEmpty()) {
            return answer(401, "no servers", null);
        }
        int from = 0;
        int to = all.size();
        if (p.containsKey("pageSize") && p.containsKey("pageNo")) {
            int size = Integer.parseInt(p.get("pageSize"));
            from = Math.min(all.size(), size * (Integer.parseInt(p.get("pageNo")) - 1));
            to = Math.min(all.size(), from + size);
        }
        JSONArray list = new JSONArray();
        for (Object server : all.subList(from, to)) {
            list.add(columns((JSONObject) server, p.get("columns")));
        }
        JSONObject data = new JSONObject();
        data.put("totalCount", all.size());
        data.put("list", list);
        return answer(0, "success", data);
    }

    /** The servers named in serverIds (a JSON array) that the game has, with the columns asked for. */
    private JSONObject appointServers(Map<String, String> p) {
        if (isEmpty(p.get("gameId")) || isEmpty(p.get("serverIds"))) {
            return answer(200, "gameId and serverIds required", null);
        }
        JSONArray all = servers.getJSONArray(p.get("gameId"));
        List<String> ids = JSON.parseArray(p.get("serverIds"), String.class);
        JSONArray list = new JSONArray();
        for (Object server : all == null ? new JSONArray() : all) {
            if (ids.contains(((JSONObject) server).getString("server_id"))) {
                list.add(columns((JSONObject) server, p.get("columns")));
            }
        }
        return answer(0, "success", list);
    }

    /** Stores the roles in "data" (Base64 of a JSON array), keeping a stored role's login time. */
    private JSONObject updateRoles(Map<String, String> p) {
        if (isEmpty(p.get("data"))) {
            return answer(200, "data required", null);
        }
        JSONArray list = JSON.parseArray(new String(Base64.getDecoder().decode(p.get("data")), StandardCharsets.UTF_8));
        for (Object item : list) {
            JSONObject in = (JSONObject) item;
            String key = key(p.get("gameId"), in.getString("userId"), in.getString("serverId"), in.getString("roleId"));
            JSONObject old = roles.get(key);
            JSONObject role = new JSONObject();
            role.put("opId", p.get("opId"));
            role.put("serverId", in.getString("serverId"));
            role.put("roleId", in.getString("roleId"));
            role.put("roleName", in.getString("roleName"));
            role.put("grade", in.getIntValue("grade"));
            role.put("vipGrade", in.getIntValue("vipGrade"));
            role.put("extend", in.getString("extend"));
            role.put("createTime", in.getLongValue("createTime"));
            role.put("loginTime", old != null ? old.getLongValue("loginTime") : in.getLongValue("createTime"));
            roles.put(key, role);
        }
        return answer(0, "success", null);
    }

    /** The user's roles in the game, of its operator only unless isMix is 1. */
    private JSONArray userRoles(Map<String, String> p) {
        JSONArray list = new JSONArray();
        String prefix = p.get("gameId") + "|" + p.get("userId") + "|";
        for (Map.Entry<String, JSONObject> e : roles.entrySet()) {
            if (e.getKey().startsWith(prefix) && ("1".equals(p.get("isMix")) || p.get("opId").equals(e.getValue().getString("opId")))) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    private static JSONObject columns(JSONObject server, String columns) {
        if (isEmpty(columns)) {
            return server;
        }
        JSONObject out = new JSONObject(true);
        out.put("server_id", server.get("server_id"));
        for (String column : JSON.parseArray(columns, String.class)) {
            if (server.containsKey(column)) {
                out.put(column, server.get(column));
            }
        }
        return out;
    }

    private String sign(Map<String, String> p) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!"sign".equals(e.getKey()) && !"data".equals(e.getKey())) {
                pairs.add("&" + e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(pairs);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((String.join("", pairs).substring(1) + appKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String gameId, String userId, String serverId, String roleId) {
        return gameId + "|" + userId + "|" + serverId + "|" + roleId;
    }

    private static JSONObject answer(int retCode, String retMsg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("retCode", retCode);
        answer.put("retMsg", retMsg);
        answer.put("data", data);
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
