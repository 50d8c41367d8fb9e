/*
 * Row object for a cached server-list answer, keyed by the query tag.
 */
package com.elvano.gserver.entity;

import com.elvano.android.framework.db.annotation.Id;

/**
 * A server-list answer cached in the local database (Base64 of its JSON), under the MD5 of
 * the query as tag, with the time it was saved (milliseconds).
 */
public class GSDBServerResult {

    @Id
    private String query_md5;
    private String result;
    /**
     * result_time is read and written through getResultTime and setResultTime; it defaults to 0
     * until set.
     */
    private long result_time;

    public String getTag() {
        return query_md5;
    }

    public void setTag(String tag) {
        query_md5 = tag;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getResultTime() {
        return result_time;
    }

    public void setResultTime(long resultTime) {
        result_time = resultTime;
    }
}
