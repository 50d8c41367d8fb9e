/*
 * This callback passes the page's JSON string to native handling.
 */
package com.elvano.h5sdklib.view;

/**
 * H5调用原生通用接口的回调, 参数为H5传来的json
 */
public interface H5SDKProtocolCallBack {
    void commonProtocol(String json);
}
