package com.elvano.h5sdklib.speech.callback;

/**
 * 播放回调
 */
public interface SPlayCallBack {

    /**
     * 播放结束: code 1 播放完成, 其他为异常
     */
    void onCompleted(int code, String filePath);
}
