/*
 * Plain data object for a server given to the game. Its fields match GSRespServer's one for one,
 * but it offers only setters where GSRespServer offers only getters.
 */
package com.elvano.gserver.entity;

/**
 * A server as the game sees it.
 */
public class GSGameServer {

    private String serverId;
    private String serverName;
    /**
     * type, newStyle, isActive and isRecommend are plain ints with no range check; unset they are
     * 0.
     */
    private int type;
    private int newStyle;
    /**
     * firstOpentime, rechargeOpentime, noticeOpentime and fcmTime are longs, stored as given with
     * no unit conversion.
     */
    private long firstOpentime;
    private int isActive;
    private int isRecommend;
    private String serverUrl;
    private String socketDomain;
    /**
     * socketPort is stored as given, with no port-range check.
     */
    private int socketPort;
    private String opSid;
    private String rechargeUrl;
    private long rechargeOpentime;
    private long noticeOpentime;
    private long fcmTime;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNewStyle(int newStyle) {
        this.newStyle = newStyle;
    }

    public void setFirstOpentime(long firstOpentime) {
        this.firstOpentime = firstOpentime;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setSocketDomain(String socketDomain) {
        this.socketDomain = socketDomain;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    public void setOpSid(String opSid) {
        this.opSid = opSid;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    public void setRechargeOpentime(long rechargeOpentime) {
        this.rechargeOpentime = rechargeOpentime;
    }

    public void setNoticeOpentime(long noticeOpentime) {
        this.noticeOpentime = noticeOpentime;
    }

    public void setFcmTime(long fcmTime) {
        this.fcmTime = fcmTime;
    }
}
