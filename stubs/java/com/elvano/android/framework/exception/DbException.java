/* Stand-in for the maker's framework (com.elvano.android.framework): a failed database call. */
package com.elvano.android.framework.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
