/*
 * Connects game calls, passed as maps of loosely typed values, to the H5SDK web page singleton,
 * and sends the page's events back to the game. openH5View checks the activity and URL, gathers
 * ticket, server, role and configured game values into a string map, and opens the page on the UI
 * thread. The pay, common and close methods do not act at once; each registers a callback with
 * H5SDK. When the page fires a callback, a JSON result with code 1 goes to H5Module's
 * OnModuleListener under the module name "h5sdk". callH5APIForOderID and callH5APIForCommon carry
 * the game's answers back to the page.
 */
package com.elvano.bcore.module.h5;

import android.app.Activity;
import android.text.TextUtils;

import com.mellerel.openapi.MelleRel;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.StringUtil;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5sdk SDK业务类 <br>
 * <br>
 * 提供所有的对外接口方法
 */
public class H5SDKHandler
{
    /**
     * Holder class whose static field is created by the JVM only when getInstance first touches
     * it, so the single instance is built lazily under the class-initialization lock with no
     * explicit synchronization.
     */
    private static class InstanceImpl
    {
        private static final H5SDKHandler mInstance = new H5SDKHandler();
    }

    /**
     * 获取单例实例
     */
    public static final H5SDKHandler getInstance()
    {
        return InstanceImpl.mInstance;
    }

    /**
     * 打开H5窗口
     * 
     * @param map 打开页面所需的参数
     */
    public void openH5View(Map<String, Object> map)
    {
        // A null map ends the call with only a warning, so the page is never opened.
        if (map == null)
        {
            BCoreLog.w("H5SDKHandler:openH5View|Map参数为空");
            return;
        }
        // The activity is needed both to post work to the UI thread and as the host passed to
        // H5SDK, so without it nothing can be opened.
        final Activity activity = H5Module.getInstance().getActivity();

        if (activity == null)
        {
            BCoreLog.w("H5SDKHandler:openH5View|activity为空");
            return;
        }

        // 获取网页url
        final String urlString = StringUtil.toString(map.get("h5url"));
        // Only the URL is mandatory; an empty h5url ends the call, while every other field below
        // is only warned about and still passed through.
        if (TextUtils.isEmpty(urlString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|url参数为空");
            return;
        }

        // 获取登录ticket
        final String ticketString = StringUtil.toString(map.get("ticket"));
        if (TextUtils.isEmpty(ticketString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|ticket参数为空");
        }

        // 游戏ID
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "yz_game_id");
        // The game ID comes from configuration under key yz_game_id rather than from the map, and
        // its result is passed on without a check.
        final String gameIdString = MelleRel.invokeString("config", "getValue", params);

        // 区服ID
        final String serverIdString = StringUtil.toString(map.get("server_id"));
        if (TextUtils.isEmpty(serverIdString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|serverId参数为空");
        }

        // 区服名称
        final String serverNameString = StringUtil.toString(map.get("server_name"));
        if (TextUtils.isEmpty(serverNameString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|serverName参数为空");
        }

        // 角色id
        final String roleIdString = StringUtil.toString(map.get("role_id"));
        if (TextUtils.isEmpty(roleIdString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|roleId参数为空");
        }

        // 角色名称
        final String roleNameString = StringUtil.toString(map.get("role_name"));
        if (TextUtils.isEmpty(roleNameString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|roleName参数为空");
        }

        // 角色等级
        final String levelString = StringUtil.toString(map.get("level"));
        if (TextUtils.isEmpty(levelString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|level参数为空");
        }

        // 角色VIP等级
        final String vipGradeString = StringUtil.toString(map.get("vip_grade"));
        if (TextUtils.isEmpty(vipGradeString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|vipGrade参数为空");
        }

        // 渠道ID
        final String opIdString = StringUtil.toString(map.get("opid"));
        if (TextUtils.isEmpty(opIdString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|opId参数为空");
        }

        // mobAppSecret，可为空
        // The mob key and secret are optional, so they are not checked or logged.
        final String mobSecretString = StringUtil.toString(map.get("mobAppSecret"));

        // mobAppKey，可为空
        final String mobAppKeyString = StringUtil.toString(map.get("mobAppKey"));

        // 扩展信息
        final String extendString = StringUtil.toString(map.get("extend"));
        if (TextUtils.isEmpty(extendString))
        {
            BCoreLog.w("H5SDKHandler:openH5View|extend参数为空");
        }

        // The values were copied into final locals so the anonymous Runnable can read them;
        // building the map and calling H5SDK.open inside it keeps the page opening on the
        // activity's main thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Keys change from the snake_case used in the input map to camelCase here, so
                // role_id becomes roleId; values that were reported empty are still put in as
                // read.
                Map<String, String> userInfo = new HashMap<String, String>();
                userInfo.put("ticket", ticketString);
                userInfo.put("gameId", gameIdString);
                userInfo.put("opId", opIdString);
                userInfo.put("vipGrade", vipGradeString);
                userInfo.put("serverId", serverIdString);
                userInfo.put("serverName", serverNameString);
                userInfo.put("roleId", roleIdString);
                userInfo.put("roleName", roleNameString);
                userInfo.put("level", levelString);
                userInfo.put("mobAppKey", mobAppKeyString);
                userInfo.put("mobAppSecret", mobSecretString);
                userInfo.put("extend", extendString);
                H5SDK.getInstance().open(userInfo, urlString, activity);
            }
        });

    }

    /**
     * 当H5要调用原生支付功能时调用,返回productId
     */
    public void callNativeAPIForPay(Map<String, Object> map)
    {
        // Registers the payment callback. When the page later asks for payment, the productId it
        // hands over is sent to the game as the data field, and the game is expected to pay and
        // then report back through callH5APIForOderID.
        H5SDK.getInstance().payProtocol(new H5SDKPayCallBack()
        {
            @Override
            public void paymentBlock(String productId)
            {
                try
                {
                    // The listener is looked up when the page fires the event, not when the
                    // callback is registered, so whichever listener H5Module holds at that moment
                    // receives it.
                    OnModuleListener listener = H5Module.getInstance().getModuleListener();
                    JSONObject callBackResult = new JSONObject();
                    callBackResult.put("code", 1);
                    callBackResult.put("msg", "h5调用原生支付功能，需要原生端收到回调后实现支付功能");
                    callBackResult.put("data", productId);
                    BCoreLog.d("callNativeAPIForPay|返回的结果为：" + callBackResult.toString());
                    listener.onModule("h5sdk", "callNativeAPIForPay", callBackResult.toString());
                }
                catch (JSONException e)
                {
                    // A failed put is only printed, and in that case the game receives no callback
                    // at all.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 当原生的支付接口完成之后告诉H5订单号
     * 
     * @param map 包含orderId的参数
     */
    public void callH5APIForOderID(Map<String, Object> map)
    {
        if (map == null)
        {
            BCoreLog.w("H5SDKHandler:callH5APIForOderID|Map参数为空");
            return;
        }
        final String orderIdString = StringUtil.toString(map.get("orderId"));
        // An empty orderId ends the call with a warning, so the page is never told of the order.
        if (TextUtils.isEmpty(orderIdString))
        {
            BCoreLog.w("H5SDKHandler:callH5APIForOderID|orderId参数为空");
            return;
        }
        H5SDK.getInstance().getOrderIdSuccess(orderIdString);

    }

    /**
     * 当h5需要调用通信原生接口时使用
     */
    public void callNativeAPIForCommon(Map<String, Object> map)
    {
        // Registers the common-protocol callback. The page's json argument is put in as a plain
        // string, so the game receives it as escaped text inside the data field rather than as a
        // nested object.
        H5SDK.getInstance().commonProtocol(new H5SDKProtocolCallBack()
        {

            @Override
            public void commonProtocol(String json)
            {
                try
                {
                    OnModuleListener listener = H5Module.getInstance().getModuleListener();
                    JSONObject callBackResult = new JSONObject();
                    callBackResult.put("code", 1);
                    callBackResult.put("msg", "h5调用原生通用接口，需要原生端收到回调后实现相应功能");
                    callBackResult.put("data", json);
                    BCoreLog.d("callNativeAPIForCommon|返回的结果为：" + callBackResult.toString());
                    listener.onModule("h5sdk", "callNativeAPIForCommon", callBackResult.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 当原生的通用接口完成之后告诉H5处理结果
     */
    public void callH5APIForCommon(Map<String, Object> map)
    {
        if (map == null)
        {
            BCoreLog.w("H5SDKHandler:callH5APIForCommon|Map参数为空");
            return;
        }
        // Each map entry becomes a string field of one JSON object, and entries with an empty
        // value are skipped with a warning; for example {result:"ok", msg:""} is sent as
        // {"result":"ok"}.
        JSONObject jsonObject = new JSONObject();
        for (String key : map.keySet())
        {
            String value = StringUtil.toString(map.get(key));
            if (TextUtils.isEmpty(value))
            {
                BCoreLog.w("H5SDKHandler:callH5APIForCommon|key为+" + key + "时，value为空");
                continue;
            }
            try
            {
                // A failing put drops only that key; the remaining entries are still collected and
                // sent.
                jsonObject.put(key, value);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        BCoreLog.d("H5SDKHandler:callH5APIForCommon|回调的结果为：" + jsonObject.toString());
        // The object is sent even if every entry was skipped, in which case the page receives
        // "{}".
        H5SDK.getInstance().commonProtocolCallback(jsonObject.toString());
    }

    /**
     * 内嵌的h5窗口关闭时的回调方法
     */
    public void H5ViewDidClose(Map<String, Object> map)
    {
        // Registers the close callback; its result carries code and msg only, with no data field.
        H5SDK.getInstance().viewCloseListener(new CloseListener()
        {

            @Override
            public void close()
            {
                try
                {
                    OnModuleListener listener = H5Module.getInstance().getModuleListener();
                    JSONObject callBackResult = new JSONObject();
                    callBackResult.put("code", 1);
                    callBackResult.put("msg", "h5页面关闭，如果在打开h5页面时，关闭了游戏声音，请在收到此回调后恢复游戏声音");
                    listener.onModule("h5sdk", "H5ViewDidClose", callBackResult.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }
}
