/*
 * Parsed reply for a request naming specific servers: a return code, a message, and the server
 * entries left as JSON strings.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * The server list's answer for given servers: one JSON string per server, carrying
 * "server_id".
 */
public class GSRespServerAppointResult {

    private int retCode;
    private String retMsg;
    /**
     * Entries stay raw JSON, so each one must be parsed to get its server_id.
     */
    private List<String> data;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
