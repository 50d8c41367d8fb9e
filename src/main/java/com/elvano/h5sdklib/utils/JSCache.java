/*
 * Holds static in-memory maps shared across the SDK and builds javascript: URLs that call a page
 * function with one argument.
 */
package com.elvano.h5sdklib.utils;

import com.elvano.h5sdklib.share.SharePage;

import java.util.HashMap;
import java.util.Map;

/**
 * H5的内存缓存, 以及回调js方法的url
 */
public class JSCache {

    public static Map<String, String> cacheMap = new HashMap<String, String>();
    // 选择或拍摄的图片 key -> 本地路径
    public static Map<String, String> imagePathMap = new HashMap<String, String>();

    // 没有值时回调空字符串; 值转义为js字符串内容
    public static String getCallBackUrl(String jsFunction, String value) {
        return "javascript:" + jsFunction + "('" + SharePage.toJsStringContent(value == null ? "" : value) + "')";
    }

    public static String getCallBackUrlWithInt(String jsFunction, int value) {
        // The int is inserted unquoted, so jsFunction "p" with 42 yields javascript:p(42).
        return "javascript:" + jsFunction + "(" + value + ")";
    }
}
