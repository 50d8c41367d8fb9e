/*
 * Wraps one image path string, given at construction and left publicly writable.
 */
package com.elvano.h5sdklib.imagepicker.bean;

/**
 * 选中的图片
 */
public class ImageItem {

    // 图片的本地路径
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
