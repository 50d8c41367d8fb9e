/*
 * Forwards the WebView's vertical scroll direction to one registered callback. Only one callback
 * is held: setting another replaces it, and null turns reporting off.
 */
package com.elvano.h5sdklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动方向的WebView: 向下滚动时hide, 向上滚动时show
 */
public class H5SDKWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public H5SDKWebView(Context context) {
        super(context);
    }

    public H5SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5SDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback == null) {
            return;
        }
        // t is the new vertical offset, so a larger value means the user scrolled down the page;
        // purely horizontal scrolls leave t unchanged and call neither method.
        if (t > oldt) {
            onScrollChangedCallback.hide();
        } else if (t < oldt) {
            onScrollChangedCallback.show();
        }
    }

    public interface OnScrollChangedCallback {
        void hide();

        void show();
    }
}
