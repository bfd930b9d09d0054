/*
 * Full-screen popup whose only content is a WebView; callers create it, call loadWebUrl and then
 * show it.
 */
package com.pelvavik.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

/**
 * 显示注册协议网页的弹窗
 */
public class AgreementPopupWindow extends PopupWindow {
    private WebView mWebView;

    public AgreementPopupWindow(Context context) {
        super(context);
        mWebView = new WebView(context);
        setContentView(mWebView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable with a background drawable, so the back key and touches
        // outside dismiss it; the opaque white fill hides the screen behind.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public void loadWebUrl(String url) {
        mWebView.loadUrl(url);
    }
}
