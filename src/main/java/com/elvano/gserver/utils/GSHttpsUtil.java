/*
 * Builds and sends asynchronous POST requests for two remote services: a server-list service that
 * queries servers, and a role service that reads, batch-updates, deletes and timestamps game
 * roles. Each public method fills a RequestParams, logs the URL with the params, and sends through
 * a fresh HttpUtils instance. It then relays the library's callback to one of the nested listener
 * interfaces. Role requests are signed by GSTools.completeRequest, which must run after every
 * field that should be signed has been added; server requests are not signed. The class is a
 * holder-initialised singleton with no mutable state, so its methods can be called in any order.
 */
package com.elvano.gserver.utils;

import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerResult;

import java.util.List;

public class GSHttpsUtil {

    /**
     * The base URLs are read from system properties once, when the class is initialised, so
     * setting gserver.url or gserver.url2 later has no effect on these constants.
     */
    private static final String SERVER_APPOINT = System.getProperty("gserver.url", "https://server-list.vendor.example") + "/server/queryAppointServer";
    private static final String SERVER_LIST = System.getProperty("gserver.url", "https://server-list.vendor.example") + "/server/queryServerList";

    private static final String GET_ROLE_LIST = System.getProperty("gserver.url2", "https://game-role.vendor.example") + "/gameRole/queryGameRoleList";
    private static final String UPDATE_ROLE_LIST = System.getProperty("gserver.url2", "https://game-role.vendor.example") + "/gameRole/batchUpdateGameRoles";
    private static final String DEL_ROLE = System.getProperty("gserver.url2", "https://game-role.vendor.example") + "/gameRole/deleteGameRole";
    private static final String SET_LOGIN_TIME = System.getProperty("gserver.url2", "https://game-role.vendor.example") + "/gameRole/updateLoginTime";
    /**
     * Returns the single instance; the nested holder class is loaded, and the instance created,
     * only on the first call, and JVM class initialisation guarantees one instance across threads.
     */
    public static GSHttpsUtil getInstance() {
        return InstanceImpl.mInstance;
    }

    public void queryAppointServers(String gameId, String opId, String serverIds, HServerAppointBack back) {
        // Passes an empty opGameId, so opgameId is still sent as an empty field, and passes null
        // columns, so columns is omitted.
        queryAppointServers(gameId, opId, serverIds, "", null, back);
    }

    /***
     * 查询指定区服信息
     */
    public void queryAppointServers(String gameId, String opId, String serverIds, String opGameId,
                                    String columns, final HServerAppointBack back) {
        RequestParams params = new RequestParams();
        // appId is derived here by appending a fixed suffix to gameId, whereas the signed role
        // requests take it from GSConfig.
        String appId = gameId + ".vendor.example";
        params.addBodyParameter("gameId", gameId);
        params.addBodyParameter("appId", appId);
        params.addBodyParameter("opId", opId);
        params.addBodyParameter("serverIds", serverIds);
        // Only null skips opgameId and an empty string is sent as an empty field, while columns is
        // skipped when it is either null or empty.
        if (opGameId != null)
            params.addBodyParameter("opgameId", opGameId);
        if (!TextUtils.isEmpty(columns))
            params.addBodyParameter("columns", columns);
        params.addHeader("Accept-Encoding", "gzip");
        LogUtils.d( SERVER_APPOINT + params);
        HttpUtils http = new ServerHttpUtils();
        http.send(HttpRequest.HttpMethod.POST, SERVER_APPOINT, params,
                new RequestCallBack<GSRespServerAppointResult>() {
                    @Override
                    public void onSuccess(GSRespServerAppointResult resp) {
                        LogUtils.e("queryAppointServers: 回调success");
                        super.onSuccess(resp);
                        // The caller's listener runs after the base callback, so back must be
                        // non-null or this throws a NullPointerException.
                        back.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("queryAppointServers: 回调failure" + msg);
                        error.printStackTrace();
                        super.onFailure(error, msg);
                        // The HttpException is handed on as a plain Exception together with the
                        // library's message.
                        back.onFailure(error, msg);
                    }
                });
    }

    /***
     * 查询服区域列表
     */
    public void queryServers( String gameId,String opId,final  String opGameId, final int pageSize, final int pageNo,
                              final String columns, final HServerBack back) {

        RequestParams params = new RequestParams();
        String appId = gameId + ".vendor.example";
        params.addBodyParameter("gameId",gameId);
        params.addBodyParameter("appId", appId);
        params.addBodyParameter("opId",opId);
        if (opGameId != null)
            params.addBodyParameter("opgameId", opGameId);
        // Paging is all-or-nothing because both values must be positive; for example, pageSize 20
        // with pageNo 0 sends neither field.
        if (pageSize > 0 && pageNo > 0) {
            params.addBodyParameter("pageSize", pageSize + "");
            params.addBodyParameter("pageNo", pageNo + "");
        }
        if (!TextUtils.isEmpty(columns))
            params.addBodyParameter("columns", columns);

        params.addHeader("Accept-Encoding", "gzip");
        LogUtils.d(SERVER_LIST + params);
        HttpUtils http = new ServerHttpUtils();
        // Only the server-list query configures retries, asking the library for up to two retries
        // of a failed request.
        http.configRequestRetryCount(2);
        http.send(HttpRequest.HttpMethod.POST, SERVER_LIST, params,
                new RequestCallBack<GSRespServerResult>() {
                    @Override
                    public void onSuccess(GSRespServerResult resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        back.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(error, msg);
                        back.onFailure(error, msg);
                    }
                });
    }

    /**
     * Fetches the roles of one user; the request is signed, so every field must be added before
     * completeRequest.
     */
    public void queryRolesForUid(String gameId,String uid, String opId, boolean isMix, final HRoleBack back) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gameId);
        params.addBodyParameter("userId", uid);
        params.addBodyParameter("opId", opId);
        // Booleans are sent as the strings "1" or "0", the same encoding every role request uses.
        params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
        // Adds appId, ts and sign; the sign covers gameId, userId, opId, isMix, appId and ts,
        // since all of them are body parameters at this point.
        GSTools.completeRequest(params);
        LogUtils.d(GET_ROLE_LIST + params);
        // Role requests use the plain HttpUtils with its default retry setting, unlike the server
        // queries.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, GET_ROLE_LIST, params,
                new RequestCallBack<GSRespRoleResult>() {
                    @Override
                    public void onSuccess(GSRespRoleResult resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        back.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(error, msg);
                        back.onFailure(error, msg);
                    }
                });
    }

    public void updateRoles(String gameId, String opId, boolean isMix, List<GSDBRole> list, final HRoleBack back) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gameId);
        params.addBodyParameter("opId", opId);
        params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
        // Signing happens before data is added, so the encoded role list is sent but is not part
        // of the sign.
        GSTools.completeRequest(params);
        // completeRoles returns a Base64-encoded JSON array, or null when the list is null or
        // empty.
        params.addBodyParameter("data", GSTools.completeRoles(list));
        LogUtils.d(UPDATE_ROLE_LIST + params);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, UPDATE_ROLE_LIST, params,
                new RequestCallBack<GSRespRoleResult>() {
                    @Override
                    public void onSuccess(GSRespRoleResult resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        back.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(error, msg);
                        back.onFailure(error, msg);
                    }
                });
    }

    /**
     * Identifies the role by the gameId, userId, opId, serverId and roleId read from the entity,
     * so gsGameRole must be non-null.
     */
    public void deleteRole(GSGameRole gsGameRole, boolean isMix, final HRoleBack back) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gsGameRole.getGameId());
        params.addBodyParameter("userId", gsGameRole.getUserId());
        params.addBodyParameter("opId", gsGameRole.getOpId());
        params.addBodyParameter("serverId", gsGameRole.getServerId());
        params.addBodyParameter("roleId", gsGameRole.getRoleId());
        params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
        GSTools.completeRequest(params);
        LogUtils.d(DEL_ROLE + params);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, DEL_ROLE, params,
                new RequestCallBack<GSRespRoleResult>() {
                    @Override
                    public void onSuccess(GSRespRoleResult resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        back.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(error, msg);
                        back.onFailure(error, msg);
                    }
                });
    }

    public void updateLoginTime(GSGameRole gsGameRole, boolean isMix, long time, final HRoleBack back) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gsGameRole.getGameId());
        params.addBodyParameter("userId", gsGameRole.getUserId());
        params.addBodyParameter("opId", gsGameRole.getOpId());
        params.addBodyParameter("serverId", gsGameRole.getServerId());
        params.addBodyParameter("roleId", gsGameRole.getRoleId());
        params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
        // The time is sent as its decimal string, so a value of 1500 becomes "1500"; it is added
        // before signing, so the sign covers it.
        params.addBodyParameter("loginTime", time + "");
        GSTools.completeRequest(params);
        LogUtils.d(SET_LOGIN_TIME + params);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, SET_LOGIN_TIME, params,
                new RequestCallBack<GSRespRoleResult>() {
                    @Override
                    public void onSuccess(GSRespRoleResult resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        back.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(error, msg);
                        back.onFailure(error, msg);
                    }
                });
    }


    /**
     * Listener for queryServers; onFailure receives the library exception and its message.
     */
    public interface HServerBack {
        void onSuccess(GSRespServerResult resp);

        void onFailure(Exception e, String body);
    }

    public interface HServerAppointBack {
        void onSuccess(GSRespServerAppointResult resp);

        void onFailure(Exception e, String body);
    }

    /**
     * Shared listener for all four role requests, whose responses all decode into
     * GSRespRoleResult.
     */
    public interface HRoleBack {
        void onSuccess(GSRespRoleResult resp);

        void onFailure(Exception e, String body);
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GSHttpsUtil() {

    }

    private static class InstanceImpl {
        private static final GSHttpsUtil mInstance = new GSHttpsUtil();
    }


}
