/*
 * Client facade for a game-role and game-server service: it checks arguments, normalises them and
 * passes each request to the GSController singleton. init must first store a non-empty app id and
 * key in GSConfig. Every call except queryGameServers checks GSConfig.checkConfig() and fails with
 * code -615 when it is false, while bad arguments give -604. Queries report through callbacks,
 * whereas createRole, updateRole and enterGame only log rejected input. Every role call carries
 * the fixed isMix flag, and the two role queries also send an MD5 of their request fields.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSGameRole;

import org.json.JSONArray;
import org.json.JSONObject;

public class GServerSDK {

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still share
     * one object.
     */
    private static GServerSDK instance;

    /**
     * Sent with every role-related controller call and included in the hashed request text; the
     * private overloads take it as a parameter, but the public methods always pass this value.
     */
    private final boolean isMix = true;

    private GServerSDK() {
    }

    public static synchronized GServerSDK getInstance() {
        if (instance == null) {
            instance = new GServerSDK();
        }

        return instance;
    }

    /**
     * Stores the credentials only when both are non-empty and returns whether it did; on false,
     * GSConfig is left untouched, so any earlier values remain.
     */
    public boolean init(String appId, String appKey) {
        boolean flag = false;

        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            GSConfig.getInstance().setAppId(appId);
            GSConfig.getInstance().setAppKey(appKey);
            flag = true;
        }

        return flag;
    }

    public void setUpdateInterval(int seconds) {
        GSController.getInstance().setUpdateInterval(seconds);
    }

    public void queryGameRoles(Context context, String gameId, String opId,
                               String opGameId, String appUserId, GSRolesCallBack gsRolesCallBack) {
        // An empty array gives the same request as null, because backKeys stays null when the
        // length is 0.
        this.queryGameRoles(context, gameId, opId, opGameId, appUserId, new JSONArray(), gsRolesCallBack);
    }

    public void queryGameRoles(Context context, String gameId, String opId,
                               String opGameId, String appUserId, JSONArray jsonArray, GSRolesCallBack gsRolesCallBack) {
        // Checks run in this order and stop at the first failure; with no callback nothing can be
        // reported, so this case only logs.
        if (gsRolesCallBack == null) {
            LogUtils.e("callback is null");
            return;
        } else if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
            gsRolesCallBack.onFailure(-615, "uninitialized");
            return;
        } else if (context == null) {
            LogUtils.e("context is null");
            gsRolesCallBack
                    .onFailure(-604, "context is null");
            return;
        } else if (TextUtils.isEmpty(gameId)) {
            LogUtils.e("gameId is empty");
            gsRolesCallBack.onFailure(-604, "gameId is empty");
            return;
        } else if (TextUtils.isEmpty(opId)) {
            LogUtils.e("opId is empty");
            gsRolesCallBack.onFailure(-604, "opId is empty");
            return;
        } else if (TextUtils.isEmpty(appUserId)) {
            LogUtils.e("userId is empty");
            gsRolesCallBack.onFailure(-604, "userId is empty");
            return;
        } else if (opGameId == null) {
            LogUtils.e("opGameId is empty");
        }

        String backKeys = null;
        // Extra column names are sent as the array's JSON text, so an array holding "level" and
        // "vip" is sent as ["level","vip"]; a null or empty array sends null.
        if (null != jsonArray && jsonArray.length() > 0) {
            backKeys = jsonArray.toString();
            LogUtils.d("backJson:" + backKeys);
        }

        String md5 = null;
        try {
            // The hash covers gameId, opId, opGameId, userId, isMix and backColumns; org.json
            // drops a key whose value is null, so a null opGameId or backKeys leaves that field
            // out of the hashed text.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", gameId).put("opId", opId)
                    .put("opGameId", opGameId).put("userId", appUserId)
                    .put("isMix", isMix).put("backColumns", backKeys);
            md5 = Md5.getMD5(jsonObject.toString());
            LogUtils.d("md5:" + md5);
        } catch (Exception e) {
            LogUtils.e("queryGameRoles,md5 is empty");
        }

        // The controller takes appUserId before opGameId, the reverse of this method's parameter
        // order.
        GSController.getInstance().queryGameRoles(context, gameId, opId, appUserId, opGameId, isMix, md5, backKeys, gsRolesCallBack);
    }

    public void createRole(Context context, long createTime, GSGameRole gameRole) {
        this.createRole(context, createTime, isMix, gameRole);
    }

    private void createRole(Context context, long createTime, boolean isMix,
                            GSGameRole gameRole) {
        // Invalid input is only logged here; the caller gets no result.
        if (!checkParams(context, gameRole)) {
            return;
        }
        // A zero or negative time is replaced by the current time in seconds.
        if (createTime <= 0) {
            createTime = System.currentTimeMillis() / 1000;
        }

        Log.e("result", "createTime=" + ("" + createTime).length());

        // A 13-digit value is in milliseconds; convert it to seconds
        if (("" + createTime).length() == 13) {
            // Example: 1234567890123 has 13 digits and becomes 1234567890; values of any other
            // length, such as a 10-digit seconds value, pass unchanged.
            createTime = createTime / 1000;
        }

        GSController.getInstance().createRole(context, gameRole, createTime, isMix);
    }

    public void updateRole(Context context, GSGameRole gameRole) {
        this.updateRole(context, gameRole, isMix);
    }

    private void updateRole(Context context, GSGameRole gameRole,
                            boolean isMix) {
        if (!checkParams(context, gameRole)) {
            return;
        } else if (TextUtils.isEmpty(gameRole.getRoleId())) {
            LogUtils.e("roleId is empty");
            return;
        }

        GSController.getInstance().updateRole(context, gameRole, isMix);
    }

    public void deleteRole(Context context, GSGameRole gameRole, GSDeleteCallBack deleteCallback) {
        this.deleteRole(context, gameRole, isMix, deleteCallback);
    }

    private void deleteRole(Context context, GSGameRole gameRole, boolean isMix, GSDeleteCallBack deleteCallback) {
        // Same checks as checkParams, but each failure is reported through onComplete with false
        // and a code: -615 when unconfigured, -604 for a null context or an empty field; gameRole
        // must be non-null because its getters are called directly.
        if (deleteCallback == null) {
            LogUtils.e("callback is null");
            return;
        } else if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
            deleteCallback.onComplete(false, -615, "uninitialized");
            return;
        } else if (context == null) {
            LogUtils.e("context is null");
            deleteCallback.onComplete(false, -604, "context is null");
            return;
        } else if (TextUtils.isEmpty(gameRole.getGameId())) {
            LogUtils.e("gameId is empty");
            deleteCallback.onComplete(false, -604, "gameId is empty");
            return;
        } else if (TextUtils.isEmpty(gameRole.getOpId())) {
            LogUtils.e("opId is empty");
            deleteCallback.onComplete(false, -604, "opId is empty");
            return;
        } else if (TextUtils.isEmpty(gameRole.getUserId())) {
            LogUtils.e("userId is empty");
            deleteCallback.onComplete(false, -604, "userId is empty");
            return;
        } else if (TextUtils.isEmpty(gameRole.getServerId())) {
            LogUtils.e("serverId is empty");
            deleteCallback.onComplete(false, -604, "serverId is empty");
            return;
        } else if (TextUtils.isEmpty(gameRole.getRoleId())) {
            LogUtils.e("roleId is empty");
            deleteCallback.onComplete(false, -604, "roleId is empty");
            return;
        }

        GSController.getInstance().deleteRole(context, gameRole, isMix, deleteCallback);
    }

    public void enterGame(Context context, GSGameRole gameRole) {
        this.enterGame(context, gameRole, isMix);
    }

    private void enterGame(Context context, GSGameRole gameRole, boolean isMix) {
        // As with createRole and updateRole, a rejected role is only logged.
        if (!checkParams(context, gameRole)) {
            return;
        }

        GSController.getInstance().enterGame(context, gameRole, isMix);
    }

    public void queryGameServers(Context context, String gameId, String opId,
                                 String opGameId, GServerCallBack gServerCallBack) {
        // Both short overloads pass 0 for pageSize and pageNo; this one also passes a null column
        // array.
        queryGameServers(context, gameId, opId, opGameId, 0, 0, gServerCallBack, null);
    }

    public void queryGameServers(Context context, String gameId, String opId,
                                 String opGameId, GServerCallBack gServerCallBack, JSONArray jsonArray) {
        queryGameServers(context, gameId, opId, opGameId, 0, 0, gServerCallBack, jsonArray);
    }

    public void queryGameServers(Context context, String gameId, String opId,
                                 String opGameId, int pageSize, int pageNo, GServerCallBack gServerCallBack, JSONArray jsonArray) {
        // Unlike the role queries, this path checks neither GSConfig nor opGameId and logs no
        // argument failures; it validates only the callback, context, gameId and opId.
        if (gServerCallBack == null) {
            LogUtils.e("callback is null, unable callback");
            return;
        } else if (context == null) {
            gServerCallBack.onFailure(-604,
                    "context is null");
            return;
        } else if (TextUtils.isEmpty(gameId)) {
            gServerCallBack.onFailure(-604,
                    "gameId is empty");
            return;
        } else if (TextUtils.isEmpty(opId)) {
            gServerCallBack.onFailure(-604,
                    "opId is empty");
            return;
        }

        String backKeys = null;
        if (null != jsonArray && jsonArray.length() > 0) {
            backKeys = jsonArray.toString();
        }

        GSController.getInstance().queryGameServers(context, gameId, opId, opGameId, pageSize, pageNo, gServerCallBack, backKeys);
    }

    /**
     * Validates and hashes exactly like queryGameRoles, with the same codes and the same dropping
     * of a null opGameId or backColumns, but sends the request to the controller's queryLastLogin.
     */
    public void queryLastLogin(Context context, String gameId, String opId,
                               String opGameId, String appUserId, JSONArray jsonArray, GSRolesCallBack gsRolesCallBack) {

        if (null == gsRolesCallBack) {
            LogUtils.e("queryLastLogin：callback is null");
            return;
        } else if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
            gsRolesCallBack.onFailure(-615, "uninitialized");
            return;
        } else if (context == null) {
            LogUtils.e("context is null");
            gsRolesCallBack
                    .onFailure(-604, "context is null");
            return;
        } else if (TextUtils.isEmpty(gameId)) {
            LogUtils.e("gameId is empty");
            gsRolesCallBack.onFailure(-604,
                    "gameId is empty");
            return;
        } else if (TextUtils.isEmpty(opId)) {
            LogUtils.e("opId is empty");
            gsRolesCallBack.onFailure(-604, "opId is empty");
            return;
        } else if (TextUtils.isEmpty(appUserId)) {
            LogUtils.e("userId is empty");
            gsRolesCallBack.onFailure(-604,
                    "userId is empty");
            return;
        } else if (opGameId == null) {
            LogUtils.e("opGameId is empty");
        }

        String backKeys = null;
        if (null != jsonArray && jsonArray.length() > 0) {
            backKeys = jsonArray.toString();
        }

        String md5 = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", gameId).put("opId", opId)
                    .put("opGameId", opGameId).put("userId", appUserId)
                    .put("isMix", isMix).put("backColumns", backKeys);
            md5 = Md5.getMD5(jsonObject.toString());
        } catch (Exception e) {
            LogUtils.e("queryGameRoles,md5 is empty");
        }

        // Same argument order as the role query: appUserId comes before opGameId.
        GSController.getInstance().queryLastLogin(context, gameId, opId, appUserId, opGameId, isMix, md5, backKeys, gsRolesCallBack);
    }

    /**
     * Hard-coded version of this client, unrelated to any value passed to init.
     */
    public String getVersion() {
        return "2.3.1";
    }

    /**
     * Returns true only when the config is set, the context is non-null and the role's gameId,
     * opId, userId, serverId and roleId are all non-empty; the first failing check is logged and
     * later ones are skipped. gameRole must be non-null because its getters are called directly.
     */
    private boolean checkParams(Context context, GSGameRole gameRole) {
        boolean flag = false;

        if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
        } else if (context == null) {
            LogUtils.e("context is null");
        } else if (TextUtils.isEmpty(gameRole.getGameId())) {
            LogUtils.e("gameId is empty");
        } else if (TextUtils.isEmpty(gameRole.getOpId())) {
            LogUtils.e("opId is empty");
        } else if (TextUtils.isEmpty(gameRole.getUserId())) {
            LogUtils.e("userId is empty");
        } else if (TextUtils.isEmpty(gameRole.getServerId())) {
            LogUtils.e("serverId is empty");
        } else if (TextUtils.isEmpty(gameRole.getRoleId())) {
            LogUtils.e("roleId is empty");
        } else {
            flag = true;
        }

        return flag;
    }
}
