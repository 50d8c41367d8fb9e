/*
 * Parsed role-service reply: a return code, a message and the role list. data stays null until
 * setData is called.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * The role service's answer.
 */
public class GSRespRoleResult {

    private int retCode;
    private String retMsg;
    private List<GSResqRole> data;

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

    public List<GSResqRole> getData() {
        return data;
    }

    public void setData(List<GSResqRole> data) {
        this.data = data;
    }
}
