/*
 * WebView that forwards each change of scroll position to one optional listener after WebView's
 * own handling.
 */
package com.pelvavik.app.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * 能通知滚动位置的 WebView
 */
public class WebView4Scroll extends WebView {
    private OnScrollChangedListener mOnScrollChangedListener;

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t);
    }

    public WebView4Scroll(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new offsets are passed on; a later setOnScrollChangedListener replaces the
        // listener, and null stops notifications.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }
}
