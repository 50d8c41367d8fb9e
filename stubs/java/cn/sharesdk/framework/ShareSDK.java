/* Stand-in for the share SDK (cn.sharesdk), which can't be had here: hands out a Platform by name. */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
