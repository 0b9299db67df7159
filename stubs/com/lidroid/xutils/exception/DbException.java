// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's DbException (the library is not served): the checked exception that
 * every DbUtils call throws when SQLite or the mapping of a model fails.
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
