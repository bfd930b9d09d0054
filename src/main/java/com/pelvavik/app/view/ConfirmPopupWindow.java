/*
 * Full-screen confirmation popup with a title, optional content and two buttons. autoSplitText
 * wraps the text by hand to a 230dp width before it is shown; a second setTitle overload instead
 * colours one range of the title. Clicks on either button call the matching listener method with
 * this window, and every click, backdrop included, then dismisses it.
 */
package com.pelvavik.app.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvavik.app.R;
import com.pelvavik.app.utils.Tools;

public class ConfirmPopupWindow extends PopupWindow implements View.OnClickListener {
	private PopupWindowListener mListener;
	private View conentView;
	private TextView tvTitle, tvContent;
	private TextView tvLeft;
	private TextView tvRight;
	private int mTextW;

	public interface PopupWindowListener {
		void left(ConfirmPopupWindow pw);

		void right(ConfirmPopupWindow pw);
	}

	public ConfirmPopupWindow(Context mContext, String title, String leftStr, String rightStr) {
		this(mContext, title, null, leftStr, rightStr);
	}

	public ConfirmPopupWindow(Context mContext, String title, String content, String leftStr, String rightStr) {
		super(mContext);
		// init must run first: setTitle relies on the views and on mTextW.
		init(mContext);
		setTitle(title, content, leftStr, rightStr);
	}

	private void init(Context mContext) {
		mTextW = Tools.dip2px(mContext, 230);
		conentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.confirm_popupwindow, null);
		tvTitle = (TextView) conentView.findViewById(R.id.tv_title);
		tvContent = (TextView) conentView.findViewById(R.id.tv_content);
		tvContent.setVisibility(View.GONE);

		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x70000000));
		setAnimationStyle(R.style.AnimationPopupwindowAlpha);
		// Disabling clipping lets the window extend past the screen edges.
		setClippingEnabled(false);

		tvLeft = (TextView) conentView.findViewById(R.id.left_bt);
		tvRight = (TextView) conentView.findViewById(R.id.right_bt);

		conentView.setOnClickListener(this);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_bt:
				if (mListener != null) {
					mListener.left(this);
				}
				break;
			case R.id.right_bt:
				if (mListener != null) {
					mListener.right(this);
				}
				break;
			default:
				break;
		}
		// Runs after the listener call, so the listener still sees the window showing.
		dismiss();
	}

	public void setTitle(String title, String content, String leftStr, String rightStr) {
		if (tvTitle != null)
			autoSplitText(tvTitle, mTextW, title);
		if (tvContent != null) {
			// Content is shown only when non-empty; null or empty text hides it.
			if (!TextUtils.isEmpty(content))
				tvContent.setVisibility(View.VISIBLE);
			else
				tvContent.setVisibility(View.GONE);

			autoSplitText(tvContent, mTextW, content);
		}
		if (tvLeft != null)
			tvLeft.setText(leftStr);
		if (tvRight != null)
			tvRight.setText(rightStr);
	}

	private void autoSplitText(final TextView tv, final int tvWidth, String rawText) {
		if (rawText != null) {
			final Paint tvPaint = tv.getPaint();
			// Carriage returns are dropped and each source line is wrapped on its own; split
			// discards trailing empty strings, so "a\n" yields one line.
			String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
			int lineNum = rawTextLines.length;

			final StringBuilder sbNewText = new StringBuilder();

			for (final String rawTextLine : rawTextLines) {
				// A line that fits is copied whole; otherwise it is rebuilt character by
				// character.
				if (tvPaint.measureText(rawTextLine) <= tvWidth) {
					sbNewText.append(rawTextLine);
				} else {

					float lineWidth = 0;
					for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
						final char ch = rawTextLine.charAt(cnt);
						lineWidth += tvPaint.measureText(String.valueOf(ch));
						// When a character would pass the width, a newline goes in, the width
						// restarts at zero and --cnt retries that character: at width 100 with
						// 30px characters, three fit (90) and the fourth (120) moves down.
						if (lineWidth <= tvWidth) {
							sbNewText.append(ch);
						} else {
							sbNewText.append("\n");
							lineWidth = 0;
							--cnt;
							++lineNum;
						}
					}
				}
				// Every line gets a newline; the last one is removed below unless the raw text
				// itself ended with a newline.
				sbNewText.append("\n");
			}

			if (!rawText.endsWith("\n"))
				sbNewText.deleteCharAt(sbNewText.length() - 1);
			else
				++lineNum;
			tv.setText(sbNewText.toString());
		} else {
			// A null text clears the view.
			tv.setText("");
		}
	}

	public void setTitle(String title, int start, int end, int color, String leftStr, String rightStr) {
		if (title != null) {
			int num = title.length();
			// The span is applied only when 0 <= start < end <= length, otherwise the title is
			// shown plain, and this overload does not wrap. With "Delete 3 items", start 7 and end
			// 8 colour only the 3.
			if (!(start < end && start >= 0 && end <= num)) {
				tvTitle.setText(title);
			} else {
				SpannableString styledText = new SpannableString(title);
				styledText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTitle.setText(styledText, TextView.BufferType.SPANNABLE);
			}
		}
		if (tvLeft != null)
			tvLeft.setText(leftStr);
		if (tvRight != null)
			tvRight.setText(rightStr);
	}

	public void setPopupWindowListener(PopupWindowListener mListener) {
		this.mListener = mListener;
	}
}
