/*
 * Read-only view of one server from the list reply. It exposes getters only, with the same names
 * and types as GSGameServer's setters.
 */
package com.elvano.gserver.entity;

/**
 * A server as the server list answers it.
 */
public class GSRespServer {

    private String serverId;
    private String serverName;
    /**
     * type, newStyle, isActive and isRecommend are ints that read 0 unless filled.
     */
    private int type;
    private int newStyle;
    /**
     * The time fields are longs; nothing here converts their units.
     */
    private long firstOpentime;
    private int isActive;
    private int isRecommend;
    private String serverUrl;
    private String socketDomain;
    /**
     * socketPort is an int that reads 0 unless filled.
     */
    private int socketPort;
    private String opSid;
    private String rechargeUrl;
    private long rechargeOpentime;
    private long noticeOpentime;
    private long fcmTime;

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getType() {
        return type;
    }

    public int getNewStyle() {
        return newStyle;
    }

    public long getFirstOpentime() {
        return firstOpentime;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSocketDomain() {
        return socketDomain;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public String getOpSid() {
        return opSid;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public long getRechargeOpentime() {
        return rechargeOpentime;
    }

    public long getNoticeOpentime() {
        return noticeOpentime;
    }

    public long getFcmTime() {
        return fcmTime;
    }
}
