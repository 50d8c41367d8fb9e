/*
 * Helpers used by the role requests: signing request bodies, encoding role lists, building a
 * device identifier and persisting a last-update time. completeRequest appends appId and a
 * timestamp in seconds, then computes the sign over every body parameter present at that moment,
 * so callers must add their own fields first. completeRoles turns entities into a JSON array via
 * GSConvert and Base64-encodes it without line breaks.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvano.android.framework.CryptUtils;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.gserver.GSConfig;
import com.elvano.gserver.entity.GSDBRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class GSTools {

    private static final String SHARD_NAME = "gsdkv2_t";

    /**
     * Returns the stored time, or 0 if none has been saved.
     */
    public static long getUpdateTime(Context context) {
        SharedPreferences s = context.getSharedPreferences(SHARD_NAME, Context.MODE_PRIVATE);
        return s.getLong("up_time", 0);
    }

    public static boolean saveUpdateTime(Context context, long time) {
        SharedPreferences.Editor e = context.getSharedPreferences(SHARD_NAME, Context.MODE_PRIVATE).edit();
        e.putLong("up_time", time);
        // commit writes synchronously and returns whether the write succeeded.
        return e.commit();
    }

    public static void completeRequest(RequestParams params) {
        if (params != null) {
            params.addBodyParameter("appId", GSConfig.getInstance().getAppId());
            // The timestamp is in seconds, not milliseconds: for example, 12345678 ms becomes ts
            // 12345.
            params.addBodyParameter("ts", String.valueOf(System.currentTimeMillis() / 1000L));// 时间戳
            // The sign is computed before it is added, so it never covers itself, but it does
            // cover the appId and ts just added.
            String sign = getSign(params, GSConfig.getInstance().getAppKey());
            params.addBodyParameter("sign", sign);
            params.addHeader("Accept-Encoding", "gzip");
        }
    }

    public static String completeRoles(List<GSDBRole> list) {
        String encodedRoles = null;
        if (list != null && list.size() > 0) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                a.put(GSConvert.data2Obj(list.get(i)));
            }
            encodedRoles = base64(a.toString());
        }
        return encodedRoles;
    }


    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "0_0_0";
        }
        // The result has the form imei_androidId_0, with any unavailable part replaced by 0; a
        // device without a telephony service yields 0_0_0.
        StringBuffer sb = new StringBuffer();
        String imei = "0";
        try {
            // A missing permission throws SecurityException, and that or any other failure leaves
            // imei as 0.
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w("Tools", "获取imei失败，可能是权限问题");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        sb.append(imei).append("_");

        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "0";
        }
        sb.append(androidId).append("_").append("0");

        return sb.toString();
    }


    // MD5 over the sorted "key=value" body pairs joined by '&', followed by the app key
    private static String getSign(RequestParams p, String app_key) {
        List<NameValuePair> list = p.getBodyParams();
        String sign = "";
        // With no body parameters the sign stays an empty string.
        if (list != null && list.size() > 0) {
            ArrayList<String> sl = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i).getName();
                String value = list.get(i).getValue();
                if (!TextUtils.isEmpty(key))
                    sl.add("&" + key + "=" + value);
            }
            // The &key=value strings are sorted as whole text; for example, opId=2 and gameId=7
            // give gameId=7&opId=2, which is followed by the app key before hashing.
            Collections.sort(sl);
            StringBuffer sb = new StringBuffer();
            for (String str : sl) {
                sb.append(str);
            }
            sign = sb.substring(1) + app_key;

            sign = CryptUtils.getMD5(sign);
        }
        return sign;
    }

    private static String base64(String content) {
        String encoded = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT wraps its output into lines, so removing newlines and spaces leaves one
        // continuous string for the form field.
        return encoded.replace("\n", "").replace(" ", "");
    }
}
