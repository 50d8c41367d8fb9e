/*
 * Detects a display notch in portrait orientation and estimates its size through vendor-specific
 * probes. hasNotchInScreen tries four vendor checks in a fixed order, each through reflection into
 * a system class or a package-manager feature query. It stops at the first positive answer and
 * records that vendor in phoneFactory. The size helpers work on their own: one asks a vendor class
 * for its reported size, two derive width and height from fixed fractions of the default display,
 * and getStatusBarHeight reads the framework dimension resource.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class FringeUtils {
    /**
     * Passed as the feature id to the reflected isFeatureSupport call in the third probe.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽,是否是刘海屏
    private static final String HUAWEI = "huawei";
    private static final String VIVO = "vivo";
    private static final String XIAOMI = "xiaomi";
    private static final String OPPO = "oppo";
    private final static String TAG = "FringeUtils";

    /**
     * Set only when a probe answers true; otherwise it keeps whatever an earlier call stored.
     */
    private static String phoneFactory;

    //vivo 劉海位置和大小
    private static float vivoX = 0.09259259f;
    private static float vivoY = 0.011842106f;
    //oppo 劉海位置和大小px
    private static float oppoX = 0.3f;
    private static float oppoY = 0.03508772f;

    //是否有凹槽,是否是刘海屏
    public static boolean hasNotchInScreen(Activity context) {
        boolean hasNotch = false;
        //判断横竖屏
        int orientation = context.getResources().getConfiguration().orientation;
        // Landscape returns false without running any probe, so the answer depends on the current
        // configuration.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            return false;
        }
        /**
         * 验证是否是华为的刘海屏
         */
        try {
            H5SDKLog.d("FringeUtilshasNotchInScreen,进入华为判断");
            ClassLoader cl = context.getClassLoader();
            // Any exception here, including a missing class or method, is caught below, which
            // leaves hasNotch false and lets the next probe run.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The target is a static method, so reflection ignores the class object passed as
            // receiver.
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
            H5SDKLog.d(TAG + "华为的判断结束：" + hasNotch);
        } catch (Exception e) {
            H5SDKLog.d(TAG + "华为：hasNotchInScreen Exception");
        }
        // Each probe returns on its first positive answer, so later probes never run once a vendor
        // matches.
        if (hasNotch){
            phoneFactory = HUAWEI;
            return hasNotch;
        }


        /**
         * 判断是否是oppo的刘海屏
         */
        try {
            H5SDKLog.d("FringeUtilshasNotchInScreen,进入了oppo的判断");
            String oppoNotchFeature = "com.oppo.feature.screen.heteromorphism";
            // A plain PackageManager query with no reflection; a false result just moves on to the
            // next probe.
            hasNotch = context.getPackageManager().hasSystemFeature(oppoNotchFeature);
            H5SDKLog.d("FringeUtilshasNotchInScreen,oppo的判断结束：" + hasNotch);
        } catch (Exception e) {
            H5SDKLog.d("FringeUtilshasNotchInScreen oppo hasNotchInScreen Exception");
        }
        if (hasNotch){
            phoneFactory = OPPO;
            return hasNotch;
        }


        /**
         * 验证是否是vivo的刘海屏
         */
        try {
            H5SDKLog.d("FringeUtilshasNotchInScreen,进入了Vivo的判断");
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            hasNotch = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            H5SDKLog.d("FringeUtilshasNotchInScreen,vivo判断结束：" + hasNotch);
        } catch (Exception e) {
            H5SDKLog.d("FringeUtilshasNotchInScreen,vivo hasNotchInScreen Exception");
        }
        if (hasNotch){
            phoneFactory = VIVO;
            return hasNotch;
        }


        /**
         * 验证是否是小米的刘海屏
         */
        try {
            H5SDKLog.d("FringeUtilshasNotchInScreen,进入了小米的判断");
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // The system property is read with 0 as the default, so an absent property means no
            // notch; only the value 1 counts as a notch.
            int ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
            if (ret == 1) {
                hasNotch = true;
            } else {
                hasNotch = false;
            }
            H5SDKLog.d("FringeUtilshasNotchInScreen,小米判断结束：" + hasNotch);
        } catch (Exception e) {
            // If this probe throws, hasNotch is still false from the earlier probes, so the method
            // returns false.
            Log.e("Tools", "hasNotchInXiaomi Exception");
        }

        if (hasNotch){
            phoneFactory = XIAOMI;
        }
        return hasNotch;
    }

    /**
     * 获取状态栏高度，获取失败时返回0
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            // getIdentifier returns 0 when the resource is absent, which leaves height at 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    public static int[] getHuaWeiNotchSize(Context context) {
        // Stays {0, 0} when reflection fails, because the finally block returns ret after any
        // caught exception.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    public static int[] getViVoNotchSize(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //宽
        int NOTCH_WIDTH;
        //高度
        int NOTCH_HEIGHT;
        // These sizes follow the current rotation, so the branch below chooses which fraction
        // applies to which axis.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        //竖屏问题
        if (height > width) {
            NOTCH_WIDTH = (int) (vivoX * width);
            NOTCH_HEIGHT = (int) (vivoY * height);
        } else {
            //横屏问题
            NOTCH_WIDTH = (int) (vivoY * width);
            NOTCH_HEIGHT = (int) (vivoX * height);
        }

        return new int[]{NOTCH_WIDTH, NOTCH_HEIGHT};
    }

    public static int[] getOppoNotchSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //宽
        int NOTCH_WIDTH;
        //高度
        int NOTCH_HEIGHT;
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        //竖屏问题
        if (height > width) {
            // Example for a 1080x2340 portrait display: width 0.3 × 1080 = 324, height 0.0351 ×
            // 2340 ≈ 82 after truncation.
            NOTCH_WIDTH = (int) (oppoX * width);
            NOTCH_HEIGHT = (int) (oppoY * height);
        } else {
            //横屏问题
            NOTCH_WIDTH = (int) (oppoY * width);
            NOTCH_HEIGHT = (int) (oppoX * height);
        }
        return new int[]{NOTCH_WIDTH, NOTCH_HEIGHT};
    }

}
