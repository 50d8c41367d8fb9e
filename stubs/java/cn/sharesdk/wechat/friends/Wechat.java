/* Stand-in for the share SDK (cn.sharesdk): the Wechat platform's name. */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
