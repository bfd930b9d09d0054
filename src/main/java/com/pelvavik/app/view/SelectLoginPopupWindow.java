/*
 * Shows a full-screen popup of login choices. Its icons, cancel text and background all send
 * clicks to onClick, which passes a login code to the listener set through
 * setOnPopupWindowListener and then dismisses the popup. Without a listener, clicks only dismiss
 * it.
 */
package com.pelvavik.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.pelvavik.app.R;

public class SelectLoginPopupWindow extends PopupWindow implements View.OnClickListener {
	private BottomPopupWindow.OnPopupWindowListener mListener;
	private ImageView ivClose;
	private ProgressBar mProgressbar;

	public SelectLoginPopupWindow(Context context) {
		init(context);
	}

	private void init(Context context) {
		View conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_login_popupwindow, null);

		conentView.findViewById(R.id.iv_weixin).setOnClickListener(this);
		conentView.findViewById(R.id.iv_sina).setOnClickListener(this);
		conentView.findViewById(R.id.iv_qq).setOnClickListener(this);
		conentView.findViewById(R.id.tv_cancel).setOnClickListener(this);

		setContentView(conentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Translucent black fills the full-screen window, dimming what lies behind the choices.
		setBackgroundDrawable(new ColorDrawable(0x70000000));
		setAnimationStyle(R.style.popupSelectBottom);

		// Taps on the dimmed area outside the icons reach onClick too, so they also close the
		// popup.
		conentView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			switch (v.getId()) {
				case R.id.iv_weixin:
					//weixin
					mListener.onPopupWindowClickItem(1);
					break;
				case R.id.iv_qq:
					//qq
					mListener.onPopupWindowClickItem(2);
					break;
				case R.id.iv_sina:
					//sina
					mListener.onPopupWindowClickItem(3);
					break;
				// tv_cancel and the background land here and send no code.
				default:
					break;
			}
		}
		// Runs for every click, listener or not, so any tap closes the popup.
		dismiss();
	}

	public interface OnPopupWindowListener {
		void onPopupWindowClickItem(int which);
	}

	public void setOnPopupWindowListener(BottomPopupWindow.OnPopupWindowListener mListener) {
		this.mListener = mListener;
	}
}
