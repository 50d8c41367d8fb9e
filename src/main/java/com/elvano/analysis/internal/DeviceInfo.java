/*
 * Builds the JSON device descriptions the SDK reports, and runs two network probes. base collects
 * the fixed identity fields. toJson returns them alone, toJson2 adds the live state from Tools,
 * and toJsonNetData builds a smaller set with a seconds timestamp. getNetWorkConfig hands a GET to
 * ReportHandler.httpRequest, while getNewNetWorkConfig resolves and probes a host on its own
 * thread. Both answer on the main thread.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.callback.OnHttpRequestCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's facts as JSON, and the network checks the network report carries.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";
    /**
     * Milliseconds that isReachable may wait for the host.
     */
    private static final int REACH_TIMEOUT = 3000;

    private static class InstanceImpl {
        private static final DeviceInfo mInstance = new DeviceInfo();
    }

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return InstanceImpl.mInstance;
    }

    /** Who the device is: id, model, system, app, language. */
    public String toJson(Context context) {
        try {
            return base(context).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** toJson with the device's present state: network, memory, disk, battery. */
    public String toJson2(Context context) {
        try {
            JSONObject obj = base(context);
            // Fields added after base are read at call time, so they describe that moment. battery
            // is "" until BatteryReceiver has seen a broadcast.
            obj.put("net_type", Tools.getNetworkType(context));
            obj.put("carrier", Tools.getNetOperator(context));
            obj.put("vpn", Tools.isVpnUsed() ? "1" : "0");
            obj.put("total_mem_size", Tools.getMemTotalSize(context));
            obj.put("available_mem_size", Tools.getMemAvailableSize(context));
            obj.put("total_disk_size", Tools.getRomTotalSize(context));
            obj.put("available_disk_size", Tools.getRomAvailableSize(context));
            obj.put("battery", Tools.getBattery());
            obj.put("notification", Tools.isNotificationEnabled(context) ? "1" : "0");
            return obj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The facts the network report carries. */
    public String toJsonNetData(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("device_id", ToolsShaoSan.getDeviceId(context));
            obj.put("model", Tools.getModel());
            obj.put("os", Tools.getAndroidVerion());
            obj.put("version", Tools.getVersionName(context));
            obj.put("net_type", Tools.getNetworkType(context));
            obj.put("carrier", Tools.getNetOperator(context));
            obj.put("vpn", Tools.isVpnUsed() ? "1" : "0");
            // Unix seconds as a string: 1700000000123 ms becomes "1700000000".
            obj.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            return obj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private JSONObject base(Context context) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("device_id", ToolsShaoSan.getDeviceId(context));
        obj.put("model", Tools.getModel());
        obj.put("manufacturer", Tools.getFactory());
        obj.put("os", Tools.getAndroidVerion());
        obj.put("package_name", Tools.getPackageName(context));
        obj.put("version", Tools.getVersionName(context));
        obj.put("language", Tools.getLanguage());
        // Country comes from the app's resource configuration, not Locale.getDefault, and is ""
        // when the locale has no region.
        obj.put("country", context.getResources().getConfiguration().locale.getCountry());
        obj.put("resolution", Tools.getResolution(context));
        obj.put("is_root", Tools.isRootSystem() ? "1" : "0");
        return obj;
    }

    /** Fetches the service configuration at api; its body (or "") goes to the callback. */
    public void getNetWorkConfig(Context context, String api, final OnNetConfigCallback callback) {
        // No headers are sent. Any failure or non-200 status reaches the callback as "".
        ReportHandler.getInstance().httpRequest(api, new HashMap<String, String>(), new OnHttpRequestCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Off the caller's thread, resolves host and tries to reach it; the ping info (host, ip,
     * reachable, dns_ms, time_ms) goes to the callback on the main thread.
     */
    public void getNewNetWorkConfig(Context context, final String host, final OnNewNetConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ping = new JSONObject();
                try {
                    // Defaults are written first, so a failure at any later step still gives JSON
                    // with the host, an empty ip and reachable false.
                    ping.put("host", host == null ? "" : host);
                    ping.put("ip", "");
                    ping.put("reachable", false);
                    long start = System.currentTimeMillis();
                    // A null or empty host skips the probe and returns only those defaults,
                    // without dns_ms or time_ms.
                    if (host != null && host.length() > 0) {
                        // May throw for an unknown host. The catch below keeps whatever fields
                        // were already set.
                        InetAddress address = InetAddress.getByName(host);
                        long resolved = System.currentTimeMillis();
                        ping.put("ip", address.getHostAddress());
                        // DNS time in ms: a start at 1000 and resolution at 1042 gives 42.
                        ping.put("dns_ms", resolved - start);
                        // isReachable blocks for up to REACH_TIMEOUT when the host doesn't answer.
                        ping.put("reachable", address.isReachable(REACH_TIMEOUT));
                        // time_ms covers only the reachability check, measured from the end of
                        // resolution.
                        ping.put("time_ms", System.currentTimeMillis() - resolved);
                    }
                } catch (Exception e) {
                    AnalysisLog.w(TAG, "getNewNetWorkConfig: " + e);
                }
                final String result = ping.toString();
                // Posting to the main looper puts the callback on the UI thread. result is a final
                // local so the inner Runnable can capture it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "analysis-ping").start();
    }
}
