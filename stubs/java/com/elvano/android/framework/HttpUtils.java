/*
 * Stand-in for the maker's framework (com.elvano.android.framework): HTTP over HttpURLConnection,
 * run off the caller's thread; the body, bound to the callback's type argument with fastjson, is
 * answered on the main thread.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    private int retryCount;

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                String body = null;
                try {
                    body = request(method, url, params);
                    Type type = callBack.getClass().getGenericSuperclass() instanceof ParameterizedType
                            ? ((ParameterizedType) callBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0]
                            : String.class;
                    result = type == String.class ? body : JSON.parseObject(body, type);
                } catch (Exception e) {
                    result = e instanceof HttpException ? e : new HttpException(e);
                }
                deliver(callBack, result, body);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final RequestCallBack<T> callBack, final Object result, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result instanceof HttpException) {
                    HttpException e = (HttpException) result;
                    callBack.onFailure(e, body != null ? body : String.valueOf(e.getMessage()));
                } else {
                    callBack.onSuccess((T) result);
                }
            }
        });
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : params.getBodyParams()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        IOException last = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                return connect(method, url, params, form.toString());
            } catch (IOException e) {
                LogUtils.w("request failed (" + (attempt + 1) + "): " + url + " " + e);
                last = e;
            }
        }
        throw last;
    }

    private static String connect(HttpRequest.HttpMethod method, String url, RequestParams params, String form)
            throws IOException, HttpException {
        boolean post = method == HttpRequest.HttpMethod.POST;
        HttpURLConnection conn = (HttpURLConnection) new URL(post || form.isEmpty() ? url
                : url + (url.contains("?") ? "&" : "?") + form).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            for (NameValuePair h : params.getHeaders()) {
                conn.setRequestProperty(h.getName(), h.getValue());
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
