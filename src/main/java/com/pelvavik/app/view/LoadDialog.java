/*
 * Loading dialog built in code: a rounded, translucent box holding a SpinView spinner and an
 * optional message below it. onCreate runs when the dialog is first shown and builds the views,
 * applies the message stored by the constructor and sets the window's dim amount. setDimAmount
 * therefore takes effect only if called before then. setMessage needs tvMsg, so it works only
 * afterwards; an earlier message must go through the constructor.
 */
package com.pelvavik.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvavik.app.R;

public class LoadDialog extends Dialog {
	private SpinView loadView;
	private TextView tvMsg;
	/**
	 * Defaults to 0, so without setDimAmount the screen behind is not dimmed.
	 */
	private float dimAmount;
	private String msg;

	public LoadDialog(Context context, String strMessage) {
		this(context, R.style.myDialogTheme);
		// Kept until onCreate, because tvMsg does not exist yet.
		msg = strMessage;
	}

	public LoadDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dp sizes become pixels with rounding: at density 2 the padding is 40, the minimum size
		// 160, the radius 20, the spinner 80 and the gap 10.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		final int padding = (int) (20.0f * scale + 0.5f);
		final int MinWH = (int) (80.0f * scale + 0.5f);
		final int radius = (int) (10.0f * scale + 0.5f);
		final int imageWH = (int) (40.0f * scale + 0.5f);
		final int imageAndTextGap = (int) (5.0f * scale + 0.5f);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.parseColor("#b0000000"));

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(padding, padding,padding,padding);
		linearLayout.setMinimumWidth(MinWH);
		linearLayout.setMinimumHeight(MinWH);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			linearLayout.setBackground(drawable);
		} else {
			linearLayout.setBackgroundDrawable(drawable);
		}

		loadView = new SpinView(getContext());
		loadView.setLapTime(1000);
		loadView.setFrameCount(12);
		loadView.setLayoutParams(new LinearLayout.LayoutParams(imageWH, imageWH));
		loadView.setImageResource(R.drawable.kprogresshud_spinner);

		tvMsg = new TextView(getContext());
		tvMsg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvMsg.setTextColor(Color.parseColor("#FFFFFF"));
		tvMsg.setPadding(0, imageAndTextGap, 0, 0);
		tvMsg.setTextSize(15f);

		linearLayout.addView(loadView);
		linearLayout.addView(tvMsg);

		setContentView(linearLayout);

		setMessage(msg);
		setScreenAlpha();
	}

	public void setMessage(String str) {
		// Null or empty hides the text, leaving only the spinner.
		if (TextUtils.isEmpty(str)) {
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(str);
		}
	}

	/**
	 * @param dimAmount
	 *            Set to a value between 0.0 and 1.0 (inclusive).
	 */
	public void setDimAmount(float dimAmount) {
		// Out-of-range values are clamped: -0.5 becomes 0 and 1.5 becomes 1.
		if (dimAmount < 0) {
			dimAmount = 0f;
		} else if (dimAmount > 1) {
			dimAmount = 1f;
		}
		this.dimAmount = dimAmount;
	}

	private void setScreenAlpha() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window alpha 1 keeps the dialog itself opaque; only the area behind is darkened by
		// dimAmount.
		lp.alpha = 1.0f; // 完全显示dialog背景
		lp.dimAmount = dimAmount; // 设置dialog背景的昏暗度
		getWindow().setAttributes(lp);
	}

}
