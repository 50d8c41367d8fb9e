/*
 * This callback passes a product id from the page to native payment.
 */
package com.elvano.h5sdklib.view;

/**
 * H5调用原生支付的回调, 参数为productId
 */
public interface H5SDKPayCallBack {
    void paymentBlock(String productId);
}
