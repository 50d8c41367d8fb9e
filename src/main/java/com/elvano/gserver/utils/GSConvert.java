/*
 * Converts between the server's response entities, the database role rows and the role objects
 * passed to the game, and also builds a JSON view of a stored role. Each method creates a new
 * object and copies fields one by one, renaming where the two sides differ. For example, role
 * level is read as grade and VIP level as vipGrade on the request side. Fields that are not copied
 * keep whatever default the new object starts with.
 */
package com.elvano.gserver.utils;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSGameServer;
import com.elvano.gserver.entity.GSRespServer;
import com.elvano.gserver.entity.GSResqRole;

import org.json.JSONException;
import org.json.JSONObject;

public class GSConvert {

    /**
     * Copies every listed field unchanged from the response entity; a field added to either class
     * must be added here too, or it is dropped without notice.
     */
    public static GSGameServer respServer2GameServer(GSRespServer server) {
        GSGameServer gServer = new GSGameServer();
        gServer.setServerId(server.getServerId());
        gServer.setServerName(server.getServerName());
        gServer.setType(server.getType());
        gServer.setNewStyle(server.getNewStyle());
        gServer.setFirstOpentime(server.getFirstOpentime());
        gServer.setIsActive(server.getIsActive());
        gServer.setIsRecommend(server.getIsRecommend());

        gServer.setServerUrl(server.getServerUrl());
        gServer.setSocketDomain(server.getSocketDomain());
        gServer.setSocketPort(server.getSocketPort());

        gServer.setOpSid(server.getOpSid());
        gServer.setRechargeUrl(server.getRechargeUrl());
        gServer.setRechargeOpentime(server.getRechargeOpentime());
        gServer.setNoticeOpentime(server.getNoticeOpentime());
        gServer.setFcmTime(server.getFcmTime());

        return gServer;
    }

    /**
     * Uses the key names grade and vipGrade for level and VIP, matching the getGrade and
     * getVipGrade names that reqRole2Data reads from the request role.
     */
    public static JSONObject data2Obj(GSDBRole role) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", role.getUserId());
            obj.put("serverId", role.getServerId());
            obj.put("roleId", role.getRoleId());
            obj.put("roleName", role.getRoleName());
            obj.put("grade", role.getRoleLevel());
            obj.put("extend", role.getExtend());
            obj.put("deviceId", role.getDeviceId());
            obj.put("createTime", role.getCreateTime());
            obj.put("modifyTime", role.getModifyTime());
            obj.put("vipGrade", role.getRoleVip());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static GSDBRole gameRole2Data(GSGameRole role, long time, String deviceId, boolean isMix, boolean isUpdate) {
        GSDBRole data = new GSDBRole();

        data.setGameId(role.getGameId());
        data.setUserId(role.getUserId());
        data.setOpId(role.getOpId());

        // One timestamp is used for creation, modification and login, so a newly converted role
        // looks as if it was created and last used at the same moment.
        data.setCreateTime(time);
        data.setModifyTime(time);
        data.setLoginTime(time);

        data.setMix(isMix);
        data.setDeviceId(deviceId);

        data.setServerId(role.getServerId());
        data.setRoleId(role.getRoleId());
        data.setRoleName(role.getRoleName());
        data.setRoleLevel(role.getRoleLevel());
        data.setRoleVip(role.getRoleVip());
        data.setExtend(role.getExtend());

        data.setUpdated(isUpdate);

        return data;
    }

    public static GSDBRole reqRole2Data(String gameId, String opId, String userId, String deviceId, boolean isMix, GSResqRole role, boolean isUpdate) {
        GSDBRole data = new GSDBRole();
        data.setGameId(gameId);
        data.setOpId(opId);
        data.setMix(isMix);
        data.setUserId(userId);
        data.setServerId(role.getServerId());
        data.setRoleId(role.getRoleId());
        data.setRoleName(role.getRoleName());
        data.setRoleLevel(role.getGrade());
        data.setRoleVip(role.getVipGrade());
        data.setDeviceId(deviceId);
        // Modify time is copied from the request's create time, and server info starts as an empty
        // JSON object text, "{}", which GSDBUtil.updateLegal may later overwrite.
        data.setCreateTime(role.getCreateTime());
        data.setModifyTime(role.getCreateTime());
        data.setLoginTime(role.getLoginTime());
        data.setExtend(role.getExtend());
        data.setServerInfo(new JSONObject().toString());
        data.setUpdated(isUpdate);

        return data;
    }

    /**
     * Maps the stored create time to roleCreateTime; modify time, device id and the mix, legal and
     * updated flags stay in the database row only.
     */
    public static GSGameRole data2GameRole(GSDBRole data) {
        GSGameRole role = new GSGameRole();

        role.setServerId(data.getServerId());
        role.setRoleId(data.getRoleId());
        role.setRoleLevel(data.getRoleLevel());
        role.setRoleName(data.getRoleName());
        role.setRoleVip(data.getRoleVip());
        role.setExtend(data.getExtend());
        role.setGameId(data.getGameId());
        role.setOpId(data.getOpId());
        role.setUserId(data.getUserId());
        role.setRoleCreateTime(data.getCreateTime());
        role.setServerInfo(data.getServerInfo());
        role.setLoginTime(data.getLoginTime());

        return role;
    }

    /**
     * Unlike the other role conversions, no times or server info are set here, so the returned
     * role carries only ids, name, level, VIP and extend data.
     */
    public static GSGameRole reRole2GameRole(String gameId, String opId, String userId, GSResqRole rRole) {
        GSGameRole gRole = new GSGameRole();
        gRole.setServerId(rRole.getServerId());
        gRole.setRoleId(rRole.getRoleId());
        gRole.setRoleName(rRole.getRoleName());

        gRole.setExtend(rRole.getExtend());

        gRole.setRoleLevel(rRole.getGrade());
        gRole.setRoleVip(rRole.getVipGrade());


        gRole.setGameId(gameId);
        gRole.setOpId(opId);
        gRole.setUserId(userId);

        return gRole;
    }
}
