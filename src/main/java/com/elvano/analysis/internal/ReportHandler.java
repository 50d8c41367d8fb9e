/*
 * Runs the upload loop and the SDK's one-off GET requests. start and startTimeReport re-arm a
 * daemon Timer. pauseTimer cancels the timer but remembers it so reStartTimeReport can re-arm it,
 * and stopTimer cancels it and clears that memory. send runs on the timer thread and deletes a
 * batch only after an HTTP 200, so a failed batch is sent again on the next tick.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stored events: a timer posts them, oldest first, to the report endpoint every
 * PERIOD ms and drops those the endpoint accepted. Also makes the SDK's plain GET requests.
 */
public class ReportHandler {

    private static final String TAG = "ReportHandler";
    /**
     * Both the first delay and the interval, in ms.
     */
    private static final long PERIOD = 5000;
    /**
     * Most events per upload: a backlog of 250 goes out over three ticks as 100, 100 and 50.
     */
    private static final int BATCH = 100;
    /**
     * Connect and read timeout in ms, for both the upload and httpRequest.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Set by start. send uses it to get the device id.
     */
    private Context context;
    /**
     * Sent with every batch. startTimeReport sets it, turning null into "".
     */
    private String gameEnvironment = "";
    private Timer timer;
    /**
     * True only between a pauseTimer on a running timer and the next reStartTimeReport or
     * stopTimer.
     */
    private boolean paused;

    private static class InstanceImpl {
        private static final ReportHandler mInstance = new ReportHandler();
    }

    private ReportHandler() {
    }

    public static ReportHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    public synchronized void start(Context context, boolean isForeign) {
        this.context = context;
        // schedule replaces any running timer, so repeated start or startTimeReport calls never
        // run two loops at once.
        schedule();
    }

    public synchronized void startTimeReport(String gameEnvironment) {
        this.gameEnvironment = gameEnvironment == null ? "" : gameEnvironment;
        schedule();
    }

    public synchronized void stopTimer() {
        cancel();
        paused = false;
    }

    public synchronized void pauseTimer() {
        // Pausing with no timer running leaves paused false, so a later reStartTimeReport does
        // nothing.
        if (timer != null) {
            cancel();
            paused = true;
        }
    }

    public synchronized void reStartTimeReport() {
        if (paused) {
            paused = false;
            schedule();
        }
    }

    private void schedule() {
        cancel();
        // A cancelled Timer can't be reused, hence a new one each time. The daemon flag stops it
        // from keeping the process alive.
        timer = new Timer("analysis-report", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                send();
            }
        }, PERIOD, PERIOD);
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void send() {
        try {
            List<InternalInfo> list = DataHandler.getInstance().load(BATCH);
            if (list.isEmpty()) {
                // An empty store sends nothing, so an idle tick makes no network request.
                return;
            }
            JSONArray events = new JSONArray();
            for (InternalInfo info : list) {
                JSONObject event = new JSONObject();
                event.put("event_id", info.getEventId());
                event.put("event_label", info.getEventLabel());
                event.put("desc", info.getDescription());
                event.put("stack", info.getStack());
                event.put("extra", info.getExtra());
                event.put("time", info.time);
                events.put(event);
            }
            JSONObject body = new JSONObject();
            body.put("device_id", ToolsShaoSan.getDeviceId(context));
            body.put("game_environment", gameEnvironment);
            body.put("sdk_version", AnalysisSDK.getInstance().getVersion());
            body.put("events", events);

            // The analysis.report.url system property overrides the endpoint; otherwise a built-in
            // default is used.
            String url = System.getProperty("analysis.report.url", "https://analysis-report.vendor.example/report");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The body is written as UTF-8 to match the declared charset.
            out.write(body.toString().getBytes("utf-8"));
            out.close();
            // getResponseCode completes the request. An exception here or earlier goes to the
            // catch and leaves the events stored.
            int code = conn.getResponseCode();
            conn.disconnect();
            AnalysisLog.d(TAG, "sent " + list.size() + " events: " + code);
            // Only a 200 removes the batch. Any other status keeps the rows for the next tick.
            if (code == HttpURLConnection.HTTP_OK) {
                DataHandler.getInstance().delete(list);
            }
        } catch (Throwable e) {
            AnalysisLog.w(TAG, "send failed: " + e);
        }
    }

    /** A GET off the caller's thread; the body, or "" on failure, goes to the callback on the main thread. */
    public void httpRequest(final String url, final Map<String, String> headers, final OnHttpRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as "", so a non-200 status or any exception hands "" to the callback.
                String result = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (headers != null) {
                        // Headers are set before getResponseCode sends the request, because
                        // setting them after connecting throws.
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = read(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    AnalysisLog.w(TAG, "httpRequest failed: " + e);
                }
                final String body = result;
                // The callback always runs on the main thread, even after a failure.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(body);
                    }
                });
            }
        }, "analysis-http").start();
    }

    /**
     * Reads the whole stream in 4 KB chunks and decodes it as UTF-8 once at the end, so multi-byte
     * characters split across chunks stay intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("utf-8");
    }
}
