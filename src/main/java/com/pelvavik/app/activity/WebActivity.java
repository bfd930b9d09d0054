/*
 * Opens a secondary web page whose URL comes in under the SKIP_URL extra. The URL is saved in the
 * instance state so a recreated activity can reload it. Back steps through the page history before
 * the activity closes.
 */
package com.pelvavik.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvavik.app.R;
import com.pelvavik.app.base.BaseWebActivity;
import com.pelvavik.app.utils.ToastSet;

// 其他页面
public class WebActivity extends BaseWebActivity {

	private String mStartUrl;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStartUrl = getIntent().getStringExtra(SKIP_URL);
		// When the intent has no URL, the URL saved by onSaveInstanceState is used instead.
		if (TextUtils.isEmpty(mStartUrl) && savedInstanceState != null) {
			mStartUrl = savedInstanceState.getString(SKIP_URL);
		}
		// If there is still no URL, an error toast is shown and the WebView stays blank.
		if (TextUtils.isEmpty(mStartUrl)) {
			ToastSet.showText(this, R.string.web_load_error);
		} else {
			mWebView.loadUrl(mStartUrl);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(SKIP_URL, mStartUrl);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page in the WebView; only when there is no page history does
		// the activity close.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
