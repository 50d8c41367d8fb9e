package com.elvano.gserver.entity;

/**
 * A server as the game sees it.
 */
public class GSGameServer {

    private String serverId;
    private String serverName;
    private int type;
    private int newStyle;
    private long firstOpentime;
    private int isActive;
    private int isRecommend;
    private String serverUrl;
    private String socketDomain;
    private int socketPort;
    private String opSid;
    private String rechargeUrl;
    private long rechargeOpentime;
    private long noticeOpentime;
    private long fcmTime;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNewStyle() {
        return newStyle;
    }

    public void setNewStyle(int newStyle) {
        this.newStyle = newStyle;
    }

    public long getFirstOpentime() {
        return firstOpentime;
    }

    public void setFirstOpentime(long firstOpentime) {
        this.firstOpentime = firstOpentime;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getSocketDomain() {
        return socketDomain;
    }

    public void setSocketDomain(String socketDomain) {
        this.socketDomain = socketDomain;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    public String getOpSid() {
        return opSid;
    }

    public void setOpSid(String opSid) {
        this.opSid = opSid;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    public long getRechargeOpentime() {
        return rechargeOpentime;
    }

    public void setRechargeOpentime(long rechargeOpentime) {
        this.rechargeOpentime = rechargeOpentime;
    }

    public long getNoticeOpentime() {
        return noticeOpentime;
    }

    public void setNoticeOpentime(long noticeOpentime) {
        this.noticeOpentime = noticeOpentime;
    }

    public long getFcmTime() {
        return fcmTime;
    }

    public void setFcmTime(long fcmTime) {
        this.fcmTime = fcmTime;
    }
}
