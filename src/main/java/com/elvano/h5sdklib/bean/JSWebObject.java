/*
 * Exposes a JavaScript bridge object whose methods a WebView page calls by name, turning each call
 * into an Android Handler message that the host code carries out. Each method logs its arguments,
 * packs them into a Message (a String, a Map of strings or nothing), picks a what code, and posts
 * it to the handler given at construction. The handler alone decides what each what code does. The
 * only work done here is the key-value storage: an in-memory store in JSCache.cacheMap and a
 * private SharedPreferences file. Reads from either store come back to the page through a what 0
 * message holding a URL built by JSCache.
 */
package com.elvano.h5sdklib.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.utils.JSCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5中Js通过addJavascriptInterface调用的对象
 */

public class JSWebObject {

    /**
     * Version number reported to the page by clientVersion, both as the return value and through
     * the JavaScript callback.
     */
    private static final int SDKVERSION = 12;
    //与外界交互的handler
    private Handler handler;
    /**
     * Backing store for the disk methods, opened once in the constructor and shared by every later
     * call.
     */
    private SharedPreferences sharedPreferences ;
    /**
     * A single editor is reused for every saveDisk and removeDisk call, and each call commits
     * right away.
     */
    private SharedPreferences.Editor editor;

    /**
     * The handler must be set before the page can call any bridge method, since nearly every
     * method posts to it without a null check.
     */
    public JSWebObject(Handler handler, Activity activity){
        this.handler = handler;

        //获取本地缓存的操作对象SharedPreferences
        sharedPreferences = activity.getSharedPreferences("H5SDK_JSDISK_CACHE",Context.MODE_PRIVATE);
        // Creating the editor here, after the preferences are opened, lets the disk methods write
        // without opening a new editor on each call.
        editor = sharedPreferences.edit();
    }

    /**
     * @explain 保存内存中
     */
    @JavascriptInterface
    public void saveMem(String value,String key){
        H5SDKLog.d("JSWebObject,saveMem|key为:"+key+",值为:"+value);
        // The value is written to the static JSCache.cacheMap, so it is shared by every
        // JSWebObject instance and persists until removeMem removes it.
        JSCache.cacheMap.put(key,value);
    }
    /**
     * @explain 获取内存中key的value
     */
    @JavascriptInterface
    public void getMem(String key,String jsFunction){
        // If the key was never saved, whatever cacheMap returns for an absent key is passed to the
        // callback builder. This differs from getDisk, which uses an empty-string default.
        String value = JSCache.cacheMap.get(key);
        // The result comes back asynchronously and is not returned: the page names a JS function,
        // and JSCache builds a URL that the what 0 handler loads to call it with the value.
        String JSFunctionUrl = JSCache.getCallBackUrl(jsFunction,value);

        H5SDKLog.d("JSWebObject,getMem|取值的key为:"+key+",要加载的方法为"+JSFunctionUrl);
        // Bridge methods run on a WebView background thread, so the work goes through the handler
        // rather than being done here.
        Message message = new Message();
        message.what = 0;
        message.obj = JSFunctionUrl;
        handler.sendMessage(message);
    }
    /**
     * @explain 移除内存对应的key
     */
    @JavascriptInterface
    public void removeMem(String key){
        H5SDKLog.d("JSWebObject,removeMem|移除key为:"+key);
        JSCache.cacheMap.remove(key);
    }


    /**
     * @explain 保存磁盘中
     */
    @JavascriptInterface
    public void saveDisk(String value,String key){
        H5SDKLog.d("JSWebObject,saveDisk|key为:"+key+",值为"+value);
        // commit() writes synchronously and blocks this bridge thread until the preferences are
        // saved. Its boolean result is ignored, so a failed write is not reported to the page.
        editor.putString(key,value).commit();
    }
    /**
     * @explain 从磁盘中移除key对应的值
     */
    @JavascriptInterface
    public void removeDisk(String key){
        H5SDKLog.d("JSWebObject,removeDisk|移除的key为:"+key);
        // A key that is not present is simply a no-op in SharedPreferences.
        editor.remove(key).commit();
    }

    /**
     * @explain 获取磁盘中key对应的value
     */
    @JavascriptInterface
    public void getDisk(String key,String jsFunction){
        // A missing key yields the default "" instead of null, so the JS callback always receives
        // a string.
        String value = sharedPreferences.getString(key,"");
        String JSFunctionUrl = JSCache.getCallBackUrl(jsFunction,value);
        H5SDKLog.d("JSWebObject,getDisk|取值的key为:"+key+",要加载的方法为"+JSFunctionUrl);
        Message message = new Message();
        message.what = 0;
        message.obj = JSFunctionUrl;
        handler.sendMessage(message);
    }

    /**
     * @explain 播放视频
     */
    @JavascriptInterface
    public void playVideo(String path){
        // The path string is forwarded unchanged as the message object, with no check for null or
        // empty input.
        H5SDKLog.d("JSWebObject,playVideo|链接为"+path);
        Message message = new Message();
        message.what = 1;
        message.obj = path;
        handler.sendMessage(message);
    }


    /**
     * @explain 分享
     */
    @JavascriptInterface
    public void share(String types,String parameter,String jsFunction){
        H5SDKLog.d("JSWebObject,share|types:" + types + ",parameter:" + parameter + ",jsFunc:" + jsFunction);

        // The keys "types", "parameter" and "jsFunc" are how the what 2 handler reads these
        // values. Renaming a key here without changing the handler breaks that lookup.
        Map<String,String> shareParameter = new HashMap<>();
        shareParameter.put("types",types);
        shareParameter.put("parameter",parameter);
        shareParameter.put("jsFunc",jsFunction);

        Message message = new Message();
        message.what = 2 ;
        message.obj = shareParameter;
        handler.sendMessage(message);
    }


    /**
     * @explain 在应用内显示alert
     */
    @JavascriptInterface
    public void alert(String msg,String  jsFunction){
        H5SDKLog.d("JSWebObject,alert|msg:" + msg + ",jsFuc:" + jsFunction);

        Map<String,String> alertParameter = new HashMap<>();
        alertParameter.put("msg",msg);
        // The callback key is spelled "jsFuc" here but "jsFunc" in share and pay, so each handler
        // must read the spelling that its own sender uses.
        alertParameter.put("jsFuc",jsFunction);

        Message message = new Message();
        message.what = 3 ;
        message.obj = alertParameter;
        handler.sendMessage(message);
    }


    /**
     * @explain 输出Log的信息
     */
    @JavascriptInterface
    public void log(String msg){
        H5SDKLog.d("JSWebObject,log|H5要输出的信息为:" + msg );
    }


    /**
     * @explain 关闭H5页面
     */
    @JavascriptInterface
    public void closeH5View(){
        H5SDKLog.d("JSWebObject,closeH5View|H5关闭页面");
        // This message and the other sendEmptyMessage codes (11, 17, 18, 19) carry no payload,
        // only the what code.
        handler.sendEmptyMessage(7);
    }

    /**
     * @explain 选择图片
     */
    @JavascriptInterface
    public void selectPhoto(String count,String jsFunc){
        H5SDKLog.d("JSWebObject,selectPhoto|要展示的图片个数为："+count+"要加载的js方法为:"+jsFunc);
        Message message = new Message();
        message.what = 4;
        message.obj = jsFunc;
        // count arrives as a string from JavaScript, so it is parsed into arg1. For example, "3"
        // gives arg1 = 3.
        try {
            message.arg1 = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // If parsing fails, as with "abc", an empty string or null (all of which make parseInt
            // throw NumberFormatException), the count falls back to 9 and the message is still
            // sent.
            message.arg1 = 9;
        }
        handler.sendMessage(message);
    }

    /**
     * @explain 拍照
     */
    @JavascriptInterface
    public void takePhoto(String jsFunc){
        H5SDKLog.d("JSWebObject,takePhoto|要加载的js方法为:"+jsFunc);
        Message message = new Message();
        message.what = 5;
        message.obj = jsFunc;
        handler.sendMessage(message);
    }


    /**
     * @explain 支付
     */
    @JavascriptInterface
    public void pay(String payParameters,String JsFunc){
        H5SDKLog.d("JSWebObject,pay|参数为:"+payParameters + ",jsFuc:" + JsFunc);
        try {
            // Throws JSONException if the payload is not a valid JSON object.
            JSONObject jsonObject = new JSONObject(payParameters);

            Map<String,String> payParameter = new HashMap<>();
            // getString throws if any of the eight keys is missing, which ends the whole call
            // before a message is sent. It turns a number into a string, so a price of 6 becomes
            // "6".
            payParameter.put("price",jsonObject.getString("price"));
            payParameter.put("productId",jsonObject.getString("productId"));
            payParameter.put("productName",jsonObject.getString("productName"));
            payParameter.put("productDesc",jsonObject.getString("productDesc"));
            payParameter.put("pointRate",jsonObject.getString("pointRate"));
            payParameter.put("pointName",jsonObject.getString("pointName"));
            payParameter.put("orderTitle",jsonObject.getString("orderTitle"));
            payParameter.put("payExtra",jsonObject.getString("payExtra"));
            // The callback name is added after the eight JSON fields, so the handler receives nine
            // entries.
            payParameter.put("jsFunc",JsFunc);


            Message message = new Message();
            message.what = 6;
            message.obj = payParameter;
            handler.sendMessage(message);


        } catch (JSONException e) {
            // On a parse or missing-key failure nothing is posted, so the page's callback is never
            // called for this payment.
            e.printStackTrace();
        }
    }
    /**
     * @explain 支付协议
     */
    @JavascriptInterface
    public void payProtocol(String msg,String  jsFuc){
        H5SDKLog.d("JSWebObject,payProtocol|参数为:" + msg + ",jsFuc:" + jsFuc);

        // payProtocol and commonProtocol build identical maps and differ only in the what code (20
        // or 21).
        Map<String,String> payProtocolParameter = new HashMap<>();
        payProtocolParameter.put("msg",msg);
        payProtocolParameter.put("jsFuc",jsFuc);

        Message message = new Message();
        message.what = 20 ;
        message.obj = payProtocolParameter;
        handler.sendMessage(message);
    }

    /**
     * @explain 通用协议
     */
    @JavascriptInterface
    public void commonProtocol(String msg,String  jsFuc){
        H5SDKLog.d("JSWebObject,commonProtocol|参数为:" + msg + ",jsFuc:" + jsFuc);

        // msg is passed through unparsed, so the what 21 handler is what interprets its format.
        Map<String,String> commonProtocolParameter = new HashMap<>();
        commonProtocolParameter.put("msg",msg);
        commonProtocolParameter.put("jsFuc",jsFuc);

        Message message = new Message();
        message.what = 21 ;
        message.obj = commonProtocolParameter;
        handler.sendMessage(message);
    }

    /**
     * @explain 获取用户信息
     */
    @JavascriptInterface
    public void getUserInfo(String jsFuc){
        H5SDKLog.d("JSWebObject,getUserInfo|要加载的方法为：" + jsFuc);
        Message message = new Message();
        message.what = 8;
        message.obj = jsFuc;
        handler.sendMessage(message);

    }

    /**
     * @explain 上传图片
     */
    @JavascriptInterface
    public void uploadPhoto(String keys  ,String progressCallBack, String resultCallBack, String failCallback){
        // Three separate callback names are carried so that the handler can report progress, the
        // final result and failure to different JS functions.
        H5SDKLog.d("JSWebObject,uploadPhoto|图片的key的集合为" + keys+",结果的callBakc为：" + resultCallBack + ",进度的callBack为：" + progressCallBack + ",失败的callBack为:" +failCallback);

        Map<String,String> parameter = new HashMap<>();
        parameter.put("keys",keys);
        parameter.put("resultCallBack",resultCallBack);
        parameter.put("progressCallBack",progressCallBack);
        parameter.put("failCallback",failCallback);

        Message message = new Message();
        message.what = 9;
        message.obj = parameter;
        handler.sendMessage(message);

    }


    /**
     * @explain 开始录音
     */
    @JavascriptInterface
    public void startRecord(String jsFunc){
        H5SDKLog.d("JSWebObject,startRecord|js方法为："+jsFunc);
        Message message = new Message();
        message.what = 10;
        message.obj = jsFunc;
        handler.sendMessage(message);
    }
    /**
     * @explain 停止录音
     */
    @JavascriptInterface
    public void stopRecord(){
        H5SDKLog.d("JSWebObject,closeH5View");
        // Stops the recording with no resource id or callback.
        handler.sendEmptyMessage(11);
    }


    /**
     * @explain 播放录音
     */
    @JavascriptInterface
    public void  playVoice(String resId, String jsFunc){
        H5SDKLog.d("JSWebObject,playVoice|资源Id为："+resId + ",要加载的方法为："+jsFunc);
        // playVoice uses "jsFuc" as its callback key, while uploadAudio and uploadPhoto use the
        // three CallBack keys instead.
        Map<String,String> parameter = new HashMap<>();
        parameter.put("resId",resId);
        parameter.put("jsFuc",jsFunc);

        Message message = new Message();
        message.what = 12;
        message.obj = parameter;
        handler.sendMessage(message);
    }


    /**
     * @explain 暂停播放
     */
    @JavascriptInterface
    public void  pausePlay(String resId){
        H5SDKLog.d("JSWebObject,pausePlay|资源Id为："+resId);
        Message message = new Message();
        message.what = 13;
        message.obj = resId;
        handler.sendMessage(message);
    }


    /**
     * @explain 停止播放
     */
    @JavascriptInterface
    public void  stopPlay(String resId){
        H5SDKLog.d("JSWebObject,stopPlay|资源Id为："+resId);
        Message message = new Message();
        message.what = 14;
        message.obj = resId;
        handler.sendMessage(message);
    }



    /**
     * @explain 上传录音
     */
    @JavascriptInterface
    public void  uploadAudio(String resId,String progressCallBack, String resultCallBack, String failCallback){
        H5SDKLog.d("JSWebObject,uploadAudio|资源Id为："+resId + ",结果的callBakc为："+resultCallBack+",进度的callBack为："+progressCallBack+",失败的回调为："+failCallback);
        Map<String,String> parameter = new HashMap<>();
        parameter.put("resId",resId);
        parameter.put("resultCallBack",resultCallBack);
        parameter.put("progressCallBack",progressCallBack);
        parameter.put("failCallback",failCallback);

        Message message = new Message();
        message.what = 15;
        message.obj = parameter;
        handler.sendMessage(message);
    }

    /**
     * @explain 显示菜单
     */
    @JavascriptInterface
    public void  showMenu(){
        H5SDKLog.d("JSWebObject,showMenu");
        // Codes 17, 18 and 19 are separate so the handler can tell showing the menu, hiding the
        // menu and hiding everything apart.
        handler.sendEmptyMessage(17);
    }


    /**
     * @explain 隐藏菜单
     */
    @JavascriptInterface
    public void  hiddenMenu(){
        H5SDKLog.d("JSWebObject,hiddenMenu");
        handler.sendEmptyMessage(18);
    }
    /**
     * @explain 全部隐藏
     */
    @JavascriptInterface
    public void  hiddenAll(){
        H5SDKLog.d("JSWebObject,hiddenMenu");
        handler.sendEmptyMessage(19);
    }



    /**
     * @explain 获取图片
     */
    @JavascriptInterface
    public void getClipImage(String jsFuc){
        H5SDKLog.d("JSWebObject,getClipImage|要加载的js方法为:" + jsFuc);
        Message message = new Message();
        message.what = 16;
        message.obj = jsFuc;
        handler.sendMessage(message);
    }
    /**
     * @explain 获取客户端版本号
     */
    @JavascriptInterface
    public int clientVersion(String jsFunction){
        // This builds the callback through the int variant of JSCache, because the version is a
        // number rather than a stored string.
        String JSFunctionUrl = JSCache.getCallBackUrlWithInt(jsFunction,SDKVERSION);

        H5SDKLog.d("JSWebObject,clientVersion|版本号为:"+SDKVERSION+",要加载的方法为"+JSFunctionUrl);
        Message message = new Message();
        message.what = 0;
        message.obj = JSFunctionUrl;
        handler.sendMessage(message);
        // The page gets the version two ways: at once as the return value of the bridge call, and
        // later through the callback loaded by the what 0 handler.
        return SDKVERSION;
    }

    /**
     * @explain 打开系统浏览器
     */
    @JavascriptInterface
    public void openSystemBrowser(String  url){
        // TextUtils.isEmpty is true for both null and "", so either one returns early and nothing
        // is sent to the handler.
        if(TextUtils.isEmpty(url)){
            H5SDKLog.d("openSystemBrowser：跳转url参数为空");
            return;
        }
        H5SDKLog.d("JSWebObject,clientVersion|版本号为:"+SDKVERSION+",要加载的方法为openSystemBrowser");
        H5SDKLog.d("jsFunc==="+url);
        Message message = new Message();
        message.what = 22;
        message.obj = url;
        handler.sendMessage(message);
    }

}
