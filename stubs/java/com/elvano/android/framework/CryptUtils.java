/* Stand-in for the maker's framework (com.elvano.android.framework): MD5 as lower-case hex. */
package com.elvano.android.framework;

import com.elvano.android.framework.crypt.Md5;

public class CryptUtils {

    public static String getMD5(String text) {
        return Md5.getMD5(text);
    }
}
