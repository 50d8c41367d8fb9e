/*
 * Plain row object for a locally stored role. Its short, column-named fields are wrapped by
 * readable getters and setters. Each pair of accessors maps one field straight through, with no
 * conversion. The four boolean flags are separate fields, and nothing here keeps them consistent
 * with one another.
 */
package com.elvano.gserver.entity;

/**
 * A role stored in the local database. Each field is a column of that name; times are in
 * seconds, "is_legal" marks roles on servers the server list confirmed, "up" roles already sent
 * to the service and "created" roles created here and not yet sent.
 */
public class GSDBRole {

    private long id;
    /**
     * g_id, o_id, u_id, s_id and r_id back the game, op, user, server and role id accessors, in
     * that order.
     */
    private String g_id;
    private String o_id;
    private String u_id;
    private String s_id;
    private String r_id;
    private String r_name;
    /**
     * r_level and r_vip are ints, so a row built without them reports level 0 and VIP 0.
     */
    private int r_level;
    private int r_vip;
    /**
     * ext backs getExtend and setExtend; d_id backs the device id accessors.
     */
    private String ext;
    private String d_id;
    /**
     * c_t, m_t and l_t back the create, modify and login time accessors, each a long that defaults
     * to 0.
     */
    private long c_t;
    private long m_t;
    private long l_t;
    /**
     * s_info backs getServerInfo and setServerInfo as a plain string.
     */
    private String s_info;
    private boolean mix;
    /**
     * is_legal is read through isLegal and written through setLegal.
     */
    private boolean is_legal;
    /**
     * up is read through isUpdated and written through setUpdated.
     */
    private boolean up;
    private boolean created;

    public String getGameId() {
        return g_id;
    }

    public void setGameId(String gameId) {
        g_id = gameId;
    }

    public String getOpId() {
        return o_id;
    }

    public void setOpId(String opId) {
        o_id = opId;
    }

    public String getUserId() {
        return u_id;
    }

    public void setUserId(String userId) {
        u_id = userId;
    }

    public String getServerId() {
        return s_id;
    }

    public void setServerId(String serverId) {
        s_id = serverId;
    }

    public String getRoleId() {
        return r_id;
    }

    public void setRoleId(String roleId) {
        r_id = roleId;
    }

    public String getRoleName() {
        return r_name;
    }

    public void setRoleName(String roleName) {
        r_name = roleName;
    }

    public int getRoleLevel() {
        return r_level;
    }

    public void setRoleLevel(int roleLevel) {
        r_level = roleLevel;
    }

    public int getRoleVip() {
        return r_vip;
    }

    public void setRoleVip(int roleVip) {
        r_vip = roleVip;
    }

    public String getExtend() {
        return ext;
    }

    public void setExtend(String extend) {
        ext = extend;
    }

    public String getDeviceId() {
        return d_id;
    }

    public void setDeviceId(String deviceId) {
        d_id = deviceId;
    }

    public long getCreateTime() {
        return c_t;
    }

    public void setCreateTime(long createTime) {
        c_t = createTime;
    }

    public long getModifyTime() {
        return m_t;
    }

    public void setModifyTime(long modifyTime) {
        m_t = modifyTime;
    }

    public long getLoginTime() {
        return l_t;
    }

    public void setLoginTime(long loginTime) {
        l_t = loginTime;
    }

    public String getServerInfo() {
        return s_info;
    }

    public void setServerInfo(String serverInfo) {
        s_info = serverInfo;
    }

    public boolean isMix() {
        return mix;
    }

    public void setMix(boolean mix) {
        this.mix = mix;
    }

    public boolean isLegal() {
        return is_legal;
    }

    public void setLegal(boolean legal) {
        is_legal = legal;
    }

    /**
     * Reads the up field, not a field named like the method.
     */
    public boolean isUpdated() {
        return up;
    }

    public void setUpdated(boolean updated) {
        up = updated;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }
}
