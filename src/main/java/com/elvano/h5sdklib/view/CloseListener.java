/*
 * This callback takes no arguments and signals that the H5 page is closing.
 */
package com.elvano.h5sdklib.view;

/**
 * H5页面关闭的回调
 */
public interface CloseListener {
    void close();
}
