/*
 * Static helpers that read the device facts DeviceInfo puts into JSON, plus two SharedPreferences
 * helpers for the SDK's saved strings. No state is held here: getBattery reads
 * BatteryReceiver.level, and saved strings live in the preference file the caller names. Most
 * getters catch exceptions and fall back to "" or false. The memory, disk, resolution and
 * package-name lookups let exceptions reach the caller.
 */
package com.elvano.analysis.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elvano.analysis.AnalysisLog;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The device facts the reports carry, read from Android's own APIs, and the SDK's saved strings.
 * A fact that can't be read is "".
 */
public class Tools {

    private static final String TAG = "Tools";

    /** No advertising-id service exists here, so there is nothing to start. */
    public static void initOaid(Context context, boolean isForeign) {
        AnalysisLog.d(TAG, "initOaid: no advertising id service");
    }

    /** The device's model name; the reports send it as both device name and model. */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getFactory() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidVerion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isRootSystem() {
        // Root is judged only by whether an su file exists at one of these fixed paths.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** "WIFI", "MOBILE" and so on, or "NONE" without a connection. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, gives "NONE", while a failed lookup
            // gives "".
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            return info.getTypeName() == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details. A null versionName becomes "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Width*height in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation: 1080 wide and 2340 high gives "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static boolean isNotificationEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /** Bytes. */
    public static String getMemTotalSize(Context context) {
        return String.valueOf(memoryInfo(context).totalMem);
    }

    /** Bytes. */
    public static String getMemAvailableSize(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Bytes of the data partition. */
    public static String getRomTotalSize(Context context) {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // The long cast comes before the multiplication so large partitions don't overflow int.
        // For example, 10,000,000 blocks of 4096 bytes is 40,960,000,000, far past int's
        // 2,147,483,647.
        return String.valueOf((long) fs.getBlockCount() * fs.getBlockSize());
    }

    /** Bytes of the data partition. */
    public static String getRomAvailableSize(Context context) {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Blocks available to apps times block size, with the same long cast.
        return String.valueOf((long) fs.getAvailableBlocks() * fs.getBlockSize());
    }

    /** Percent, as BatteryReceiver last saw it. */
    public static String getBattery() {
        int level = BatteryReceiver.level;
        // -1 means no battery broadcast has arrived yet, and it becomes "".
        return level < 0 ? "" : String.valueOf(level);
    }

    /** True when a tunnel interface (tun, ppp, pptp) is up. */
    public static boolean isVpnUsed() {
        try {
            // Interfaces are judged only by name prefix and whether they are up. If listing them
            // throws, the method logs and answers false.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            AnalysisLog.w(TAG, "isVpnUsed: " + e);
        }
        return false;
    }

    public static String getSaveString(Context context, String spName, String key) {
        // A missing key reads as "", so callers treat "" as not set.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void createSaveString(Context context, String spName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so a read straight
        // after already sees the value.
        editor.apply();
    }
}
