/*
 * Converts an object to its string form, letting null pass through as null.
 */
package com.elvano.bcore.utils;

public class StringUtil {

    /**
     * null stays null; anything else gives its string form.
     */
    public static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
