/*
 * Activity that hosts a WebView4Scroll inside a pull-to-refresh layout, exposes a WebAppInterface
 * to page scripts as qxa, and tags the user agent. Pull-to-refresh stays off unless openRefresh
 * was called and the view sits at the top; a pull reloads the page, and onPageFinished stops the
 * spinner. Native actions started for the page (Pingpp payment through pay, image upload, QR scan
 * and login) come back through onActivityResult. Each outcome is then reported to the page through
 * mWebInterface callbacks. mWebInterface is registered at the end of onCreate and unregistered at
 * the start of onDestroy, before the WebView is detached and destroyed.
 */
package com.pelvavik.app.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.umeng.socialize.UMShareAPI;
import com.pelvavik.app.R;
import com.pelvavik.app.activity.LoginActivity;
import com.pelvavik.app.activity.ScanActivity;
import com.pelvavik.app.activity.web.WebAppInterface;
import com.pelvavik.app.http.HttpClient;
import com.pelvavik.app.model.params.CreateOrderParam;
import com.pelvavik.app.view.WebView4Scroll;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class BaseWebActivity extends Base1Activity {

    public static final String SKIP_URL = "Skip_Url";

    /**
     * Request codes that onActivityResult routes on; their results are read with ScanActivity and
     * LoginActivity extra keys respectively.
     */
    public static final int QR_REQUEST = 222;
    public static final int LOGIN_REQUEST = 223;

    //loading
    protected View mProgressBarParent;

    protected WebView4Scroll mWebView;
    protected WebAppInterface mWebInterface;
    protected SwipeRefreshLayout mSwipe;
    /**
     * Changed only by openRefresh and closeRefresh; while it is false, the swipe gesture stays
     * disabled at every scroll position.
     */
    protected boolean isRefresh;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        mProgressBarParent = findViewById(R.id.progress_bar_parent);
        // Built in code rather than inflated, then inserted at index 0 of content_layout, so views
        // declared in that layout draw above it.
        mWebView = new WebView4Scroll(this);

        mSwipe = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mSwipe.setColorSchemeResources(R.color.status_bar);
        // Starts disabled; only the scroll listener below can enable it.
        mSwipe.setEnabled(false);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        ViewGroup view = (ViewGroup)findViewById(R.id.content_layout);

        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(mWebView,0);

        mWebView.setOnScrollChangedListener(new WebView4Scroll.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                // Swipe is enabled only when t is 0 or less and isRefresh is true. For example, t
                // = 0 with isRefresh false keeps it off. The isEnabled checks avoid redundant
                // calls on every scroll event.
                if (t > 0 || !isRefresh) {
                    if (mSwipe.isEnabled()) {
                        mSwipe.setEnabled(false);
                    }

                } else {

                    if (!mSwipe.isEnabled()) {
                        mSwipe.setEnabled(true);
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the shop's own pages get the qxa bridge: other sites open in the system browser
                if (!Uri.parse(HttpClient.DEFAULT_BASE_URL).getHost().equals(Uri.parse(url).getHost())) {
                    mWebInterface.OpenSystemBrowser(url);
                    return true;
                }
                // Same-host links load in place and show the spinner, which onPageFinished or
                // onReceivedError hides again.
                mProgressBarParent.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mProgressBarParent.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBarParent.setVisibility(View.GONE);

                // Ends a pull-to-refresh started by the swipe listener's reload.
                if (mSwipe.isRefreshing()) {
                    mSwipe.setRefreshing(false);
                }

            }
        });
        final WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };

        mWebInterface = new WebAppInterface(this, mWebView);
        // Page scripts reach mWebInterface through the global name qxa.
        mWebView.addJavascriptInterface(mWebInterface, "qxa");
        mWebView.setWebChromeClient(wvcc);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String ua = mWebView.getSettings().getUserAgentString();
        // Appends ;QUXUN to the WebView's default user agent, so the server or page can tell this
        // client apart.
        mWebView.getSettings().setUserAgentString(ua+";QUXUN");

        mWebInterface.registerListener();
    }

    public void openRefresh() {
        isRefresh  = true;
    }

    public void closeRefresh(){
        isRefresh = false;
    }


    /**
     * Creates an order on the server, then hands its data JSON to Pingpp.createPayment. The
     * outcome returns in onActivityResult under Pingpp.REQUEST_CODE_PAYMENT, which hides the
     * dialog shown here. If order creation fails, onFailure hides the dialog and reports 0 to the
     * page instead.
     */
    public void pay(String payType, String orderNumber) {
        showProgressDialog();
        CreateOrderParam param = new CreateOrderParam();
        param.payType = payType;
        param.orderNo = orderNumber;
        HttpClient.Builder.getMainService().postCreateOrder(param).enqueue(new BaseCallBack<BaseRes1<JsonObject>>(this) {

            @Override
            public void onSuccess(Call<BaseRes1<JsonObject>> call, BaseRes1<JsonObject> data) {
                Pingpp.createPayment(getActivity(), data.getData().toString());
            }

            @Override
            public void onFailure(Call<BaseRes1<JsonObject>> call, Throwable t) {
                super.onFailure(call, t);
                mWebInterface.QXEndPay("0");
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share API sees every result first, whatever request code it carries.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // image selector result
        if (requestCode == 1995) {
            switch (resultCode) {
                case 1001:
                    showProgressDialog();
                    // 选择成功
                    ArrayList<String> photoList = data.getStringArrayListExtra("SelectorImageList");
                    // Only the first selected path is uploaded, as a multipart part named image
                    // with an image/jpg type.
                    File file = new File(photoList.get(0));
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("image",
                            file.getName(),
                            RequestBody.create(MediaType.parse("image/jpg"), file));
                    HttpClient.Builder.getMainService().postUploadPicture(filePart).enqueue(new BaseCallBack<BaseRes1<String>>(this) {
                        @Override
                        public void onSuccess(Call<BaseRes1<String>> call, BaseRes1<String> data) {
                            hideProgressDialog();
                            // The getMsg value of the upload reply is what the page receives as
                            // the image path.
                            mWebInterface.QXGetImageWithPath(data.getMsg());
                        }

                        @Override
                        public void onFailure(Call<BaseRes1<String>> call, Throwable t) {
                            super.onFailure(call, t);
                            hideProgressDialog();
                        }
                    });
                    break;
                case 1003:
                    // 选择失败
                    Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (QR_REQUEST == requestCode) {//二维码
            // With these defaults, a result with no data reports false and an empty string to the
            // page.
            boolean scanResult = false;
            String qrContent = "";
            if (data != null) {
                scanResult = data.getBooleanExtra(ScanActivity.QR_SCAN_RESULT, false);
                qrContent = data.getStringExtra(ScanActivity.QR_SCAN_CONTENT);
            }

            mWebInterface.QXScanEnd(scanResult, qrContent);

        }else if(requestCode==LOGIN_REQUEST){
            // Only a successful login is reported; any other result gives the page no callback.
            if (resultCode == RESULT_OK) {
                mWebInterface.QXLoginSuccess(data.getStringExtra(LoginActivity.LOGIN_UID), data.getStringExtra(LoginActivity.LOGIN_TOKEN));
            }
        }else if(Pingpp.REQUEST_CODE_PAYMENT==requestCode){
            // Closes the dialog opened in pay. The page gets 1 only when the result is RESULT_OK
            // and pay_result equals success; any other value, or a non-OK result, sends 0.
            hideProgressDialog();
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    mWebInterface.QXEndPay("1");
                } else {
                    mWebInterface.QXEndPay("0");
                }
            } else {
                mWebInterface.QXEndPay("0");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes registerListener from onCreate while mWebView is still alive.
        mWebInterface.unregisterListener();
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is removed from its parent before destroy, because it should be out of
            // the view hierarchy when WebView.destroy is called.
            ViewGroup parent = (ViewGroup)mWebView.getParent();
            parent.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
