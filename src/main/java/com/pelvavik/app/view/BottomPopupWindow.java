/*
 * Bottom selection sheet: a full-screen popup whose list holds one centred TextView per name given
 * to the constructor, with thin divider lines between them, above a cancel view from the layout.
 * Each item carries its index as a tag. Every click runs onClick, which passes a tagged index to
 * the listener and then always dismisses the window, so items, cancel and the dimmed backdrop all
 * close it.
 */
package com.pelvavik.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvavik.app.R;
import com.pelvavik.app.utils.Tools;

import java.util.ArrayList;

public class BottomPopupWindow extends PopupWindow implements View.OnClickListener {
	private OnPopupWindowListener mListener;
	private ImageView ivClose;
	private ProgressBar mProgressbar;
	private ArrayList<String> mItemName;

	public interface OnPopupWindowListener {
		void onPopupWindowClickItem(int position);
	}

	public BottomPopupWindow(Context mContext, ArrayList<String> Name) {
		super();
		mItemName = Name;
		init(mContext);
	}

	private void init(Context mContext) {
		View conentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_bottom_select, null);

		LinearLayout itemList = (LinearLayout) conentView.findViewById(R.id.item_list);
		// Items are 45dp tall and dividers 0.5dp, converted to pixels.
		int itemH = Tools.dip2px(mContext, 45);
		int lineH = Tools.dip2px(mContext, 0.5f);
		int unablecolor = Color.parseColor("#eeeeee");
		int textSize = 18;
		// A null list builds no items, leaving only the cancel entry.
		if (mItemName != null) {
			for (int c = 0; c < mItemName.size(); c++) {
				// Dividers go before every item but the first, so three names give two lines.
				if (c != 0) {
					View line = new View(mContext);
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineH));
					line.setBackgroundColor(unablecolor);
					itemList.addView(line);
				}
				TextView textView = new TextView(mContext);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemH));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(textSize);
				textView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_blue1_text));
				textView.setText(mItemName.get(c));
				itemList.addView(textView);
				// The Integer index set here is what onClick reads back and reports.
				textView.setTag(c);// 设置tag 用来标记点击的位置
				textView.setOnClickListener(this);
			}
		}

		conentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		setContentView(conentView);
		// Filling the screen lets the translucent background act as a backdrop behind the layout.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x70000000));
		setAnimationStyle(R.style.popupSelectBottom);
		conentView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with an Integer index reach the listener; other clicks just dismiss.
		if (mListener != null && v.getTag() != null && (v.getTag() instanceof Integer)) {
			if (mListener != null) {
				mListener.onPopupWindowClickItem((Integer) v.getTag());
			}
		}
		dismiss();
	}

	public void setOnPopupWindowListener(OnPopupWindowListener mListener) {
		this.mListener = mListener;
	}
}
