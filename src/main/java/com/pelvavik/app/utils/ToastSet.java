/*
 * Shows a centred toast with white text in a rounded, translucent dark box built in code. Every
 * showText overload ends in initView, which first cancels the previous toast kept in the static
 * mToast and then creates and shows a new one, so only the latest message stays on screen.
 * cancelToast hides whichever toast was shown last.
 */
package com.pelvavik.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastSet {
	private static Toast mToast;

	private static void initView(Context context, String text, int time) {
		if (mToast != null) {
			mToast.cancel();
		}
		// Sizes in dp become pixels with rounding: at density 2 the side padding is 60, top and
		// bottom padding 16 and the corner radius 6.
		final float scale = context.getResources().getDisplayMetrics().density;
		final int padding = (int) (30.0f * scale + 0.5f);
		final int TBpadding = (int) (8.0f * scale + 0.5f);
		final int radius = (int) (3.0f * scale + 0.5f);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.parseColor("#b0000000"));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(padding, TBpadding, padding, TBpadding);
		// setBackground exists only from API 16; older platforms take the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			linearLayout.setBackground(drawable);
		} else {
			linearLayout.setBackgroundDrawable(drawable);
		}

		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextSize(14f);
		textView.setTextColor(Color.parseColor("#FFFFFF"));
		textView.setText(text);
		linearLayout.addView(textView);

		// The new toast replaces the cancelled one in mToast, so the next call or cancelToast acts
		// on it.
		mToast = new Toast(context);
		mToast.setView(linearLayout);
		mToast.setDuration(time);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * Resource ids are resolved to text through the context; overloads without a time use
	 * Toast.LENGTH_SHORT.
	 */
	public static void showText(Context context, int resId) {
		initView(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showText(Context context, String text) {
		initView(context, text, Toast.LENGTH_SHORT);
	}

	public static void showText(Context context, String text, int time) {
		initView(context, text, time);
	}

	public static void showText(Context context, int resId, int time) {
		initView(context, context.getString(resId), time);
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
