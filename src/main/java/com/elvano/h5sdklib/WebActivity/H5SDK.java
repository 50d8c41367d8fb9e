/*
 * Opens at most one H5 dialog at a time, with a one-second guard against repeated taps, after
 * starting ShareSDK with the keys in userInfo. Each callback setter stores a listener and raises a
 * matching flag in Config. The result and lifecycle methods forward to the open DialogView and do
 * nothing when none is open. view is the shared state: every forwarding method checks it, and open
 * refuses while it is set.
 */
package com.elvano.h5sdklib.WebActivity;

import android.app.Activity;
import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.util.Map;

/**
 * H5SDK入口: 打开H5页面(同一时间只有一个), 保存各回调, 把结果和生命周期转给打开的页面
 */
public class H5SDK {

    // 两次打开之间的最短间隔(毫秒)
    private static final long CLICK_INTERVAL = 1000;

    public DialogView view;
    public long clickTime = 0;
    public CloseListener closeListener;
    public H5SDKPayCallBack h5SDKPayCallBack;
    public H5SDKProtocolCallBack h5SDKProtocolCallBack;

    private static class InstanceImpl {
        private static final H5SDK mInstance = new H5SDK();
    }

    public static H5SDK getInstance() {
        return InstanceImpl.mInstance;
    }

    private H5SDK() {
    }

    public void open(Map<String, String> userInfo, String url, Activity activity) {
        long now = System.currentTimeMillis();
        // Worked case: an open at 5000 ms sets clickTime to 5000. A call at 5600 is dropped
        // because 600 < 1000. A call at 6000 passes the interval test but is still dropped while
        // view is set.
        if (view != null || now - clickTime < CLICK_INTERVAL) {
            H5SDKLog.d("H5SDK:open|页面已打开, 不再打开");
            return;
        }
        // clickTime moves only on an open that goes ahead, so dropped calls do not extend the
        // wait.
        clickTime = now;
        // ShareSDK is started before the dialog is built, and the Config flag is set right after.
        // userInfo must not be null here.
        ShareSDK.initSDK(activity, userInfo.get("mobAppKey"), userInfo.get("mobAppSecret"));
        Config.isShareSDKInit = true;
        view = new DialogView(userInfo, url, activity);
        view.show();
    }

    /**
     * The callback and its flag are set together; a later call replaces the earlier callback.
     */
    public void payProtocol(H5SDKPayCallBack callBack) {
        h5SDKPayCallBack = callBack;
        Config.isPayCallBackAvail = true;
    }

    public void commonProtocol(H5SDKProtocolCallBack callBack) {
        h5SDKProtocolCallBack = callBack;
        Config.isProtocolCallBackAvail = true;
    }

    public void viewCloseListener(CloseListener listener) {
        closeListener = listener;
        Config.isCloseListenerAvail = true;
    }

    public void getOrderIdSuccess(String orderId) {
        // A result that arrives with no page open is dropped, not queued.
        if (view != null) {
            view.getOrderIdSuccess(orderId);
        }
    }

    public void commonProtocolCallback(String json) {
        if (view != null) {
            view.commonProtocolCallback(json);
        }
    }

    public void onResume() {
        if (view != null) {
            view.onResume();
        }
    }

    public void onPause() {
        if (view != null) {
            view.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (view != null) {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }
}
