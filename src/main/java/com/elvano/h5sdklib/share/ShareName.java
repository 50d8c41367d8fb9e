/*
 * Holds share-result codes and maps channel numbers 1 to 5 to Chinese display names.
 */
package com.elvano.h5sdklib.share;

/**
 * 分享渠道类型与名字, 以及回调给H5的分享结果
 */
public class ShareName {

    public static final int SUCCESS = 1;
    public static final int FAILED = 0;
    public static final int CANCEL = 2;

    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "微信好友";
            case 2:
                return "微信朋友圈";
            case 3:
                return "QQ好友";
            case 4:
                return "QQ空间";
            case 5:
                return "新浪微博";
            // Any other number, such as 0 or 6, gives an empty string, never null.
            default:
                return "";
        }
    }
}
