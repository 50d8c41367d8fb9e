package com.elvano.h5sdklib.speech.callback;

/**
 * 录音回调
 */
public interface SAudioCallBack {

    /**
     * 录音中的音量(分贝)
     */
    void onLoading(Double volume);

    /**
     * 录音结束: code 2 达到最长时间自动停止, 3 被页面停止, 其他为异常;
     * time 录音秒数, filePath 录音文件(异常时为空)
     */
    void onCompleted(int code, String msg, int time, String filePath);
}
