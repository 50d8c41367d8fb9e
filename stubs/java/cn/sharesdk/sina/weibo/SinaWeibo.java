/* Stand-in for the share SDK (cn.sharesdk): the SinaWeibo platform's name. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
