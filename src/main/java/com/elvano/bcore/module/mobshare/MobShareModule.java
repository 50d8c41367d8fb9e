/*
 * Shares an image to one of five social platforms chosen by a numeric code, and reports the later
 * outcome as a JSON string through the module listener. callFunction dispatches by reflection onto
 * this same object, so mobShare is reached by the name "mobShare". An unknown platform is reported
 * at once. Otherwise the report comes later from whichever ShareSDK callback fires.
 */
package com.elvano.bcore.module.mobshare;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Module "mobsharesdk": shares the game's picture through ShareSDK and reports the outcome to the
 * module listener as ("mobsharesdk", "mobShare", {"code", "platform", "msg"}), code 1 shared, 2
 * cancelled, 0 failed.
 */
public class MobShareModule extends BCoreModule {

    /**
     * Function name sent with every share outcome; it matches the name callFunction dispatches on.
     */
    private static final String FUNC_SHARE = "mobShare";

    private MobShareModule() {
    }

    private static class InstanceImpl {
        private static final MobShareModule mInstance = new MobShareModule();
    }

    public static MobShareModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> args) {
        BCoreLog.d("MobShareModule:callFunction|" + funcName);
        // Dispatch targets this instance, so any public method that takes one Map, here mobShare,
        // can be called by name.
        return ClassUtils.invoke(this, getModuleName(), funcName, args);
    }

    /**
     * platform: 1 Wechat, 2 WechatMoments, 3 QQ, 4 QZone, 5 SinaWeibo, as the H5 share page
     * numbers them.
     */
    public void mobShare(Map<String, Object> args) {
        // The code is compared as a string, so an Integer 3 and a String "3" both select QQ. It is
        // final so the listener below can report it.
        final String type = StringUtil.toString(args.get("platform"));
        String name = null;
        if ("1".equals(type)) {
            name = Wechat.NAME;
        } else if ("2".equals(type)) {
            name = WechatMoments.NAME;
        } else if ("3".equals(type)) {
            name = QQ.NAME;
        } else if ("4".equals(type)) {
            name = QZone.NAME;
        } else if ("5".equals(type)) {
            name = SinaWeibo.NAME;
        }
        // Codes outside 1 to 5, a missing code, and a platform that ShareSDK does not return all
        // end here with code 0.
        Platform platform = name == null ? null : ShareSDK.getPlatform(name);
        if (platform == null) {
            report(0, type, "unknown platform");
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(StringUtil.toString(args.get("title")));
        sp.setText(StringUtil.toString(args.get("content")));
        // The "images" value is used as a local image path. The share type is always image,
        // whatever title and text are set.
        sp.setImagePath(StringUtil.toString(args.get("images")));
        sp.setShareType(Platform.SHARE_IMAGE);
        // The listener is attached before share is called, so every callback can reach report.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                report(1, type, "share success");
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                report(0, type, "share failed: " + t);
            }

            @Override
            public void onCancel(Platform p, int action) {
                report(2, type, "share cancelled");
            }
        });
        platform.share(sp);
    }

    private void report(int code, String platform, String msg) {
        // The JSON is built field by field. If a put fails, the object still goes out with the
        // fields added before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("platform", platform);
            json.put("msg", msg);
        } catch (JSONException e) {
            BCoreLog.e("MobShareModule:report|" + e);
        }
        // Without a listener the outcome is only logged, and the game never learns it.
        if (mModuleListener != null) {
            mModuleListener.onModule(getModuleName(), FUNC_SHARE, json.toString());
        } else {
            BCoreLog.w("MobShareModule:report|ModuleListener is null");
        }
    }

    @Override
    public String getModuleName() {
        return "mobsharesdk";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
