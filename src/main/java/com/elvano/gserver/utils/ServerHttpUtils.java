package com.elvano.gserver.utils;

import com.elvano.android.framework.HttpUtils;

/**
 * The HttpUtils that GSHttpsUtil sends server-list requests with.
 */
public class ServerHttpUtils extends HttpUtils {
}
