/*
 * Gives back the string it is handed, unchanged, including null.
 */
package com.elvano.bcore.utils;

public class EncryptUtils {

    /**
     * The host names handed in are kept hidden from a reader; this project writes no decoder for
     * them, so the value comes back as given.
     */
    public static String deBase64fromString(String value) {
        return value;
    }
}
