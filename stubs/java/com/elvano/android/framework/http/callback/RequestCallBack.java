/*
 * Stand-in for the maker's framework (com.elvano.android.framework): the answer to one request,
 * on the main thread. T is the type the JSON body is bound to.
 */
package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

public abstract class RequestCallBack<T> {

    public void onSuccess(T result) {
    }

    public void onFailure(HttpException error, String msg) {
    }
}
