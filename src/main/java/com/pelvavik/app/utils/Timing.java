/*
 * Runs a one-second countdown on a TextView, then restores its idle text. startTiming fixes a
 * deadline in wall-clock seconds and posts a message. TimerHandler holds Timing only weakly and
 * calls updateTime, which recomputes the remaining seconds from the clock, shows them through
 * clickedText and reposts itself each second. At zero it calls removeTime, which resets the view
 * and calls onComplete. setTextView must be called before startTiming.
 */
package com.pelvavik.app.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class Timing {
	private static final int DELY = 1000;
	private static final int WHAT = 0;
	private String clickedText = "%1$dS";
	private String unClickText = "发送验证码";
	private int initTime = 60;
	private int curTime;
	private TextView txView;
	private TimerHandler mTimerHandler;
	private TimingComplete mComplete;
	private int totalTime;

	public interface TimingComplete {
		void onStart();

		void onComplete();
	}

	public Timing() {
	}

	/**
	 * Times of 1 or less are ignored, keeping the default of 60.
	 */
	public Timing(int time, String clickedtext, String unclicktext) {
		if (time > 1) {
			initTime = time;
		}
		clickedText = clickedtext;
		unClickText = unclicktext;
	}

	public void setClickText(String clickedtext) {
		clickedText = clickedtext;
	}

	public void setUnClickText(String unclicktext) {
		unClickText = unclicktext;
	}

	public void setTime(int time) {
		if (time > 1) {
			initTime = time;
		}
	}

	public void startTiming() {
		// Without a format or a view the countdown is skipped and the listener only gets
		// onComplete.
		if (clickedText == null || txView == null) {
			if (mComplete != null) {
				mComplete.onComplete();
			}
		} else {
			if (mComplete != null) {
				mComplete.onStart();
			}
			if (mTimerHandler == null) {
				mTimerHandler = new TimerHandler(this);
			}
			// Shows the bare number until the first tick, sent at once, replaces it with the
			// formatted text.
			txView.setText("" + initTime);
			// Deadline in epoch seconds: with initTime 60 at second 1000 it is 1060.
			totalTime = (int) (System.currentTimeMillis() / 1000) + initTime;
			mTimerHandler.sendEmptyMessage(WHAT);
		}
	}

	public void removeTime() {
		if (mComplete != null) {
			mComplete.onComplete();
		}
		if (txView != null) {
			txView.setText(unClickText);
		}
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(WHAT);
		}
		curTime = 0;
	}

	/**
	 * Unlike removeTime, leaves the last count on screen and calls no listener.
	 */
	public void stopTime() {
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(WHAT);
		}
	}

	/**
	 * 更新时间，暂定一秒更新一次
	 */
	private void updateTime() {
		// Derived from the clock rather than decremented, so late ticks cause no drift: at second
		// 1003 with deadline 1060 it shows 57.
		curTime = totalTime - (int) (System.currentTimeMillis() / 1000);
		if (txView != null)
			txView.setText(String.format(clickedText, curTime));
		// Drops any queued tick so only one stays pending.
		mTimerHandler.removeMessages(WHAT);
		if (curTime > 0) {
			mTimerHandler.sendEmptyMessageDelayed(WHAT, DELY);
		} else {
			removeTime();
		}
	}

	public void setTextView(TextView txView) {
		this.txView = txView;
	}

	public void setTimingComplete(TimingComplete listener) {
		mComplete = listener;
	}

	private final static class TimerHandler extends Handler {
		// 持有Timing的弱引用,GC回收时会被回收掉.
		private WeakReference<Timing> mReference;

		public TimerHandler(Timing reference) {
			mReference = new WeakReference<Timing>(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mReference != null && mReference.get() != null) {
				mReference.get().updateTime();
			}
		}
	}
}
