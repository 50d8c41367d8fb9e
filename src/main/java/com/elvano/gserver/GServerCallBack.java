/*
 * Delivers servers as raw JSON strings with a total, or a failure code and message.
 */
package com.elvano.gserver;

import java.util.List;

/**
 * Answer to a server-list query: the total count and one JSON string per server.
 */
public interface GServerCallBack {

    void onSuccess(int totalCount, List<String> list);

    void onFailure(int code, String msg);
}
