/*
 * Serves as the single public entry point of an analytics SDK that initializes local event
 * storage, timed reporting, device identifiers and a battery listener, then accepts events and
 * hands them to DataHandler for saving. Plain events are checked and stored at once, while
 * reportCustomData builds a long tab- and pipe-separated record from device data and a caller map
 * on a background executor. It also offers throttled network-config fetches, whose last fetch time
 * is kept in shared preferences, and an HTTP DNS lookup that returns JSON with the host and its
 * IPv4 and IPv6 lists. A shared isForeign flag, set by init, picks the endpoints for all of these.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnHttpRequestCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.BatteryReceiver;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.InternalInfo;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.internal.ToolsShaoSan;
import com.elvano.analysis.internal.executor.CustomReportExecutor;
import com.elvano.analysis.yzid.YZIDDeviceInfoReportHelper;
import com.elvano.analysis.yzid.YZIDManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisSDK {

    private final String TAG = AnalysisSDK.class.getSimpleName();

    /**
     * Starts true, so getHttpDNS takes the foreign path until init runs; note that init(Context)
     * then sets it to false, and getHttpDNS and its callbacks read it back through the singleton.
     */
    public boolean isForeign = true;

    private AnalysisSDK() {

    }

    /**
     * The holder class is only initialized when getInstance first runs, and JVM class
     * initialization runs once, so every caller shares one AnalysisSDK instance.
     */
    private static class InstanceImpl {
        private static final AnalysisSDK mInstance = new AnalysisSDK();
    }

    public static AnalysisSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    public void init(Context context) {
        this.init(context, false);
    }

    /**
     * Initializes storage first, then reporting, OAID, the battery receiver and finally the YZID
     * manager and its device-info reporter, all with the application context; a null context, or
     * one with no application context, stops here after a warning and nothing is set up.
     */
    public void init(Context context, boolean isForeign) {
        AnalysisLog.initAdLog(context);
        AnalysisLog.i(TAG, "init");
        // 判断用户输入
        if (context == null) {
            // context为空失败
            AnalysisLog.w(TAG, "init context is null, failed");
            return;
        }
        // Swapping to the application context keeps the long-lived handlers and the registered
        // receiver from holding an Activity.
        context = context.getApplicationContext();
        if (context == null) {
            // ApplicationContext为空失败
            AnalysisLog.w(TAG, "init ApplicationContext is null, failed");
            return;
        }
        // Set before any handler starts so that the DataHandler, ReportHandler, OAID and YZID
        // setup and later DNS calls all see the same value.
        this.isForeign = isForeign;
        //初始化数据存储
        AnalysisLog.d("result", "初始化数据存储");
        DataHandler.getInstance().init(context,isForeign);
        AnalysisLog.d("result", "初始化数据上报");
        ReportHandler.getInstance().start(context,isForeign);
        Tools.initOaid(context,isForeign);
        AnalysisLog.d("result", "动态注册电量广播");
        // Each call to init registers another BatteryReceiver instance for the sticky
        // battery-changed broadcast.
        context.registerReceiver(new BatteryReceiver(),
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        AnalysisLog.d("result", "*********************************");
        AnalysisLog.d("result", "*         " + getVersion() + "        *");
        AnalysisLog.d("result", "*********************************");

        YZIDManager.getInstance().init(context,isForeign);
        YZIDDeviceInfoReportHelper.getInstance().start(context);
    }

    /**
     * 开启定时上传
     */
    public void startTimerReport(String gameEnvironment) {
        // Timer control is passed straight to ReportHandler; gameEnvironment is forwarded
        // unchanged and not checked here.
        ReportHandler.getInstance().startTimeReport(gameEnvironment);
    }

    /**
     * 关闭定时上传
     */
    public void stopTimerReport() {
        ReportHandler.getInstance().stopTimer();
    }

    /**
     * 暂停定时上报
     */
    public void pauseTimerReport() {
        ReportHandler.getInstance().pauseTimer();
    }

    /**
     * 恢复定时上报
     */
    public void resumeTimerReport() {
        // Resume maps to ReportHandler.reStartTimeReport, which restarts without a new
        // gameEnvironment argument, so it pairs with pauseTimerReport after startTimerReport.
        ReportHandler.getInstance().reStartTimeReport();
    }

    /**
     * 提交事件
     *
     * @param eventId    事件编码
     * @param eventLabel 事件名称
     * @param desc       事件描述
     * @param stack      堆栈信息
     */
    public boolean reportEvent(String eventId, String eventLabel, String desc, String stack, String extra) {
        AnalysisLog.i(TAG, "reportEvent");
        AnalysisLog.v(TAG,
                "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + desc + "\nstack=" + stack + "\nextend=" + extra);

        // Label is checked before id, so when both are empty only the label warning is logged; in
        // either case nothing is stored and false is returned.
        if (TextUtils.isEmpty(eventLabel)) {
            AnalysisLog.w(TAG, "eventLabel is empty, report failed");
            return false;
        }
        if (TextUtils.isEmpty(eventId)) {
            AnalysisLog.w(TAG, "eventId is empty, report failed");
            return false;
        }
        // Optional fields are turned into empty strings so the stored InternalInfo never carries
        // null desc, stack or extra.
        if (desc == null) {
            desc = "";
        }
        if (stack == null) {
            stack = "";
        }
        if (extra == null) {
            extra = "";
        }
        InternalInfo info = new InternalInfo();
        info.setEventLabel(eventLabel);
        info.setEventId(eventId);
        info.setDescription(desc);
        info.setStack(stack);
        info.setExtra(extra);
        // True only means the record was passed to DataHandler for saving, not that it was
        // uploaded.
        DataHandler.getInstance().save(info);
        return true;
    }

    public boolean reportEvent(String eventId, String eventLabel, String extra) {
        AnalysisLog.i(TAG, "reportEvent");
        AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\nextend=" + extra);

        if (TextUtils.isEmpty(eventLabel)) {
            AnalysisLog.w(TAG, "eventLabel is empty, report failed");
            return false;
        }
        // Unlike the five-argument overload, extra is defaulted before the id check, and
        // description and stack are always stored as empty strings.
        if (extra == null) {
            extra = "";
        }
        if (TextUtils.isEmpty(eventId)) {
            AnalysisLog.w(TAG, "eventId is empty, report failed");
            return false;
        }

        InternalInfo info = new InternalInfo();
        info.setEventLabel(eventLabel);
        info.setEventId(eventId);
        info.setExtra(extra);
        info.setDescription("");
        info.setStack("");
        DataHandler.getInstance().save(info);
        return true;
    }


    /**
     * Created lazily on the first reportCustomData call and reused for every later call.
     */
    private Executor customReportExecutor;

    /**
     * Returns at once; all validation and record building run on customReportExecutor, so failures
     * such as an empty label, id, game_id or eventname, or a null extra, only show up as log
     * warnings and nothing is saved.
     */
    public void reportCustomData(final Context context, final String eventId, final String eventLabel, String desc, String stack, final Map<String, String> extra) {
        if (customReportExecutor == null) {
            customReportExecutor = new CustomReportExecutor();
        }
        // desc and stack are normalized on the caller thread and copied into final locals because
        // the anonymous Runnable can only capture effectively final values.
        desc = (desc == null) ? "" : desc;
        stack = (stack == null) ? "" : stack;
        final String descCopy = desc;
        final String stackFinal = stack;
        customReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnalysisLog.i(TAG, "reportCustomData");
                AnalysisLog.v(TAG,
                        "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + descCopy + "\nstack=" + stackFinal);

                if (TextUtils.isEmpty(eventLabel)) {
                    AnalysisLog.w(TAG, "eventLabel is empty, report failed");
                    return;
                }
                if (TextUtils.isEmpty(eventId)) {
                    AnalysisLog.w(TAG, "eventId is empty, report failed");
                    return;
                }
                if (extra == null) {
                    AnalysisLog.w(TAG, "extra is null, report failed");
                    return;
                }

                // Two placeholders form the prefix before the tab, and six groups of ten fields
                // follow, joined by pipes, for 62 placeholders in all; the argument list below
                // must stay in the same order and count, or String.format throws or shifts fields.
                String rawFormat = "plat_%s_%s"
                        + "\t"
                        + "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                        + "|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                        + "|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                        + "|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                        + "|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s"
                        + "|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s";

                // game_id and eventname are the only required map keys; each is used twice, in the
                // prefix as game_id then eventname, and again as the first two pipe fields in the
                // reverse order.
                String game_id = extra.get("game_id");
                if (TextUtils.isEmpty(game_id)) {
                    AnalysisLog.w(TAG, "gameId is null, report failed");
                    return;
                }
                String eventname = extra.get("eventname");
                if (TextUtils.isEmpty(eventname)) {
                    AnalysisLog.w(TAG, "eventName is null, report failed");
                    return;
                }

                // Two times are recorded: a local wall-clock string in the default timezone and
                // Unix seconds, for example 12345678 ms gives "12345".
                final Date currentTime = new Date();
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String createTimeLocal = formatter.format(currentTime);

                final String createTime = String.valueOf(System.currentTimeMillis() / 1000);
                // The short display name ignores daylight saving because of the false argument.
                final String platminiTimezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                final String deviceId = ToolsShaoSan.getDeviceId(context);
                final String deviceName = Tools.getModel();
                String is_jailbreak;
                // Boolean device checks are flattened to "1" or "0" so each field stays a single
                // token in the pipe list.
                if(Tools.isRootSystem())
                    is_jailbreak = "1";
                else
                    is_jailbreak = "0";


                final String netType = Tools.getNetworkType(context);
                final String carrier = Tools.getNetOperator(context);
                final String os = Tools.getAndroidVerion();
                final String packageName = Tools.getPackageName(context);
                final String version = Tools.getVersionName(context);
                final String model = Tools.getModel();
                final String manufacturer = Tools.getFactory();
                final String language = Tools.getLanguage();
                final String phone_number = Tools.getPhoneNumber(context);
                final String screen_dpi = Tools.getResolution(context);
                String notification_switch;
                if(Tools.isNotificationEnabled(context))
                    notification_switch = "1";
                else
                    notification_switch = "0";
                final String total_mem_size = Tools.getMemTotalSize(context);
                final String availabel_mem_size = Tools.getMemAvailableSize(context);
                final String total_disk_size = Tools.getRomTotalSize(context);
                final String availabel_disk_size = Tools.getRomAvailableSize(context);
                final String battery_remain = Tools.getBattery();

                String vpn_switch;
                if(Tools.isVpnUsed())
                    vpn_switch ="1";
                else
                    vpn_switch ="0";

                // client_ip falls back to an empty string and channel_id to "0" when missing or
                // empty.
                String client_ip = extra.get("client_ip");
                if (TextUtils.isEmpty(client_ip)) {
                    client_ip = "";
                }
                final String country = context.getResources().getConfiguration().locale.getCountry();

                String channel_id = extra.get("channel_id");
                if (TextUtils.isEmpty(channel_id)) {
                    channel_id = "0";
                }
                // game_ver and bundle_id repeat version and packageName, so those values appear
                // twice in the record.
                String game_ver = version;
                String bundle_id = packageName;
                // These keys have no fallback; a missing key is formatted by String.format as the
                // text "null" in its field.
                String op_id = extra.get("opid");
                String opgame_id = extra.get("opgameid");
                String server_id = extra.get("server_id");
                String server_type = extra.get("server_type");

                String account = extra.get("account");
                String account_regtime = extra.get("account_register_time");
                String account_first_ingame_time = extra.get("account_first_ingame_time");
                String role_id = extra.get("role_id");
                String role_name = extra.get("role_name");
                String level = extra.get("level");
                String vip_level = extra.get("vip_level");
                String role_regtime = extra.get("role_register_time");
                String role_power = extra.get("role_power");
                String role_union_id = extra.get("role_union_id");
                String role_paid = extra.get("role_paid");
                String role_type = extra.get("role_type");
                final String ad_user = extra.get("ad_user");
                String extra_eventId = extra.get("extra_event_id");
                String loading_step = extra.get("loading_step");
                String is_key_loading_step = extra.get("is_key_loading_step");

                String extra_1 = extra.get("extra_1");
                String extra_2 = extra.get("extra_2");
                String extra_3 = extra.get("extra_3");
                String extra_4 = extra.get("extra_4");
                String extra_5 = extra.get("extra_5");
                // Only extra_6 to extra_10 fall back to empty strings; extra_1 to extra_5 behave
                // like the keys above.
                String extra_6 = (extra.get("extra_6") == null) ? "" : extra.get("extra_6");
                String extra_7 = (extra.get("extra_7") == null) ? "" : extra.get("extra_7");
                String extra_8 = (extra.get("extra_8") == null) ? "" : extra.get("extra_8");
                String extra_9 = (extra.get("extra_9") == null) ? "" : extra.get("extra_9");
                String extra_10 = (extra.get("extra_10") == null) ? "" : extra.get("extra_10");

                // Values containing a pipe or tab are inserted as is, so they would add extra
                // separators to the record.
                String extraString = String.format(rawFormat,
                        game_id, eventname,
                        eventname, game_id, createTimeLocal, createTime, platminiTimezone, deviceId, deviceName, is_jailbreak,
                        netType, carrier, os, packageName, version, model, manufacturer, phone_number, screen_dpi, notification_switch,
                        total_mem_size, availabel_mem_size, total_disk_size, availabel_disk_size, battery_remain, vpn_switch, client_ip, country, language, channel_id,
                        game_ver, bundle_id, op_id, opgame_id, server_id, server_type, account, account_regtime, account_first_ingame_time, role_id,
                        role_name, level, vip_level, role_regtime, role_power, role_union_id, role_paid, role_type, ad_user, extra_eventId,
                        loading_step, is_key_loading_step, extra_1, extra_2, extra_3, extra_4, extra_5, extra_6, extra_7, extra_8,
                        extra_9, extra_10);

                // The built record goes in the extra slot, and label, id, desc and stack are
                // stored next to it, the same as with reportEvent.
                InternalInfo info = new InternalInfo();
                info.setEventLabel(eventLabel);
                info.setEventId(eventId);
                info.setDescription(descCopy);
                info.setStack(stackFinal);
                info.setExtra(extraString);
                DataHandler.getInstance().save(info);

            }
        });
    }

    /**
     * 切换存储方式
     */
    public boolean setLogSendInterval() {
        AnalysisLog.i(TAG, "setLogSendInterval");
        return true;
    }


    /**
     * Toggles the static AnalysisLog.allowLog flag, which applies to every AnalysisLog caller, not
     * only this instance.
     */
    public boolean setLogEnabled(boolean log) {
        AnalysisLog.i(TAG, "setLogEnabled");
        AnalysisLog.allowLog = log;
        return true;
    }

    /**
     * Also printed in the banner at the end of init.
     */
    public String getVersion() {
        return "2.3.5";
    }



    public String getDeviceInfo(Context context) {
        return DeviceInfo.getInstance().toJson(context);
    }

    public String getDeviceInfo2(Context context) {
        return DeviceInfo.getInstance().toJson2(context);
    }
    public String getDeviceInfoForNetwork(Context context) {
        return DeviceInfo.getInstance().toJsonNetData(context);
    }

    //获取服务配置
    public void getNetWorkConfig(final Context context, String api, String timeInterval, OnNetConfigCallback onResult) {
        // The last fetch time is kept in the "analysis_sp_name" preferences under "timeInterval",
        // the same key getNewNetWorkConfig uses, so a fetch through either method restarts the
        // wait for both.
        try {
            //判断之前是否获取过服务配置
            if (!TextUtils.isEmpty(timeInterval)
                    && !TextUtils.isEmpty(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {
                AnalysisLog.d(TAG, "timeInterval===非第一次获取网络");
                // timeInterval is read as minutes: "30" gives 30 * 60 * 1000 = 1,800,000 ms, and
                // the config is fetched again only when more than that has passed since the saved
                // time.
                long currentTime = System.currentTimeMillis();
                long sendTime = Long.parseLong(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"));
                if ((currentTime - sendTime) > Long.parseLong(timeInterval) * 60 * 1000) {
                    // The new time is saved before the request is made, so a failed fetch still
                    // starts a new wait.
                    Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(currentTime));
                    DeviceInfo.getInstance().getNetWorkConfig(context, api, onResult);    //获取服务配置
                } else {
                    AnalysisLog.d(TAG, "timeInterval===未到上报时间间隔");
                }
            } else {
                AnalysisLog.d(TAG, "timeInterval===第一次获取网络或者timeInterval为空");
                // With no saved time, or an empty timeInterval, the method always fetches and
                // records the current time.
                Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(System.currentTimeMillis()));
                DeviceInfo.getInstance().getNetWorkConfig(context, api, onResult);    //获取服务配置
            }
        } catch (Exception ex) {
            // A non-numeric timeInterval or saved value throws NumberFormatException here, which
            // is only printed, and then no fetch happens.
            ex.printStackTrace();
        }
    }

    //获取新的服务配置
    public void getNewNetWorkConfig(final Context context, String api, String timeInterval, OnNewNetConfigCallback onResult) {
        // Same throttle as getNetWorkConfig, sharing its preference key, but it calls the
        // new-config request with an OnNewNetConfigCallback.
        try {
            //判断之前是否获取过服务配置
            if (!TextUtils.isEmpty(timeInterval)
                    && !TextUtils.isEmpty(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {
                AnalysisLog.d(TAG, "timeInterval===非第一次获取网络");
                long currentTime = System.currentTimeMillis();
                long sendTime = Long.parseLong(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"));
                // Example: with a saved time 10 minutes old and timeInterval "5", 600,000 >
                // 300,000, so the fetch runs and the saved time is reset.
                if ((currentTime - sendTime) > Long.parseLong(timeInterval) * 60 * 1000) {
                    Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(currentTime));
                    DeviceInfo.getInstance().getNewNetWorkConfig(context, api, onResult);    //获取服务配置
                } else {
                    AnalysisLog.d(TAG, "timeInterval===未到上报时间间隔");
                }
            } else {
                AnalysisLog.d(TAG, "timeInterval===第一次获取网络或者timeInterval为空");
                Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(System.currentTimeMillis()));
                DeviceInfo.getInstance().getNewNetWorkConfig(context, api, onResult);    //获取服务配置
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取HttpDNS
     *
     * @param host   域名
     * @param result 返回地址
     */
    public void getHttpDNS(String host, OnHttpDnsCallback result) {
        // The callback gets a JSON string {"host", "ipv4", "ipv6"}; the foreign path does an A
        // lookup and then hands off to getHttpDNSV6, which delivers the result, while the domestic
        // path sends an encrypted name and delivers the IPv4 list itself.
        AnalysisLog.i(TAG, "getHttpDNS  host:" + host);
        String url = "";
        Map<String, String> header = new HashMap<String, String>();
        // The endpoint can be overridden through system properties; the foreign request adds a
        // Host header so the resolver sees its service name.
        if (AnalysisSDK.getInstance().isForeign) {
            url = System.getProperty("analysis.dns.url", "https://8.8.8.8/resolve") + "?name=" + host + "&type=A";
            header.put("Host", "dns.google");
        } else {
            // The domestic service gets the host DES-encrypted and hex-encoded; if encryption
            // fails, encryptStr returns "" and an empty name is sent.
            String enHost = encryptStr(host);
            url = System.getProperty("analysis.dns.cn.url", "http://119.29.29.29/d") + "?dn=" + enHost + "&id=YOUR_APP_ID";
        }
        try {
            // The result object is built with empty arrays first, so every later failure path can
            // still answer with the host and empty lists.
            JSONObject tmpHost = new JSONObject();
            JSONArray tmpIpv4 = new JSONArray();
            JSONArray tmpIpv6 = new JSONArray();
            tmpHost.put("host", host);
            tmpHost.put("ipv4", tmpIpv4);
            tmpHost.put("ipv6", tmpIpv6);
            ReportHandler.getInstance().httpRequest(url, header,
                    new OnHttpRequestCallback() {
                        @Override
                        public void onResult(String param) {
                            AnalysisLog.i(TAG, "getHttpDNS  onResult:" + param);
                            try {
                                // The branch is chosen again when the response arrives, by reading
                                // isForeign at that moment.
                                if (AnalysisSDK.getInstance().isForeign) {
                                    JSONObject tmpObj = new JSONObject(param);
                                    // Only entries with type 1, the A records the query asked for,
                                    // are added; any parse failure, including a missing Answer
                                    // array, lands in the catch below.
                                    JSONArray tmpAnswer = tmpObj.optJSONArray("Answer");
                                    for (int i = 0; i < tmpAnswer.length(); i++) {
                                        JSONObject tmpData = tmpAnswer.optJSONObject(i);
                                        if (tmpData.optInt("type") == 1) {
                                            String newHost = tmpData.optString("data");
                                            AnalysisLog.i(TAG, "getHttpDNS  new host:" + newHost);
                                            tmpIpv4.put(newHost);
                                        }
                                    }
                                    tmpHost.put("ipv4", tmpIpv4);
                                    // The IPv6 lookup reuses the same result object and delivers
                                    // the final callback, so the foreign path answers only after
                                    // both requests.
                                    getHttpDNSV6(host, tmpIpv6, tmpHost, result);
                                } else {
                                    // An empty response or a failed decryption gives the host with
                                    // empty lists.
                                    if (param.isEmpty()) {
                                        result.onResult(tmpHost.toString());
                                    } else {
                                        String tmpIpResult = decryprStr(param);
                                        if (tmpIpResult.isEmpty()) {
                                            result.onResult(tmpHost.toString());
                                        } else {
                                            // The decrypted text is a ';'-separated list; each
                                            // piece becomes one ipv4 entry, so two pieces give a
                                            // two-element array.
                                            String[] tmpArray = tmpIpResult.split(";");
                                            for (String ip : tmpArray) {
                                                tmpIpv4.put(ip);
                                            }
                                            tmpHost.put("ipv4", tmpIpv4);
                                            result.onResult(tmpHost.toString());
                                        }
                                    }
                                }
                            } catch (Throwable ex) {
                                AnalysisLog.i(TAG, "getHttpDNS  error");
                                ex.printStackTrace();
                                // After a failure the foreign path still tries the IPv6 lookup
                                // with whatever IPv4 entries were already added.
                                if (AnalysisSDK.getInstance().isForeign) {
                                    getHttpDNSV6(host, tmpIpv6, tmpHost, result);
                                } else {
                                    result.onResult(tmpHost.toString());
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            // If building the initial JSON fails, no request is sent and a fresh object with empty
            // lists is returned instead.
            try {
                JSONObject tmpHost = new JSONObject();
                JSONArray tmpIpv4 = new JSONArray();
                JSONArray tmpIpv6 = new JSONArray();
                tmpHost.put("host", host);
                tmpHost.put("ipv4", tmpIpv4);
                tmpHost.put("ipv6", tmpIpv6);
                result.onResult(tmpHost.toString());
            } catch (Throwable ex) {

            }
            e.printStackTrace();
        }
    }


    /**
     * 获取HttpDNSv6
     *
     * @param host   域名
     * @param tmpIpv6 IPv6数组
     * @param tmpHost 返回Host
     * @param result 返回地址
     */
    private void getHttpDNSV6(String host, JSONArray tmpIpv6, JSONObject tmpHost, OnHttpDnsCallback result) {
        // Fills tmpIpv6 inside the tmpHost object passed in from getHttpDNS and always answers the
        // callback, whether the request succeeds or fails.
        AnalysisLog.i(TAG, "getHttpDNSV6  host:" + host);
        try {
            // The endpoint can be overridden through the "analysis.dns6.url" system property; the
            // query asks for AAAA records.
            String url = System.getProperty("analysis.dns6.url", "https://[2001:4860:4860::8888]/resolve") + "?name=" + host + "&type=AAAA";
            Map<String, String> header = new HashMap<String, String>();
            header.put("Host", "dns.google");
            ReportHandler.getInstance().httpRequest(url, header, new OnHttpRequestCallback() {
                @Override
                public void onResult(String param) {
                    AnalysisLog.i(TAG, "getHttpDNSV6  onResult:" + param);
                    try {
                        JSONObject tmpObj = new JSONObject(param);
                        JSONArray tmpAnswer = tmpObj.optJSONArray("Answer");
                        for (int i = 0; i < tmpAnswer.length(); i++) {
                            JSONObject tmpData = tmpAnswer.optJSONObject(i);
                            // Type 28 entries match the AAAA query; other answer types are
                            // skipped.
                            if (tmpData.optInt("type") == 28) {
                                String newHost = tmpData.optString("data");
                                AnalysisLog.i(TAG, "getHttpDNSv6  new host:" + newHost);
                                tmpIpv6.put(newHost);
                            }
                        }
                        tmpHost.put("ipv6", tmpIpv6);
                        result.onResult(tmpHost.toString());
                    } catch (Exception e) {
                        AnalysisLog.i(TAG, "getHttpDNSV6  error");
                        // On a parse error the IPv4 results already in tmpHost are still returned
                        // with an empty or partial ipv6 list.
                        result.onResult(tmpHost.toString());
                    }
                }
            });
        } catch (Throwable ex) {
            result.onResult(tmpHost.toString());
        }
    }

    /**
     * Encrypts the UTF-8 bytes with DES in ECB mode with PKCS5 padding and hex-encodes them with
     * parseByte2HexStr; any exception is printed and "" is returned.
     */
    private String encryptStr(String src) {
        String key = "YOUR_DES_KEY";
        String result = "";
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            result = parseByte2HexStr(cipher.doFinal(src.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses encryptStr: hex-decodes, decrypts and builds a String with the platform default
     * charset; any failure returns "", which the DNS callback treats as no result.
     */
    private String decryprStr(String value) {
        String key = "YOUR_DES_KEY";
        String result = "";
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            result = new String(cipher.doFinal(parseHexStr2Byte(value)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 将十六进制的字符串转换成字节数组
    public static byte[] parseHexStr2Byte(String hexStr) {
        // Empty input returns null rather than an empty array.
        if (hexStr.length() < 1)
            return null;
        // Each two characters make one byte, so an odd trailing character is ignored; a non-hex
        // character throws NumberFormatException.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
                    16);
            // Example: "0aff" gives 0*16+10 = 10 and 15*16+15 = 255, stored as the bytes 0x0a and
            // (byte)0xff.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    // 将字节数组转换成十六进制字符串
    public static String parseByte2HexStr(byte buf[]) {
        // Produces two lowercase hex digits per byte, so the output is always twice the input
        // length.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // The 0xFF mask turns a negative byte into 0 to 255: byte -1 gives "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            // Single-digit results get a leading zero, so byte 10 gives "0a", which keeps
            // parseHexStr2Byte's two-character pairs lined up.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
