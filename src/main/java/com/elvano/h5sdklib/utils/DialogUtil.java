/*
 * Shows a non-cancelable single-button alert for the page and reports the button text to the
 * listener; remove dismisses whichever dialog show created last.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * H5页面的alert弹窗, 点击的按钮文字回传给监听
 */
public class DialogUtil {

    private static final String BUTTON_TEXT = "确定";

    private Activity activity;
    private AlertDialog dialog;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void show(Activity activity, String msg, final OtherUtils.onButtonClickListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(BUTTON_TEXT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onClick(BUTTON_TEXT);
                    }
                })
                .create();
        dialog.show();
    }

    public void remove() {
        // Dismissing is skipped once the constructor's activity is finishing, and the reference is
        // dropped either way, so a later remove does nothing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
