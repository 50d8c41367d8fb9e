/* Stand-in for the maker's framework (com.elvano.android.framework): a failed HTTP request. */
package com.elvano.android.framework.exception;

public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
