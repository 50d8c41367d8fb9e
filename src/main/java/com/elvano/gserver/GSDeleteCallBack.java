/*
 * Callback for one role deletion, carrying a code and a message with the result.
 */
package com.elvano.gserver;

/**
 * Answer to a role deletion; isFlag is true when the role was deleted.
 */
public interface GSDeleteCallBack {

    void onComplete(boolean isFlag, int code, String msg);
}
