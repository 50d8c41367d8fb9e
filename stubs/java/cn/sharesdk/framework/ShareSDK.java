/* Stand-in for the share SDK (cn.sharesdk), which can't be had here: keeps the app key and secret
 * it was started with, and hands out a Platform by name. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static String appKey;
    public static String appSecret;

    public static void initSDK(Context context, String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
