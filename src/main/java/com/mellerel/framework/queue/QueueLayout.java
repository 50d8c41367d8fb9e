/*
 * Builds a fixed-width vertical panel for a waiting queue: a title bar, a row with a spinning
 * progress view, the rank text and a trailing label, and one randomly picked tip. The constructor
 * first resolves a language and country to pick a string array, then builds every view from
 * entries of that array read by index. Callers then push rank text with refreshQueue and stop the
 * spinner with endQueue.
 */
package com.mellerel.framework.queue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;
import com.mellerel.framework.constant.RoundCorner;
import com.mellerel.framework.constant.view.PathView;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;

import java.util.Locale;
import java.util.Random;

public class QueueLayout extends LinearLayout {
    /**
     * String set chosen by loadLocalLanguage; init reads index 0 for the title, 1 for the trailing
     * label and 2 to 5 for the tip, so the chosen array needs at least six entries.
     */
    private String[] CONTENT;
    private ImageView progressView;
    private TextView queueTextView;
    private String mLanguage;
    private String mCountry;

    public QueueLayout(Context context) {
        super(context);
        // Must run before init, because init reads CONTENT through getString while building the
        // views.
        loadLocalLanguage(context);
        init(context);
    }

    private void init(Context context) {
        RotateAnimation ra = getRotateAnimation();

        Canvas canvas = new Canvas();
        PathView pathView = new PathView(context);
        pathView.draw(canvas);
        progressView = pathView;
        // The rotation starts here and repeats without end, so the spinner turns from construction
        // until endQueue clears it.
        pathView.startAnimation(ra);
        LinearLayout.LayoutParams pathViewParams =
                new LinearLayout.LayoutParams(LayoutUtils.dip2px(context, 20),
                        LayoutUtils.dip2px(context, 20));

        // Kept in a field so refreshQueue can replace its text after layout.
        queueTextView = buildQueueTextView(context);

        //队列提示布局(包括 pathView、queueTextView、endTextView)
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = LayoutUtils.dip2px(context, 30);
        layoutParams.bottomMargin = LayoutUtils.dip2px(context, 12);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(pathView, pathViewParams);
        queueTextView.setPadding(LayoutUtils.dip2px(context, 8), 0, 0, 0);
        linearLayout.addView(queueTextView);
        TextView endTextView = buildCommonTextView(context);
        endTextView.setTextColor(0xff666666);
        endTextView.setText(getString(1));
        linearLayout.addView(endTextView);

        //提示语
        TextView bottomTextView = buildCommonTextView(context);
        bottomTextView.setTextSize(13);
        // nextInt(4) yields 0 to 3, so adding 2 selects one of indices 2 to 5; for example, a draw
        // of 3 shows CONTENT[5].
        final int tipRandom = new Random().nextInt(4);
        bottomTextView.setText(getString(tipRandom+2));
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.leftMargin = LayoutUtils.dip2px(context, 30);
        bottomParams.rightMargin = LayoutUtils.dip2px(context, 30);
        bottomTextView.setLayoutParams(bottomParams);
        bottomTextView.setGravity(Gravity.CENTER);

        addView(buildTitleView(context));
        addView(linearLayout);
        addView(bottomTextView);

        setBackgroundDrawable(new RoundCorner(context, 0xfff4f6f8,
                LayoutUtils.dip2px(context, 2)));
        setOrientation(LinearLayout.VERTICAL);
        // The panel is always 278dp wide and fills the parent's height.
        LayoutParams params = new LayoutParams(LayoutUtils.dip2px(context, 278), LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private TextView buildTitleView(Context context) {
        TextView titleText = new TextView(context);
        titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dip2px(context, 44)));
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.WHITE);
        // The first four entries get a 2dp radius and the last four get zero, and the array is
        // passed as is to RoundCorner for the orange title background.
        float[] roundArray = new float[8];
        roundArray[0] = LayoutUtils.dip2px(context, 2);
        roundArray[1] = LayoutUtils.dip2px(context, 2);
        roundArray[2] = LayoutUtils.dip2px(context, 2);
        roundArray[3] = LayoutUtils.dip2px(context, 2);
        roundArray[4] = 0;
        roundArray[5] = 0;
        roundArray[6] = 0;
        roundArray[7] = 0;
        titleText.setBackgroundDrawable(new RoundCorner(0xfff5a623, roundArray));
        titleText.setText(getString(0));
        return titleText;
    }

    private ImageView buildProgressBar(Context context) {
        ImageView progressBar = new ImageView(context);
        progressBar.setLayoutParams(new LayoutParams(LayoutUtils.dip2px(context, 20),
                LayoutUtils.dip2px(context, 20)));
        return progressBar;
    }

    private TextView buildQueueTextView(Context context) {
        TextView queueTextView = new TextView(context);
        queueTextView.setTextColor(0xfff5a623);
        return queueTextView;
    }

    public TextView buildCommonTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(0xff4a4a4a);
        return textView;
    }

    private RotateAnimation getRotateAnimation() {
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);
        return ra;
    }

    /**
     * The rank string is shown exactly as given, with no formatting or localisation.
     */
    public void refreshQueue(final String rank) {
        if (queueTextView != null) {
            queueTextView.setText(rank);
        }
    }

    /**
     * Only the animation is cleared; the progress view stays visible in its current position.
     */
    public void endQueue() {
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }

    // 获取本地语言
    private void loadLocalLanguage(Context context) {

        // A value of -1 means no LANGUAGE_CODE entry has matched yet.
        int index = -1;
        if (BCoreUrls.getInstance().isForeign()) {
            // Defaults used when the device locale reports an empty language or country.
            mLanguage = "en";
            mCountry = "tw";

            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (!TextUtils.isEmpty(language))
                mLanguage = language.toLowerCase();
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country))
                mCountry = country.toLowerCase();
            // These checks run in order and later ones win. A display name with 中文 but without 中国
            // first gives "tw", but if it also contains 简体中文, the next check resets it to "cn".
            if (!TextUtils.isEmpty(locale.getDisplayName()) &&
                    locale.getDisplayName().contains("中文")){
                if(locale.getDisplayName().contains("中国")){
                    mCountry = "cn";
                }else{
                    mCountry = "tw";
                }
            }
            if (!TextUtils.isEmpty(locale.getDisplayName()) &&
                    locale.getDisplayName().contains("简体中文")){
                mCountry = "cn";
            }
            if (!TextUtils.isEmpty(locale.getDisplayName()) &&
                    locale.getDisplayName().contains("繁體中文")){
                mCountry = "tw";

            }

        } else {
            // Outside the foreign mode, the device locale is ignored and Simplified Chinese codes
            // are always used.
            mLanguage = "zh";
            mCountry = "cn";
        }

        BCoreLog.d("是否为海外游戏: "+ BCoreUrls.getInstance().isForeign());
        BCoreLog.d("排队语言: "+mLanguage+"_"+mCountry);

        //根据内置语言数组来获取内容
        for (int i = 0; i < QueueConstants.LANGUAGE_CODE.length; i++) {
            if (QueueConstants.LANGUAGE_CODE[i].equals(mLanguage + "_" + mCountry)) {
                index = i;
                break;
            }
        }
        // Falls back to a language-only code. For example, "fr_ca" with no exact entry can still
        // match "fr". If that also fails, the first content set is used, so CONTENT is never left
        // null here.
        if (index == -1) {//国家与语言从列表获取不到则只按语言查找
            for (int i = 0; i < QueueConstants.LANGUAGE_CODE.length; i++) {
                if (QueueConstants.LANGUAGE_CODE[i].equals(mLanguage)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                CONTENT = QueueConstants.LANGUAGE_CONTENT[index];//提示语
            } else {
                index = 0;
                CONTENT = QueueConstants.LANGUAGE_CONTENT[index];//默认使用第一项
            }
        } else {
            CONTENT = QueueConstants.LANGUAGE_CONTENT[index];//提示语
        }
        BCoreLog.d("index: "+index+" ,CONTENT: "+CONTENT.toString());
    }

    //根据下标获取字符串
    private String getString(int index) {
        // Returns "" when CONTENT is null or empty or the entry is empty. An index past the end of
        // a non-empty array still throws ArrayIndexOutOfBoundsException.
        String value = null;
        if(CONTENT!=null&&CONTENT.length>0){
            value = CONTENT[index];
        }
        BCoreLog.d("index: "+index+" ,value: "+value);
        if (TextUtils.isEmpty(value))
            value = "";
        return value;
    }


}
