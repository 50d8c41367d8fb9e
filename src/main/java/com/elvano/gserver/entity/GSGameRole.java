/*
 * Plain data object for a role handed to the game, with one getter and setter per field and no
 * checks. It holds the same role data as GSDBRole, minus the device id, modify time, mix and the
 * status flags.
 */
package com.elvano.gserver.entity;

/**
 * A role as the game sees it.
 */
public class GSGameRole {

    private String gameId;
    private String opId;
    private String userId;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * roleLevel and roleVip are ints, so a role built without them reports 0.
     */
    private int roleLevel;
    private int roleVip;
    /**
     * extend is a plain string that the accessors pass through unchanged.
     */
    private String extend;
    /**
     * roleCreateTime and loginTime are longs that default to 0 when unset.
     */
    private long roleCreateTime;
    private long loginTime;
    /**
     * serverInfo is a free-form string kept alongside serverId.
     */
    private String serverInfo;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(int roleVip) {
        this.roleVip = roleVip;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }
}
