/*
 * Parsed server-list reply: a return code and message wrapping a Data page whose servers are raw
 * JSON strings.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * The server list's answer.
 */
public class GSRespServerResult {

    private int retCode;
    private String retMsg;
    /**
     * data is null until set, so a reader must check it before reading the page.
     */
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * One page of the server list: one JSON string per server, and the count of all servers.
     */
    public static class Data {

        private List<String> list;
        /**
         * totalCount can be larger than the size of list, for example 40 against a page of 20, so
         * it must not be used to index list.
         */
        private int totalCount;

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }
}
