/*
 * Single-button confirmation dialog built from a layout, with a title hidden by default, an empty
 * message and a default confirm label set in the constructor. Setters return the dialog for
 * chaining. Pressing confirm dismisses the dialog first and then calls the listener, if one is
 * set.
 */
package com.pelvavik.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvavik.app.R;

public class ConfirmDialog extends Dialog {
	private TextView tvTitle,tvMsg,tvConfirm;
	private ConfirmListenner mListener;

	public ConfirmDialog(Context context) {
		this(context, R.style.myDialogTheme);
	}
	
	public ConfirmDialog(Context context, int theme) {
		super(context,theme);
		setContentView(R.layout.dialog_confirm);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvMsg = (TextView)findViewById(R.id.tv_content);
		tvConfirm = (TextView)findViewById(R.id.tv_confirm);
		setTitle(null);
		setMessage("");
		setConfirm("确认");
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(mListener!=null)
					mListener.confirm();
			}
		});
	}
	/**
	 * A null or empty title hides the title view instead of leaving a blank line.
	 */
	public ConfirmDialog setTitle(String str) {
		if(TextUtils.isEmpty(str)) {
			tvTitle.setVisibility(View.GONE);
		}else 
		{
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(str);
		}
		return this;
	}
	
	public ConfirmDialog setMessage(String str) {
		tvMsg.setText(str);
		return this;
	}
	
	public ConfirmDialog setConfirm(String str) {
		tvConfirm.setText(str);
		
		return this;
	}
	
	public ConfirmDialog setOnConfirmListener(ConfirmListenner listener) {
		mListener = listener;
		return this;
	}
	
	public interface ConfirmListenner {
		void confirm();
	}
}
