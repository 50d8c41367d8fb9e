/* Stand-in for the share SDK (cn.sharesdk): the QZone platform's name. */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
