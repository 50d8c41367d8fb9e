/*
 * Uploads picked images on a background thread and reports to the page through javascript URLs.
 * upLoad resolves every key in the "keys" JSON array to a file through JSCache.imagePathMap before
 * sending anything. It totals the file sizes into one Progress, then posts each file in order with
 * send and collects the returned URLs. RecordUpload also uses send, loadUrl and Progress. Every
 * page callback goes through loadUrl, which moves WebView.loadUrl onto the UI thread.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片: keys(JSON数组)对应的图片(JSCache.imagePathMap)依次上传到上传服务;
 * 页面的进度方法收到已上传的百分比, 结果方法收到[{"imageKey","url"}], 失败方法收到失败的key
 */
public class BitmapUpload {

    public void upLoad(final Activity activity, final Map<String, String> params, final WebView webView) {
        new Thread() {
            @Override
            public void run() {
                // key always holds the last key touched, so the fail callback names the failing
                // image; if the keys JSON itself cannot be parsed, key is the raw string.
                String key = params.get("keys");
                try {
                    JSONArray keys = new JSONArray(params.get("keys"));
                    File[] files = new File[keys.length()];
                    long total = 0;
                    for (int i = 0; i < files.length; i++) {
                        key = keys.getString(i);
                        String path = JSCache.imagePathMap.get(key);
                        // A single missing key fails the whole batch before any byte is sent.
                        if (path == null) {
                            throw new FileNotFoundException("没有这个key的图片");
                        }
                        files[i] = new File(path);
                        total += files[i].length();
                    }
                    Progress progress = new Progress(activity, webView, params.get("progressCallBack"), total);
                    JSONArray result = new JSONArray();
                    // Uploads run one after another, and a failure mid-batch abandons the
                    // remaining files along with the URLs already obtained.
                    for (int i = 0; i < files.length; i++) {
                        key = keys.getString(i);
                        String url = send(files[i], progress);
                        result.put(new JSONObject().put("imageKey", key).put("url", url));
                    }
                    loadUrl(activity, webView, JSCache.getCallBackUrl(params.get("resultCallBack"), result.toString()));
                } catch (Exception e) {
                    H5SDKLog.d("BitmapUpload:upLoad|上传失败," + key + ":" + e);
                    loadUrl(activity, webView, JSCache.getCallBackUrl(params.get("failCallback"), key));
                }
            }
        }.start();
    }

    /**
     * 把文件POST到上传服务, 返回它回答的地址
     */
    static String send(File file, Progress progress) throws IOException, JSONException {
        InputStream in = new FileInputStream(file);
        // The h5sdk.upload.url system property can override the endpoint.
        String uploadUrl = System.getProperty("h5sdk.upload.url", "https://h5-upload.vendor.example/upload");
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl + "?name="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends a Content-Length header, so the connection does not
            // buffer the whole body first.
            connection.setFixedLengthStreamingMode((int) file.length());
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    progress.add(n);
                }
            } finally {
                out.close();
            }
            // Success needs HTTP 200 and a JSON body with code 0 and a url field; anything else
            // throws to the caller's fail path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream response = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = response.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (json.optInt("code", -1) != 0) {
                throw new IOException("上传服务拒绝:" + json.optString("msg"));
            }
            return json.getString("url");
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    static void loadUrl(Activity activity, final WebView webView, final String url) {
        // WebView must be used from the UI thread, but these calls come from upload threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * 上传进度: 已发送字节的百分比, 变化时交给页面的进度方法
     */
    static class Progress {
        private final Activity activity;
        private final WebView webView;
        private final String jsFunc;
        private final long total;
        private long sent;
        /**
         * This starts at -1 so the first chunk always reports, even at 0 percent.
         */
        private int percent = -1;

        Progress(Activity activity, WebView webView, String jsFunc, long total) {
            this.activity = activity;
            this.webView = webView;
            this.jsFunc = jsFunc;
            this.total = total;
        }

        void add(int bytes) {
            sent += bytes;
            // This is the percent of bytes sent across the whole batch, truncated: 8192 of 200000
            // bytes gives 4, and the page is called only when this whole number changes.
            int now = (int) (sent * 100 / total);
            if (now != percent) {
                percent = now;
                loadUrl(activity, webView, JSCache.getCallBackUrlWithInt(jsFunc, now));
            }
        }
    }
}
