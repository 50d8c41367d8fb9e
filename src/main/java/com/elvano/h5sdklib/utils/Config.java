package com.elvano.h5sdklib.utils;

/**
 * 全局状态标记
 */
public class Config {
    // 语音SDK是否已初始化
    public static boolean isSpeechInit = false;
    // H5页面是否正在显示
    public static boolean isMainViewShowing = false;
    // 分享SDK是否已初始化
    public static boolean isShareSDKInit = false;
    // 是否设置了关闭回调
    public static boolean isCloseListenerAvail = false;
    // 是否设置了支付协议回调
    public static boolean isPayCallBackAvail = false;
    // 是否设置了通用协议回调
    public static boolean isProtocolCallBackAvail = false;
}
