/*
 * Uploads one recorded file on a background thread through BitmapUpload.send, then reports
 * progress, the resulting URL or the failure to the page as javascript callbacks.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;
import android.webkit.WebView;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传录音: resId(录音的localId, 即文件路径)上传到上传服务;
 * 页面的进度方法收到已上传的百分比, 结果方法收到{"localId","url"}, 失败方法收到localId
 */
public class RecordUpload {

    public void startUpload(final Map<String, String> params, final Activity activity, final WebView webView) {
        new Thread() {
            @Override
            public void run() {
                String resId = params.get("resId");
                try {
                    // resId is used directly as the file path, and its length sets the progress
                    // total, so percentages cover this single file.
                    File file = new File(resId);
                    String url = BitmapUpload.send(file, new BitmapUpload.Progress(activity, webView, params.get("progressCallBack"), file.length()));
                    JSONObject result = new JSONObject().put("localId", resId).put("url", url);
                    BitmapUpload.loadUrl(activity, webView, JSCache.getCallBackUrl(params.get("resultCallBack"), result.toString()));
                } catch (Exception e) {
                    H5SDKLog.d("RecordUpload:startUpload|上传失败," + resId + ":" + e);
                    // Any failure, including a missing file or a rejected upload, sends the resId
                    // itself to the fail callback.
                    BitmapUpload.loadUrl(activity, webView, JSCache.getCallBackUrl(params.get("failCallback"), resId));
                }
            }
        }.start();
    }
}
