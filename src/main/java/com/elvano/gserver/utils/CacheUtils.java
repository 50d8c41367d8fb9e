/*
 * Caches server-list responses in the local database and replays them to a callback. Writing and
 * reading share one key: the MD5 of a JSON object built from the game, operator, page and
 * returned-JSON parameters. That key is stored as the row's tag and looked up through GSDBUtil.
 * The cached response is serialized to JSON and Base64-encoded on save, then decoded and parsed
 * back on read. It is handed back only while fresh or when the network call has failed.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.entity.GSDBServerResult;
import com.elvano.gserver.entity.GSRespServerResult;

import java.util.List;

import org.json.JSONObject;

/**
 * 缓存的工具类
 */
public class CacheUtils {

    /**
     * 保存数据到数据库
     *
     * @param context     上下文句柄
     * @param gameId      游戏唯一标识
     * @param opId        运营商标记唯一标识
     * @param opGameId    运营商平台唯一标识
     * @param pageSize    每页返回的服务器个数
     * @param pageNo      第几页服务器
     * @param backJson    返回的json
     * @param httpBackObj 需要缓存到数据库的对象
     */
    public static void saveGSRespServerResult(Context context, String gameId, String opId, String opGameId, int pageSize, int pageNo, String backJson, GSRespServerResult httpBackObj) {
        // The response is stored as Base64 of its JSON text, so isCallBackData must decode it
        // before parsing.
        String resultNotNull = JsonUtils.toJSONString(httpBackObj);
        resultNotNull = Base64.encodeToString(resultNotNull.getBytes(), Base64.DEFAULT);

        if (TextUtils.isEmpty(resultNotNull)) {
            LogUtils.w("saveGSRespServerResult,保存数据的时候转化出错，获取的为空");
            return;
        }

        //获取md5的值
        String md5Str;
        try {
            // The key fields and their insertion order must match isCallBackData exactly; any
            // difference yields a different MD5 and the cached row is never found again.
            JSONObject tmp = new JSONObject();
            tmp.put("gameId", gameId);
            tmp.put("opId", opId);
            tmp.put("opGameId", opGameId);
            tmp.put("pageSize", pageSize);
            tmp.put("pageNo", pageNo);
            tmp.put("backJson", backJson);
            md5Str = Md5.getMD5(tmp.toString());

            if (TextUtils.isEmpty(md5Str)) {
                LogUtils.w("saveGSRespServerResult,获取md5的为空");
                return;
            }
        } catch (Exception e) {
            LogUtils.w("saveGSRespServerResult,获取MD5值出错\n" + Log.getStackTraceString(e));
            return;
        }

        // The save time recorded here is what isCallBackData measures its 10-second freshness
        // window from.
        GSDBServerResult dbResult = new GSDBServerResult();
        dbResult.setResult(resultNotNull);
        dbResult.setResultTime(System.currentTimeMillis());
        dbResult.setTag(md5Str);

        GSDBUtil instance = GSDBUtil.getInstance(context);
        instance.saveOrUpdateServerResult(dbResult, context);
    }

    /**
     * 判断是否需要返回数据
     *
     * @param context      上下文
     * @param gameId       游戏唯一标识
     * @param opId         运营商标记唯一标识
     * @param opGameId     运营商记录游戏唯一标识
     * @param pageSize     每页的数目
     * @param pageNo       页码
     * @param returnJson   返回的json字符串
     * @param callBack     返回给用户的对象
     * @param isHttpFailed 网络请求是否出错
     */
    public static boolean isCallBackData(Context context, String gameId, String opId, String opGameId, int pageSize, int pageNo, String returnJson, GServerCallBack callBack, boolean isHttpFailed) {
        //获取md5的值
        String md5Str;
        // Rebuilds the same key as saveGSRespServerResult; returning false on any failure tells
        // the caller that no cached data was delivered.
        try {
            JSONObject tmp = new JSONObject();
            tmp.put("gameId", gameId);
            tmp.put("opId", opId);
            tmp.put("opGameId", opGameId);
            tmp.put("pageSize", pageSize);
            tmp.put("pageNo", pageNo);
            tmp.put("backJson", returnJson);
            md5Str = Md5.getMD5(tmp.toString());
            if (TextUtils.isEmpty(md5Str)) {
                LogUtils.w("isCallBackData,获取md5的为空");
                return false;
            }
        } catch (Exception e) {
            LogUtils.w("isCallBackData,获取MD5值出错\n" + Log.getStackTraceString(e));
            return false;
        }

        //查询数据库
        GSDBUtil instance = GSDBUtil.getInstance(context);
        GSDBServerResult sResult = instance.queryServerResult(md5Str);
        if (sResult == null) {
            LogUtils.w("isCallBackData,查询数据库获取的对象为空");
            return false;
        } else {
            //判断本地缓存数据时间
            long resultTime = sResult.getResultTime();
            long now = System.currentTimeMillis(); //当前时间
            // Cached data is served if it is under 10000 ms old or if the request failed. For
            // example, data saved at 5000 and checked at 12000 is 7000 ms old, so it is served; a
            // check at 16000 gives 11000 ms, so it is served only when isHttpFailed is true.
            if ((now - resultTime < 10000) || isHttpFailed) {//10s内，或者网络访问出错
                String rJson = new String(Base64.decode(sResult.getResult(), Base64.DEFAULT)); //缓存的数据
                GSRespServerResult resp = string2GSRespServerResult(rJson);
                if (resp != null) {
                    List<String> tLists = resp.getData().getList();
                    // The callback receives the total count and the page's list from the cached
                    // response, and true tells the caller the result was already delivered.
                    callBack.onSuccess(resp.getData().getTotalCount(), tLists);
                    return true;
                } else {
                    LogUtils.w("isCallBackData,数据库对象转化为请求返回对象异常，返回为空");
                    return false;
                }
            } else {
                LogUtils.w("isCallBackData,查询数据库获取的对象缓存对象大于10s");
                return false;
            }
        }
    }

    /**
     * 将json字符串转化为GSRespServerResult对象
     *
     * @param jsonStr 缓存的数据
     */
    public static GSRespServerResult string2GSRespServerResult(String jsonStr) {
        GSRespServerResult resp;
        try {
            // Any parse exception is logged and turned into null, which isCallBackData treats as a
            // cache miss.
            resp = JsonUtils.parseObject(jsonStr, GSRespServerResult.class);
        } catch (Exception e) {
            LogUtils.w("string2GSRespServerResult,转换出错\n" + Log.getStackTraceString(e));
            resp = null;
        }
        return resp;
    }
}
