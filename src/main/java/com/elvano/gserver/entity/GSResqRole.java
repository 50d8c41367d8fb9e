/*
 * Parsed role entry from the role service. It uses grade and vipGrade where the other role classes
 * use level and VIP names.
 */
package com.elvano.gserver.entity;

/**
 * A role as the role service answers it.
 */
public class GSResqRole {

    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * grade and vipGrade are ints that read 0 when unset.
     */
    private int grade;
    private int vipGrade;
    /**
     * extend is kept as a plain string.
     */
    private String extend;
    /**
     * createTime and loginTime are longs, with no unit conversion here.
     */
    private long createTime;
    private long loginTime;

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

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getVipGrade() {
        return vipGrade;
    }

    public void setVipGrade(int vipGrade) {
        this.vipGrade = vipGrade;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
