/*
 * Delivers either the queried roles or a failure code and message.
 */
package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

/**
 * Answer to a role query.
 */
public interface GSRolesCallBack {

    void onSuccess(List<GSGameRole> list);

    void onFailure(int code, String msg);
}
