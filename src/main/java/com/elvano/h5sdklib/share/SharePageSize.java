/*
 * Scales the share popup's fixed design-pixel measurements to the current screen. init reads the
 * display size and picks a portrait (728x1330) or landscape (1330x728) design canvas. It then
 * shrinks one screen dimension so the scaled area keeps the design aspect ratio, and every getter
 * passes its design coordinates through calculatePx. All state is static, so init must run before
 * any getter, and again after the orientation changes, or getters return zeros or the layout for
 * the wrong orientation.
 */
package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class SharePageSize {
    /**
     * Both start at 0, so a getter called before init yields a Point of (0, 0).
     */
    public static float screenWidthPx = 0;
    public static float screenhightPx = 0;
    /**
     * Overwritten by init; the getters compare width against height to learn which orientation
     * init last saw.
     */
    public static float DESIGN_WIDTH_PX = 728; //设计的屏幕宽高像素
    public static float DESIGN_HIGHT_PX = 1330; //设计以竖屏为基准，横屏时宽高互换


    public static void init(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidthPx = dm.widthPixels;
        screenhightPx = dm.heightPixels;
        // A square screen takes the landscape branch because the test is >=.
        if (screenWidthPx >= screenhightPx) {
            DESIGN_WIDTH_PX = 1330;
            DESIGN_HIGHT_PX = 728;
        } else {
            DESIGN_WIDTH_PX = 728;
            DESIGN_HIGHT_PX = 1330;
        }

        // Fits the design aspect ratio inside the screen by trimming the longer side; e.g. a
        // 1080x2340 portrait screen gives designRatio 1330/728 ≈ 1.827 and screenRation ≈ 2.167,
        // so the height becomes 1080 × 1.827 ≈ 1973 and the width stays 1080. For 2340x1080
        // landscape, designRatio 728/1330 ≈ 0.547 is not below 0.462, so the width becomes 1080 /
        // 0.547 ≈ 1973.
        float designRatio = DESIGN_HIGHT_PX / DESIGN_WIDTH_PX;
        float screenRation = screenhightPx / screenWidthPx;
        if (designRatio < screenRation) {
            screenhightPx = screenWidthPx * designRatio;
        } else if (designRatio >= screenRation) {
            screenWidthPx = screenhightPx / designRatio;
        }
    }

    /**
     * Maps a design coordinate proportionally onto the fitted area and truncates toward zero;
     * after the portrait init above, (560, 600) gives 560/728 × 1080 ≈ 830 and 600/1330 × 1973 ≈
     * 890.
     */
    private static Point calculatePx(float x, float y) {
        int widthResult = (int) ((x / DESIGN_WIDTH_PX) * screenWidthPx);
        int heightResult = (int) ((y / DESIGN_HIGHT_PX) * screenhightPx);
        return new Point(widthResult, heightResult);
    }

    /*--------------分享弹窗的大小------------*/
    public static Point getSharePageSize(Activity activity) {
        // Width and height are swapped between orientations, so the popup is wider than tall on
        // landscape canvases.
        if (DESIGN_WIDTH_PX >= DESIGN_HIGHT_PX) {
            return calculatePx(600, 560);  //横屏

        } else {
            return calculatePx(560, 600);  //竖屏

        }
    }

    /*--------------分享弹窗的位置------------*/
    public static Point getSharePageMargin(Activity activity) {
        // The margin places the popup within the fitted area; the design values differ per
        // orientation because the canvas is swapped.
        if (DESIGN_WIDTH_PX >= DESIGN_HIGHT_PX) {
            return calculatePx(367, 84);  //横屏

        } else {
            return calculatePx(64, 385);  //竖屏

        }
    }

    /*--------------分享弹窗的GridView大小------------*/
    public static Point getShareGridViewSize(Activity activity) {
        if (DESIGN_WIDTH_PX >= DESIGN_HIGHT_PX) {
            return calculatePx(568, 308);  //横屏

        } else {
            return calculatePx(568, 308);

        }

    }

    /*--------------分享弹窗GridView的位置------------*/
    public static Point getShareGridViewMargin(Activity activity) {
        return calculatePx(0, 116);
    }

    /*--------------分享弹窗Item的大小------------*/
    public static Point getShareItemSize(Activity activity) {
        return calculatePx(142, 154);
    }


    /*--------------分享弹窗Icon的大小------------*/
    public static Point getShareImageSize(Activity activity) {
        return calculatePx(80, 80);
    }

    /*--------------分享弹窗ImageView的位置------------*/
    public static Point getShareItemImageMargin(Activity activity) {
        return calculatePx(31, 10);
    }


    /*--------------分享弹窗分类名的大小------------*/
    public static Point getShareTextViewSize(Activity activity) {
        return calculatePx(100, 24);
    }


    /*--------------分享弹窗分类名的位置------------*/
    public static Point getShareTextViewMargin(Activity activity) {
        return calculatePx(21, 100);
    }

    /*--------------分享弹窗关闭按钮位置------------*/
    public static Point getShareCloseMargin(Activity activity) {
        return calculatePx(258, 442);
    }

    /*--------------距离弹窗顶部的高度------------*/
    public static int getShareMarginTop(Activity activity) {
        // Only the y component is used, so the 116 design pixels are scaled against the fitted
        // height.
        return calculatePx(116, 116).y;
    }

    /*--------------二级菜单shareIcon的X坐标margin------------*/
    public static int getShareTwoIconXMargin(Activity activity) {
        // Only the x component is used, so the value is scaled against the fitted width.
        return calculatePx(142, 142).x;
    }

    /*--------------二级菜单shareTextView的X坐标margin------------*/
    public static int getShareTwoTextViewXMargin(Activity activity) {
        return calculatePx(142, 142).x;
    }

    /*--------------二级菜单第二行的Margin------------*/
    public static int getShareMarginTopSecondLine(Activity activity) {
        // Uses the y component, so the 154 design pixels are scaled against the fitted height.
        return calculatePx(154, 154).y;
    }

    /*--------------二级菜单shareTopicTextView的大小------------*/
    public static Point getShareTopicSize(Activity activity) {
        return calculatePx(100, 36);
    }

    /*--------------二级菜单shareTopicTextView的Margin------------*/
    public static Point getShareTopicMargin(Activity activity) {
        return calculatePx(34, 35);
    }

}
