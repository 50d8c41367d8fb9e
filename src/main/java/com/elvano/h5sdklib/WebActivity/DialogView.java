/*
 * Shows a full-screen web overlay on top of the host activity's window and lets the loaded page
 * call native features through a JavaScript bridge. The constructor copies user and role fields
 * from a map, then init builds the views, the speech SDK, the Handler and the WebView. show() must
 * be called next to attach the overlay and load the URL, and remove() detaches and destroys it.
 * Page requests arrive on one Handler keyed by msg.what; most features remember the name of a page
 * function, do native work (images, camera, crop, recording, share, pay and protocol hooks), and
 * answer by posting a "javascript:" URL back as message 0. The host must forward onActivityResult,
 * onResume and onPause.
 */
package com.elvano.h5sdklib.WebActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvano.h5sdklib.PlayerActivity.MyPlayer;
import com.elvano.h5sdklib.bean.JSWebObject;
import com.elvano.h5sdklib.imagepicker.AndroidImagePicker;
import com.elvano.h5sdklib.imagepicker.bean.ImageItem;
import com.elvano.h5sdklib.share.SharePage;
import com.elvano.h5sdklib.speech.SpeechSdk;
import com.elvano.h5sdklib.speech.callback.SAudioCallBack;
import com.elvano.h5sdklib.speech.callback.SPlayCallBack;
import com.elvano.h5sdklib.utils.Base64Utils;
import com.elvano.h5sdklib.utils.BitmapBase64;
import com.elvano.h5sdklib.utils.BitmapUpload;
import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.DialogUtil;
import com.elvano.h5sdklib.utils.FringeUtils;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.utils.JSCache;
import com.elvano.h5sdklib.utils.OtherUtils;
import com.elvano.h5sdklib.utils.RecordUpload;
import com.elvano.h5sdklib.utils.ResourceKey;
import com.elvano.h5sdklib.view.H5SDKWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogView extends RelativeLayout implements View.OnClickListener{

    /**
     * Copied from the userInfo map in the constructor; a missing key leaves the field null, and
     * all of them are sent back to the page by message 8.
     */
    private String ticket,gameId,serverId,serverName,roleId,roleName,level,vipGrade,opId,extend;

    /**
     * Root of the activity window; show() adds this overlay to it and remove() takes it off again.
     */
    private FrameLayout decorView;
    /**
     * mainView is set to this in init, so show and remove act on this layout; notchView is the top
     * spacer sized to the status bar height.
     */
    private RelativeLayout mainView,notchView;

    private H5SDKWebView webView;
    private ProgressBar progressBar;

    private Activity activity;
    private String url;

    private SpeechSdk speechSdk;
    private Handler handler;
    private Map<String,String> shareParameter;


    /**
     * Each of these holds the name of a page JavaScript function saved when a request arrives, so
     * the asynchronous result can later be delivered to it; only the latest request is kept, so a
     * second request before the first finishes replaces the target.
     */
    private String pickImageJSFunc="";
    private String cameraJsFunc="";
    private String cropImageJsFunc="";
    private String recordFinishJsFuc = "";
    private String payProtocolJsFunc = "";
    private String commonProtocolJsFunc = "";

    /**
     * resId of the clip last started by message 12; messages 13 and 14 only act when their id
     * equals this exactly.
     */
    private String currentRecordId = "";

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    private ImageView backToGame;

    private LinearLayout controlMenu;

    /**
     * Selection limit for the multi-image picker; message 4 replaces it with msg.arg1, so a sender
     * that leaves arg1 unset gives 0.
     */
    private int imageCount = 9;

    /**
     * When true, scroll callbacks leave the control menu as it is; messages 18 and 19 set it and
     * message 17 clears it.
     */
    private boolean isMenuFixed = false;

    private long exitTime = 0;

    /**
     * Read from the extend JSON; when it equals "1" the control menu is never hidden or shown by
     * scrolling.
     */
    private String showToolbar = "0";

    /**
     * The notch spacer is shown only when both flags are true; closeNotch's initial true is always
     * replaced in the constructor.
     */
    private boolean hasNotchInScreen;
   private boolean closeNotch=true;


    public View.OnKeyListener mOnKeyListener = null;

    private String tag = "DialogView";

    /**
     * Order matters: fields and showToolbar are set before init, because init and its callbacks
     * read them. If the window's decor view is not a FrameLayout, the constructor logs and returns
     * without calling init, so no views, Handler or WebView are created.
     */
    @SuppressLint("JavascriptInterface")
    public DialogView(Map<String,String> userInfo, String url, Activity activity){
        super(activity);

        this.ticket = userInfo.get("ticket");
        this.gameId = userInfo.get("gameId");
        this.opId = userInfo.get("opId");
        this.vipGrade = userInfo.get("vipGrade");
        this.serverId = userInfo.get("serverId");
        this.serverName = userInfo.get("serverName");
        this.roleId = userInfo.get("roleId");
        this.roleName = userInfo.get("roleName");
        this.level = userInfo.get("level");
        // 关闭刘海
        this.closeNotch= "true".equals(userInfo.get("closeNotch"));
        this.extend = userInfo.get("extend");

        this.url = url;
        this.activity = activity;
        try {
            // If extend is not valid JSON, the error is logged and showToolbar keeps "0"; if the
            // key is absent, optString gives an empty string. In both cases scroll-driven hiding
            // stays active.
            showToolbar = new JSONObject(extend).optString("showToolbar");
        } catch (Exception e) {
            H5SDKLog.d(tag+"解析extend时出错");
            e.printStackTrace();
        }

        try {
            this.decorView = (FrameLayout)this.activity.getWindow().getDecorView();
        } catch (Exception e) {
            H5SDKLog.d(tag+"|获取decorView的时候发生报错");
            return;
        }

        init();
    }

    /**
     * Builds the overlay in a fixed order: inflate the layout, find child views by resource name,
     * wire the buttons, size or hide the notch spacer, add the tree to this layout, start the
     * speech SDK, then create the Handler before the WebView because initWebView passes the
     * Handler to the JavaScript bridge object.
     */
    private void init() {
        hasNotchInScreen = FringeUtils.hasNotchInScreen(activity);
        // Fills the parent, and setClickable(true) makes this layout consume touches instead of
        // letting them reach the game views underneath.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        this.setClickable(true);
        this.mainView = this;

        LayoutInflater inflater = LayoutInflater.from(activity);
        //  1.获取布局文件
        int layoutValue = ResourceKey.getLayoutIdentifier(activity, "h5sdk_webview_activity");
        View h5View = inflater.inflate(layoutValue, null);
        // 2.获取各种id
        int notchVale = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_Notch");
        int webViewValue = ResourceKey.getIdIdentifier(activity,"h5sdk_webAc_wv");
        int progressBarValue = ResourceKey.getIdIdentifier(activity,"webview_progress_bar");
        int controlMenuValue = ResourceKey.getIdIdentifier(activity,"h5sdk_webAc_lLay_control");
        int backButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_backBt");
        int forwardButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_forwardBt");
        int refreshButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_refreshBt");
        int closeButtonValue = ResourceKey.getIdIdentifier(activity, "h5sdk_webAc_closeBt");
        int backToGameValue = ResourceKey.getIdIdentifier(activity,"image_back_to_game");
        // 3.初始化各种id
        notchView = (RelativeLayout) h5View.findViewById(notchVale);
        webView = (H5SDKWebView)h5View.findViewById(webViewValue);
        progressBar = (ProgressBar)h5View.findViewById(progressBarValue);
        controlMenu = (LinearLayout)h5View.findViewById(controlMenuValue);
        backButton = (ImageView)h5View.findViewById(backButtonValue);
        forwardButton = (ImageView)h5View.findViewById(forwardButtonValue);
        refreshButton = (ImageView)h5View.findViewById(refreshButtonValue);
        closeButton = (ImageView)h5View.findViewById(closeButtonValue);
        backToGame = (ImageView)h5View.findViewById(backToGameValue);

        //设置底部按钮的点击监听
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        //刘海
        if (hasNotchInScreen && closeNotch) {
            int notchHeight = FringeUtils.getStatusBarHeight(activity);
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, notchHeight);
            notchView.setLayoutParams(layoutParams);
            
        } else {
            notchView.setVisibility(View.GONE);
        }

        this.addView(h5View);
        speechSdk = SpeechSdk.getInstance();
        // Config.isSpeechInit is shared, so the speech SDK is set up once across overlay
        // instances; if init throws, the flag stays false and the next instance tries again.
        if(!Config.isSpeechInit){
            try{
                speechSdk.init(activity);
                H5SDKLog.d(tag+":init|语音SDK初始化完成");
                Config.isSpeechInit = true;
            } catch (Exception e){
                H5SDKLog.d(tag+":init|语音SDK初始化异常");
            }

        }

        // The Handler has no explicit Looper, so it is bound to the thread that builds this view,
        // and all messages, including replies posted from worker threads, run there.
        initHandler();
        initWebView();
    }

    /**
     * On notched screens the layout stays attached in the decor; elsewhere the fullscreen flag is
     * used. After loading the URL, the back and forward buttons take their first enabled state.
     * isMainViewShowing is set last, and the Handler drops every message while it is false.
     */
    public void show(){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height= ViewGroup.LayoutParams.MATCH_PARENT;


        if(hasNotchInScreen){
            params.flags= WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
        }else{
            params.flags= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        decorView.addView(mainView,params);
        webView.loadUrl(url);
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
        Config.isMainViewShowing = true;
    }


    /**
     * Clears isMainViewShowing first so queued Handler messages are ignored, then detaches and
     * destroys the WebView and stops speech. Any exception ends the try block early but is only
     * logged, and the clickTime reset and close listener still run. If remove runs again after
     * webView was cleared, the block stops at the first webView call and only the trailing reset
     * and listener run.
     */
    public void remove(){
        try{
            Config.isMainViewShowing = false;
            decorView.removeView(mainView);
            mainView.removeAllViews();
            webView.onPause();
            webView.destroy();
            webView = null;
            H5SDK.getInstance().view = null;
            speechSdk.stopRecord();
            speechSdk.stopPlay();

        }catch (Exception e){
            H5SDKLog.d("remove,停止播放音频");
        }

        H5SDK.getInstance().clickTime = 0;
        if(Config.isCloseListenerAvail){
            H5SDK.getInstance().closeListener.close();
        }

    }

    /**
     * The host reports the order id here after the pay hook from message 20; it goes to the
     * function saved then. Posting through the Handler keeps the WebView call on the Handler's
     * thread and drops it if the overlay is already gone.
     */
    public  void getOrderIdSuccess(String orderId){
        String callBackFuc = JSCache.getCallBackUrl(payProtocolJsFunc,orderId);
        Message message = new Message();
        message.what = 0;
        message.obj = callBackFuc;
        handler.sendMessage(message);

    }

    /**
     * The JSON is base64-encoded and whitespace or line breaks are stripped, so the argument is a
     * single token that can sit inside the "javascript:" call built by JSCache; it targets the
     * function saved by message 21.
     */
    public  void commonProtocolCallback(String json){

        String base64Data  =Base64Utils.encode(json.getBytes());
        base64Data = base64Data.replaceAll("[\\s*\t\n\r]","");
        String callBackFuc = JSCache.getCallBackUrl(commonProtocolJsFunc,base64Data);
        Message message = new Message();
        message.what = 0;
        message.obj = callBackFuc;
        handler.sendMessage(message);

    }

    /**
     * Returning false at the top drops messages while the overlay is not showing; returning true
     * drops them when no activity is set.
     */
    private void initHandler(){
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (!Config.isMainViewShowing) {
                    return false;
                }
                if (activity ==null) {
                    return true;
                }

               // msg.what selects the action named in each case comment; message 0 is the common
               // path by which every asynchronous result is loaded back into the page.
               switch (msg.what){
                   case 0: // LOAD_URL
                       String callUrl = (String)msg.obj;
                       // webView is null after remove, so late results are discarded here.
                       if(webView ==null){
                           return true;
                       }
                       webView.loadUrl(callUrl);
                       break;
                   case 1: // OPEN_VIDEO
                       String path = (String)msg.obj;
                       Intent intent = new Intent(activity, MyPlayer.class);//意图关联
                       intent.putExtra("URL",path);
                       activity.startActivity(intent);
                       break;
                   case 2: // SHARE
                       // Sharing is skipped entirely, with only a log entry, while
                       // Config.isShareSDKInit is false.
                       if(!Config.isShareSDKInit){
                           H5SDKLog.d(tag+":initHandler|ShareSdk初始化失败,不调用");
                          break;
                       }
                        // Stored in a field because dealShare reads shareParameter rather than
                        // taking it as an argument.
                        shareParameter = (Map<String, String>)msg.obj;

                       isShareNeedRequesetPermission();
                       break;
                   case 3: // POP_LOCAL_NOTIFY
                       // The dialog text comes from "msg"; the tapped button's text is passed as
                       // one single-quoted string argument to "jsFuc", loaded directly on webView
                       // rather than through message 0.
                       Map<String ,String> dialogMap = (Map<String,String>)msg.obj;
                       String dialogMsg = dialogMap.get("msg");
                       final String dialogFuc = dialogMap.get("jsFuc");
                       final DialogUtil util = new DialogUtil(activity);
                       util.show(activity, dialogMsg, new OtherUtils.onButtonClickListener() {
                           @Override
                           public void onClick(String text) {
                               util.remove();
                               String jsFunc = "javascript:" + dialogFuc + "('" + text + "')";
                               if (webView != null) {
                                   webView.loadUrl(jsFunc);
                               }
                           }
                       });
                       break;
                   case 4: // PICKIMAGE
                       pickImageJSFunc = (String)msg.obj;
                       imageCount = msg.arg1;
                       dealPickImage();
                       break;
                   case 5: // CAMERA
                       cameraJsFunc = (String)msg.obj;
                       dealCamera();
                       break;
                   case 6: // PAY
                       Map<String, String> payParameter = (Map<String, String>)msg.obj;
                       dealPay(payParameter);
                       break;
                   case 7: // CLOSE_WEBVIEW
                       remove();
                       break;
                   case 8: // GET_DEVICE_INFORMATION
                         // Builds a JSON object of the user fields; serverId and serverName go in
                         // under both lowercase and capitalised keys. Null values are not stored
                         // by JSONObject.put, so fields missing from userInfo are left out. The
                         // result is base64-encoded with whitespace removed before being passed to
                         // the page function.
                         String jsFunc = (String)msg.obj;

                       JSONObject object = new JSONObject();
                       try {
                           object.put("ticket",ticket);
                           object.put("gameId",gameId);
                           object.put("serverId",serverId);
                           object.put("ServerId",serverId);
                           object.put("serverName",serverName);
                           object.put("ServerName",serverName);
                           object.put("roleId",roleId);
                           object.put("roleName",roleName);
                           object.put("level",level);
                           object.put("vipGrade",vipGrade);
                           object.put("opId",opId);
                           object.put("extend",extend);


                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       String base64Data = Base64Utils.encode(object.toString().getBytes());
                       base64Data = base64Data.replaceAll("[\\s*\t\n\r]","");
                       String urlToLoad = JSCache.getCallBackUrl(jsFunc,base64Data);
                       if (webView != null) {
                           webView.loadUrl(urlToLoad);
                       }
                       break;

                   case 9: // UP_LOAD_IMAGE
                       Map<String ,String > uploadParameter = (Map<String, String>)msg.obj;
                       BitmapUpload upload = new BitmapUpload();
                       // BitmapUpload receives webView as it is at this moment, which is null
                       // after remove.
                       upload.upLoad(activity,uploadParameter,webView);
                       break;
                   case 10: // OPEN_SPEECH
                       recordFinishJsFuc = (String)msg.obj;
                       dealRecord();
                       break;
                   case 11: // CLOSE_SPEECH
                       speechSdk.stopRecord();
                       break;
                   case 12: // LOCAL_PLAY
                       Map<String,String> playParameter = (Map<String,String>)msg.obj;
                       final String resId = playParameter.get("resId");
                       final String jsFuc = playParameter.get("jsFuc");
                       // Set before startPlay, so a pause or stop from the page that arrives while
                       // the clip plays can match it.
                       currentRecordId = resId;
                       speechSdk.startPlay(resId, new SPlayCallBack() {
                           @Override
                           public void onCompleted(int code, String filePath) {
                               // Only completion code 1 notifies the page, passing the resId back
                               // as the argument; other codes are silent.
                               if(code == 1){
                                   String callBackFuc =JSCache.getCallBackUrl(jsFuc,resId);
                                   Message message = new Message();
                                   message.what = 0;
                                   message.obj = callBackFuc;
                                   handler.sendMessage(message);
                               }
                           }
                       });
                       break;
                   case 13: // PAUSE_PLAY
                       String pauseRecordId = (String)msg.obj;
                       // The page must send the same id it used to start playback; any other id
                       // only logs.
                       if(pauseRecordId.equals(currentRecordId)){
                           speechSdk.pausePlay();
                       }else{
                           H5SDKLog.d("WebViewActivity：initHandler|要暂停的与正在播放的不一致,无操作");
                       }
                       break;
                   case 14: // STOP_PLAY
                       String stopRecordId = (String)msg.obj;
                       if(stopRecordId.equals(currentRecordId)){
                           speechSdk.stopPlay();
                       }else{
                           H5SDKLog.d("WebViewActivity：initHandler|要停止的与正在播放的不一致,无操作");
                       }
                       break;
                   case 15: // UP_LOAD_AUDIO
                       Map<String,String> uploadParamter = (Map<String,String>)msg.obj;
                       RecordUpload recordUpload = new RecordUpload();
                       recordUpload.startUpload(uploadParamter,activity,webView);
                        break;
                   case 16: // CROP_IMAGE
                       cropImageJsFunc = (String)msg.obj;
                       dealCropImage();
                       break;
                   case 17: // SHOW_CONTROLMENU
                       // Message 17 shows the menu and lets scrolling toggle it again; 18 and 19
                       // both hide it and lock it.
                       isMenuFixed = false;
                       controlMenu.setVisibility(View.VISIBLE);
                       break;
                   case 18: // HIDDEN_CONTROLMENU
                       isMenuFixed = true;
                       controlMenu.setVisibility(View.GONE);
                       break;
                   case 19: // FIXED_CONTROLMENU
                       isMenuFixed = true;
                       controlMenu.setVisibility(View.GONE);
                       break;
                   case 20: // PAY_PROTOCOL
                       H5SDKLog.d("Handler,HandleConstant.PAY_PROTOCOL");
                       // "msg" carries the product id, and "jsFuc" is saved so getOrderIdSuccess
                       // can answer later.
                       Map<String,String> payProtocolParamter = (Map<String,String>)msg.obj;
                       String productId = payProtocolParamter.get("msg");
                       payProtocolJsFunc = payProtocolParamter.get("jsFuc");
                       dealPayProtocol(productId);
                       break;
                   case 21: // COMMON_PROTOCOL
                       H5SDKLog.d("Handler,HandleConstant.COMMON_PROTOCOL");
                       // "msg" is the raw protocol payload for the host, and "jsFuc" is saved for
                       // commonProtocolCallback.
                       Map<String,String> commonProtocolParamter = (Map<String,String>)msg.obj;
                       String commonParamter = commonProtocolParamter.get("msg");
                       commonProtocolJsFunc = commonProtocolParamter.get("jsFuc");
                       dealCommonProtocol(commonParamter);
                       break;
                   case 22: // OPEN_SYSTEM_BROWSER
                       H5SDKLog.d("Handler,HandleConstant.OPEN_SYSTEM_BROWSER");
                       String url = (String)msg.obj;
                       openSystemBrowser(url);
                       break;
                       default:
                           break;

               }
                // Returning false lets Handler go on to its own handleMessage, which does nothing
                // for a Handler built this way, so handled cases end here.
                return false;
            }
        });
    }


    private void initWebView(){
        // The back key on the WebView closes the whole overlay rather than navigating page
        // history; history is reached only through the back and forward buttons.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    H5SDKLog.d(" webView.setOnKeyListener");
                    remove();
                    return true;
                }
                return false;
            }
        });
        webView.setPadding(0,0,0,0);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Hardware layer below API 21 and from API 24 on; no layer on 21 to 23.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }else{
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

        }else{
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ///缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true
        //自适应分辨率
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, HTTP subresources on HTTPS pages are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setUseWideViewPort(true); //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        //设置渲染优先级为低
        webSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
        // The bridge object is exposed to the page as the global "H5SDK" and gets the Handler,
        // which must already exist at this point.
        webView.addJavascriptInterface(new JSWebObject(handler,activity), "H5SDK");
        // Scroll callbacks toggle the menu only when it is not locked by messages 18 or 19 and
        // showToolbar is not "1".
        webView.setOnScrollChangedCallback(new H5SDKWebView.OnScrollChangedCallback() {
            @Override
            public void hide() {
                if(!isMenuFixed){
                    if( !"1".equals(showToolbar)){
                        controlMenu.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void show() {
                if(!isMenuFixed){
                    if(!"1".equals(showToolbar)){
                        controlMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                H5SDKLog.d("shouldOverrideUrlLoading|加载的uri为："+url);
                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);//uri打开第三方app
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        List<ResolveInfo> packageInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                        if (packageInfos.size() > 0) {//如果有app匹配，则弹出app，
                            // A negative request code means startActivityIfNeeded asks for no
                            // result.
                            activity.startActivityIfNeeded(intent, -1);
                        }

                        return true;//intent链接在此处理，不交给WebView加载
                    } catch (URISyntaxException e) {//uri解析失败
                        e.printStackTrace();
                        H5SDKLog.d("shouldOverrideUrlLoading|Exception："+e.toString());
                    }
                }
                // The default WebViewClient returns false here, so the WebView loads the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress for an empty URL or one starting with "javascript:" is ignored, so the
                // bar is not shown for callback calls.
                String webUrl = view.getUrl();

                H5SDKLog.d("WebViewActivity:setWebChromeClient|加载的URL为："+webUrl+",进度为："+newProgress);
                if (TextUtils.isEmpty(webUrl)||webUrl.startsWith("javascript:")){
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);

                // Completion is the only point besides show() where the back and forward buttons
                // are refreshed.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);

                    backButton.setEnabled(webView.canGoBack());
                    forwardButton.setEnabled(webView.canGoForward());
                }
            }

        });

    }

    /**
     * On API 23+ without storage permission, it toasts and stops if the support-library permission
     * API is missing; otherwise it starts PermissionActivity with PICK_IMAGE and returns, and
     * picking does not start in this call. When allowed, it resets the picker, applies imageCount
     * and opens multi-select. The result is handled on a worker thread.
     */
    public void dealPickImage() {
        H5SDKLog.d(tag+":dealPickImage");
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            boolean isWritePermissonAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                isWritePermissonAllow = true;
            }else{
                isWritePermissonAllow = false;
            }
            if(!isWritePermissonAllow){
                if(!hasRequestMethod()){
                    Toast.makeText(activity,"缺少SD卡权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity,PermissionActivity.class);
                intent.putExtra("REQUEST",PermissionActivity.PICK_IMAGE);
                activity.startActivityForResult(intent,PermissionActivity.PICK_IMAGE);
                return;

            }
        }
        try {
            AndroidImagePicker.getInstance().onDestroy();
            AndroidImagePicker.getInstance().setSelectLimit(imageCount);
            AndroidImagePicker.getInstance().pickMulti(activity, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(final List<ImageItem> items) {
                    new Thread(){
                        @Override
                        public void run() {
                            JSONArray jsonArray = new JSONArray();

                            // Each image is filed in JSCache.imagePathMap under seconds + index +
                            // "IMAGE_SELECT_PATH" and sent with the same key and its base64; for
                            // example, second 1234 and index 1 give "12341IMAGE_SELECT_PATH".
                            for(int i = 0;i< items.size();i++){
                                String time = (System.currentTimeMillis()/1000)+"";
                                final ImageItem item = items.get(i);
                                JSCache.imagePathMap.put(time+i+"IMAGE_SELECT_PATH",item.path);
                                String base64 = BitmapBase64.getImageBase64(item.path,true);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("imageKey",time+i+"IMAGE_SELECT_PATH");
                                    jsonObject.put("image",base64);
                                    jsonArray.put(i,jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            String callBackUrl = "javascript:"+pickImageJSFunc+"('"+jsonArray.toString()+"')";
                            // The first replace removes every whitespace character, including
                            // those inside the base64 data; the second removes literal backslash-n
                            // pairs, which is how JSON serialisation writes newlines inside string
                            // values, so the call fits in one URL.
                            callBackUrl=callBackUrl.replaceAll("\\s+", "").replace("\\n", "");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = callBackUrl;
                            // The reply goes through the Handler so the WebView is touched only on
                            // the Handler's thread, never on this worker thread.
                            handler.sendMessage(message);

                        }

                    }.start();

                }
            });

        } catch (Exception e) {
            H5SDKLog.d(tag+":dealPickImage|打开相册异常");

        }
    }

    /**
     * Below API 23, or with storage permission granted, it shares at once. Otherwise it reads the
     * "types" JSON array; for "[3,1]" the loop reaches 1 at index 1 and needs permission. With no
     * type 1 or 2, or if "types" is missing or unparsable, it shares without asking. If permission
     * is needed but the support-library API is absent, it only toasts and does not share; else it
     * starts PermissionActivity with SHARE.
     */
    public void isShareNeedRequesetPermission(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            boolean isWritePermissionAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                isWritePermissionAllow = true;
            }else{
                isWritePermissionAllow = false;
            }
            if(!isWritePermissionAllow){
                if(shareParameter == null){
                    H5SDKLog.d("DialogView:dealShare|shareParameter参数为空");
                    return;
                }
                boolean needPermission = false;
                try{
                    String typesString = shareParameter.get("types");
                    JSONArray types = new JSONArray(typesString);
                    for(int i = 0 ;i< types.length() ;i++){
                        // 1、2 类型的分享需要SD卡权限
                        if(types.getInt(i) == 1 || types.getInt(i) == 2){
                            H5SDKLog.d("DialogView:dealShare|分享需要请求权限");
                            needPermission = true;
                            break;

                        }
                    }
                }catch (Exception e){
                    H5SDKLog.d("DialogView:dealShare|获取分享渠道列表json错误");
                    dealShare();
                    return;

                }

                if(!needPermission){
                    H5SDKLog.d("DialogView:dealShare|分享不需要请求权限");
                    dealShare();
                    return;
                }

                if(!hasRequestMethod()){
                    Toast.makeText(activity,"缺少SD卡权限，微信分享会失败", Toast.LENGTH_SHORT).show();

                }else{
                    Intent intent = new Intent();
                    intent.setClass(activity,PermissionActivity.class);
                    intent.putExtra("REQUEST",PermissionActivity.SHARE);
                    activity.startActivityForResult(intent,PermissionActivity.SHARE);
                }
            }else{
                dealShare();
            }

        }else{
            dealShare();
        }
    }

    /**
     * SharePage does its work from its constructor, and the instance is not kept; it also gets the
     * Handler.
     */
    public void dealShare(){
        if(shareParameter == null){
            H5SDKLog.d("DialogView:dealShare|shareParameter参数为空");
            return;
        }
        new SharePage(shareParameter,activity,handler);
    }

    /**
     * Needs both storage and camera permission on API 23+, with the same toast or
     * PermissionActivity fallback as the other features. The photo is taken with request code
     * 1431, which onActivityResult matches to send the result to cameraJsFunc.
     */
    public void dealCamera(){
        // 检查SD卡与相机权限
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            boolean isWritePermissionAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                isWritePermissionAllow = true;
            }else{
                isWritePermissionAllow = false;
            }
            boolean isCameraPermissionAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission( Manifest.permission.CAMERA)){
                isCameraPermissionAllow = true;
            }else{
                isCameraPermissionAllow = false;
            }
            if(!isWritePermissionAllow || !isCameraPermissionAllow){
                if(!hasRequestMethod()){
                    Toast.makeText(activity,"缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity,PermissionActivity.class);
                intent.putExtra("REQUEST",PermissionActivity.CAMERA);
                activity.startActivityForResult(intent,PermissionActivity.CAMERA);
                return ;
            }
        }

        try{
            AndroidImagePicker.getInstance().takePicture(activity, 1431);
        }catch (IOException e){
            H5SDKLog.d(tag+":dealCamera|打开相机异常");
        }
    }

    /**
     * Uses the same permission gate as dealCamera, with CROP_IMAGE as the request code. The
     * cropped bitmap is compressed on a worker thread and keyed only by the current second; unlike
     * picked or camera images, it is not filed in JSCache.imagePathMap. The picker is reset after
     * the reply is queued.
     */
    public void dealCropImage(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            boolean isWritePermissionAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                isWritePermissionAllow = true;
            }else{
                isWritePermissionAllow = false;
            }
            boolean isCameraPermissionAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission( Manifest.permission.CAMERA)){
                isCameraPermissionAllow = true;
            }else{
                isCameraPermissionAllow = false;
            }
            if(!isWritePermissionAllow || !isCameraPermissionAllow){
                if(!hasRequestMethod()){
                    Toast.makeText(activity,"缺少SD卡或者相机权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity,PermissionActivity.class);
                intent.putExtra("REQUEST",PermissionActivity.CROP_IMAGE);
                activity.startActivityForResult(intent,PermissionActivity.CROP_IMAGE);
                return ;
            }
        }


        try{
            AndroidImagePicker.getInstance().onDestroy();
            AndroidImagePicker.getInstance().pickAndCrop(activity,true,800, new AndroidImagePicker.OnImageCropCompleteListener() {
                @Override
                public void onImageCropComplete(final Bitmap bmp, float ratio) {
                    H5SDKLog.d("WebViewActivity:dealCropImage|剪裁图片的回到");
                    new Thread(){
                        @Override
                        public void run() {
                            String base64 = BitmapBase64.compressImage(bmp);
                            String time = (System.currentTimeMillis()/1000)+"";
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("imageKey",time);
                                jsonObject.put("image",base64);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String callBackUrl = "javascript:"+cropImageJsFunc+"('"+jsonObject.toString()+"')";
                            callBackUrl=callBackUrl.replaceAll("\\s+", "").replace("\\n", "");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = callBackUrl;
                            handler.sendMessage(message);
                            AndroidImagePicker.getInstance().onDestroy();

                        }
                    }.start();

                }
            });
        }catch (Exception e){
            H5SDKLog.d(tag+":dealCropImage|打开裁剪图片异常");
        }

    }

    private void dealPay(Map<String, String> payParameter) {
        H5SDKLog.d(tag+":dealPay|再1.1版本中，这方法无效");

    }
    /**
     * The product id reaches the host only when Config.isPayCallBackAvail is set; the page hears
     * back only if getOrderIdSuccess is later called.
     */
    private void  dealPayProtocol(String productId){

        if(Config.isPayCallBackAvail){
            H5SDK.getInstance().h5SDKPayCallBack.paymentBlock(productId);
        }
    }
    /**
     * Forwards the payload only when Config.isProtocolCallBackAvail is set; replies come through
     * commonProtocolCallback.
     */
    private void  dealCommonProtocol(String json){

        if(Config.isProtocolCallBackAvail){
            H5SDK.getInstance().h5SDKProtocolCallBack.commonProtocol(json);
        }
    }



    /**
     * Needs RECORD_AUDIO on API 23+, with the same toast or PermissionActivity fallback. On
     * completion, code 2 maps to auto = 1 and code 3 to auto = 0. Any other code shows a toast and
     * the page is never called back. The page receives {"localId": filePath, "auto": n} through
     * message 0.
     */
    public void dealRecord(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            boolean isRecordPermissionAllow;
            if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)){
                isRecordPermissionAllow = true;
            }else{
                isRecordPermissionAllow = false;
            }

            if(!isRecordPermissionAllow ){
                if(!hasRequestMethod()){
                    Toast.makeText(activity,"缺少录音权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity,PermissionActivity.class);
                intent.putExtra("REQUEST",PermissionActivity.RECORD);
                activity.startActivityForResult(intent,PermissionActivity.RECORD);
                return ;
            }

        }

        try{
            speechSdk.startRecord(new SAudioCallBack() {
                @Override
                public void onLoading(Double volume) {
                    H5SDKLog.d(tag+":dealRecord|录音中，音量大小为："+ volume);
                }

                @Override
                public void onCompleted(int code, String msg, int time, String filePath) {
                    H5SDKLog.d("WebViewActivity:dealRecord|录音结束,code:"+code+",msg："+msg+",time"+time+",filePath="+filePath);
                    int isAuto = 1;
                    switch (code){

                        case 2:
                            isAuto = 1;
                            break;
                        case 3:
                            isAuto = 0;
                            break;
                        default:
                            H5SDKLog.d("WebViewActivity:dealRecord|录音异常:"+msg);
                            Toast.makeText(activity, "录音异常，请检查录音权限是否开启", Toast.LENGTH_SHORT).show();
                            return;

                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("localId",filePath);
                        jsonObject.put("auto",isAuto);

                        String callUrl = JSCache.getCallBackUrl(recordFinishJsFuc,jsonObject.toString());
                        Message message = new Message();
                        message.what = 0;
                        message.obj = callUrl;
                        handler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            H5SDKLog.d(tag+":dealCropImage|打开录音异常");
        }
    }

    /**
     * The host activity must forward its results here. Only request code 1431 with RESULT_OK is
     * handled, when the picker holds a photo path: the photo is added to the gallery, and a worker
     * thread encodes it, files it in JSCache.imagePathMap under seconds + "CAMERA_SELECT_PATH" and
     * sends it to cameraJsFunc.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        H5SDKLog.d("WebViewActivity:onActivityResult|requestCode:"+requestCode+",resultCode:"+resultCode);
        if (requestCode == 1431 && resultCode == Activity.RESULT_OK){
            if(!TextUtils.isEmpty(AndroidImagePicker.getInstance().getCurrentPhotoPath())){
                //把图片插入到系统图库
                AndroidImagePicker.galleryAddPic(activity, AndroidImagePicker.getInstance().getCurrentPhotoPath());

                new Thread(){
                    @Override
                    public void run() {
                        String base64 = BitmapBase64.getImageBase64(AndroidImagePicker.getInstance().getCurrentPhotoPath(),true);
                        File cameraFile = new File(AndroidImagePicker.getInstance().getCurrentPhotoPath());
                        String time = (System.currentTimeMillis()/1000)+"";
                        JSCache.imagePathMap.put(time+"CAMERA_SELECT_PATH",cameraFile.getAbsolutePath());

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("imageKey",time+"CAMERA_SELECT_PATH");
                            jsonObject.put("image",base64);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String callBackUrl = "javascript:"+cameraJsFunc+"('"+jsonObject.toString()+"')";
                        callBackUrl=callBackUrl.replaceAll("\\s+", "").replace("\\n", "");
                        Message message = new Message();
                        message.what = 0;
                        message.obj = callBackUrl;
                        handler.sendMessage(message);

                    }

                }.start();

            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == ResourceKey.getIdIdentifier(activity,"h5sdk_webAc_backBt")){
            webView.goBack();
        }else if(id == ResourceKey.getIdIdentifier(activity,"h5sdk_webAc_forwardBt")){
            webView.goForward();
        }else if(id ==ResourceKey.getIdIdentifier(activity,"h5sdk_webAc_refreshBt")){
            webView.reload();
        }else{
            remove();
        }
    }
    /**
     * Must be forwarded by the host; resumes the WebView and then speech playback.
     */
    public void onResume(){
        H5SDKLog.d(tag+"onResume");
        webView.onResume();
        speechSdk.rePlay();
    }
    /**
     * The page's global stopAudio function is called before the WebView is paused, and speech
     * playback is paused last.
     */
    public  void onPause(){
        H5SDKLog.d(tag+":onPause");
        webView.loadUrl("javascript:stopAudio()");
        webView.onPause();
        speechSdk.pausePlay();
    }

    /**
     * Checks by reflection that the support-library ActivityCompat.requestPermissions(Activity,
     * String[], int) exists. Class.forName and getMethod throw instead of returning null, so the
     * result is true exactly when both are found. Every permission path uses this before launching
     * PermissionActivity.
     */
    private boolean hasRequestMethod(){
        boolean isApi23RequestPermission = false;
        try {

            Class clazz = Class.forName("android.support.v4.app.ActivityCompat");
            if(clazz != null){
                Method method = clazz.getMethod("requestPermissions",
                        Activity.class, String[].class, int.class);
                if(method != null){
                    isApi23RequestPermission = true;
                }
            }

        } catch (ClassNotFoundException e) {
            H5SDKLog.d(tag+"|hasRequestMethod,没找到这个类");
        } catch (NoSuchMethodException e) {
            H5SDKLog.d(tag+"|hasRequestMethod,没找到这个方法");
        }
        return isApi23RequestPermission;
    }
    /**
     * Opens the URL with ACTION_VIEW. The overlay is removed only after startActivity succeeds; if
     * it throws, for example when no app handles the URI, the error is printed and the overlay
     * stays open.
     */
    private void openSystemBrowser(String url){

        try {
            H5SDKLog.d("openSystemBrowser:url==="+url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
            remove();    //打开浏览器后移除当前视图
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
