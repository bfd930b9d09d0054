/*
 * Hosts the app's main web page in the inherited WebView and, three seconds after creation, shows
 * an update dialog that either installs an already downloaded APK or starts a download. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, so those two calls
 * must stay paired across the activity's life. Back presses walk the WebView history first and
 * only leave the app after two presses within two seconds.
 */
package com.pelvavik.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.pelvavik.app.R;
import com.pelvavik.app.base.BaseWebActivity;
import com.pelvavik.app.utils.DownLoadUtils;
import com.pelvavik.app.utils.DownloadApk;
import com.pelvavik.app.utils.ToastSet;
import com.pelvavik.app.view.ConfirmPopupWindow;

public class MainWebActivity extends BaseWebActivity {
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * at the root page always show the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterBroadcast in onDestroy.
        DownloadApk.registerBroadcast(this);
        mWebView.loadUrl("http://www.shop.example/mobile/");
        CheckUpdate();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Example: a first press at 10000 ms stores 10000 and shows the hint; a press at 11500
            // ms gives 1500, which is not over 2000, so the app finishes; a press at 12500 ms
            // instead gives 2500, shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                ToastSet.showText(this, R.string.double_click_exit_app_hint);
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    private void CheckUpdate() {
        // The Handler is created on the UI thread, so the dialog is built there after 3000 ms;
        // this method compares no versions and always shows the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result only picks the right-hand button label.
                boolean isDownloadOk = DownloadApk.isDownNewestApk(MainWebActivity.this, 2);
                String leftStr;
                String rightStr;
                if (isDownloadOk) {
                    leftStr = getString(R.string.cancel);
                    rightStr = "安装";
                } else {
                    leftStr = getString(R.string.cancel);
                    rightStr = "下载更新";
                }
                final ConfirmPopupWindow mConfirmPopupWindow = new ConfirmPopupWindow(getActivity(),
                        "版本升级",
                        "1、更新了打电话支付功能.\n" +
                                "2、更新了部分UI界面.\n" +
                                "3、更新了定位功能.\n" +
                                "4、添加了APP更新模块", leftStr, rightStr);
                mConfirmPopupWindow.setPopupWindowListener(new ConfirmPopupWindow.PopupWindowListener() {
                    @Override
                    public void left(ConfirmPopupWindow popupWindow) {

                    }

                    @Override
                    public void right(ConfirmPopupWindow popupWindow) {
                        // Starts the APK download titled with the app name when DownLoadUtils
                        // allows downloading; otherwise calls skipToDownloadManager.
                        if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                            DownloadApk.downloadApk(getApplicationContext(), "http://www.download.example/public/download/apk/app.apk",
                                    getString(R.string.app_name) + "更新", "Sample");
                        } else {
                            DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
                        }
                    }
                });
                // Centred over the window's content root.
                mConfirmPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        DownloadApk.unregisterBroadcast(this);
        super.onDestroy();
    }
}
